// Stand-in for SmartRefreshLayout 1.x's refresh layout interface (com.scwang.smartrefresh.layout,
// shrunk name a.h; the library's RefreshLayout), which no registry serves. The members the callers
// use, in their shrunk names: b(enable) = setEnableRefresh, a(listener) = setOnRefreshListener,
// m() = finishRefresh.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.c.c;

public interface h {

    /** setEnableRefresh: whether a pull down may start a refresh. */
    h b(boolean enable);

    /** setOnRefreshListener. */
    h a(c listener);

    /** finishRefresh: ends the refreshing state. */
    h m();
}
