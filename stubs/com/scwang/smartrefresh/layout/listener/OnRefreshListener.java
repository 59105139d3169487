// Stand-in for SmartRefreshLayout 1.x's refresh listener (com.scwang.smartrefresh.layout), which no
// registry serves: onRefresh is called with the layout when a pull down starts a refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
