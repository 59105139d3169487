/*
 * Binds the fragment's five view fields to their views by id and clears them again on unbind;
 * ButterKnife.bind in SmsSearchFragment finds this class by its name and calls the constructor
 * with the inflated layout.
 */
package com.seltalix.kuaidilaiye.mvp.sms.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeMenuRecyclerView;

public class SmsSearchFragment_ViewBinding implements Unbinder {
    private SmsSearchFragment target;

    @UiThread
    public SmsSearchFragment_ViewBinding(SmsSearchFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has a different
        // type, naming the field in the message.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_sms_search, "field 'recyclerView'", SwipeMenuRecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.rg_query_mode = Utils.findRequiredViewAsType(source, R.id.rg_query_mode, "field 'rg_query_mode'", RadioGroup.class);
        target.query_result_emptyView = Utils.findRequiredViewAsType(source, R.id.query_result_emptyView, "field 'query_result_emptyView'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SmsSearchFragment target = this.target;
        // A second unbind throws because target was already cleared to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views so the fragment no longer holds them after its
        // view is gone.
        target.searchView = null;
        target.recyclerView = null;
        target.mToolbar = null;
        target.rg_query_mode = null;
        target.query_result_emptyView = null;
    }
}
