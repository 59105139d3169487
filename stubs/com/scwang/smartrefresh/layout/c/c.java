// Stand-in for SmartRefreshLayout 1.x's refresh listener (com.scwang.smartrefresh.layout, shrunk
// name c.c; the library's OnRefreshListener), which no registry serves: a_ (onRefresh) is called
// with the layout when a pull down starts a refresh.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c {

    /** onRefresh. */
    void a_(h refreshLayout);
}
