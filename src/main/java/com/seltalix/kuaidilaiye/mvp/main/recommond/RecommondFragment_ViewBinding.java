/*
 * Connects RecommondFragment's fields to views in its inflated layout by id and routes clicks on
 * the copy button to the fragment's onClick. unbind reverses this by nulling the fields and
 * removing the listener, and it may run only once.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class RecommondFragment_ViewBinding implements Unbinder {
    private RecommondFragment target;

    /**
     * Kept so unbind can remove the click listener set here.
     */
    private View viewCopyRecommond;

    @UiThread
    public RecommondFragment_ViewBinding(final RecommondFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type, naming
        // the field in the message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.tv_recommond_title = Utils.findRequiredViewAsType(source, R.id.tv_recommond_title, "field 'tv_recommond_title'", TextView.class);
        target.ll_recommond_title = Utils.findRequiredViewAsType(source, R.id.ll_recommond_title, "field 'll_recommond_title'", LinearLayout.class);
        target.rl_recommond_parent = Utils.findRequiredViewAsType(source, R.id.rl_recommond_parent, "field 'rl_recommond_parent'", RelativeLayout.class);
        target.recommond_root_view = Utils.findRequiredViewAsType(source, R.id.recommond_root_view, "field 'recommond_root_view'", CoordinatorLayout.class);
        target.tv_recommond_content = Utils.findRequiredViewAsType(source, R.id.tv_recommond_content, "field 'tv_recommond_content'", TextView.class);
        target.ll_surface_root_view = Utils.findRequiredViewAsType(source, R.id.ll_surface_root_view, "field 'll_surface_root_view'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_copy_recommond, "method 'onClick'");
        viewCopyRecommond = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a rapid double
        // tap copies once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommondFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tv_recommond_title = null;
        target.ll_recommond_title = null;
        target.rl_recommond_parent = null;
        target.recommond_root_view = null;
        target.tv_recommond_content = null;
        target.ll_surface_root_view = null;

        // Removing the listener stops the button from calling into the fragment after unbinding.
        viewCopyRecommond.setOnClickListener(null);
        viewCopyRecommond = null;
    }
}
