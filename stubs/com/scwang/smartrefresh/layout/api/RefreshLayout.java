// Stand-in for SmartRefreshLayout 1.x's refresh layout interface (com.scwang.smartrefresh.layout),
// which no registry serves: the members its callers use.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** Whether a pull down may start a refresh. */
    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refreshing state. */
    RefreshLayout finishRefresh();
}
