/*
 * RecyclerView view holder that caches child views of its item view by id and offers a chaining
 * visibility setter. getView looks in the SparseArray first and falls back to findViewById only on
 * a miss. setViewVisibility goes through getView, so repeated calls for the same id reuse the
 * cached view.
 */
package com.seltalix.kuaidilaiye.component.indicatordialog;

import android.util.SparseArray;
import android.view.View;

import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndicatorBaseViewHolder extends RecyclerView.ViewHolder {


    /**
     * Views indexed with their Ids
     */
    public final SparseArray<View> views;

    /**
     * The convertView
     */
    public View convertView;


    public IndicatorBaseViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
        this.convertView = itemView;
    }

    /**
     * Source-retained, so it only limits visibility arguments to the three View constants during
     * lint checks and has no effect at runtime.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility { }


    /**
     * A value outside the three constants matches no case and changes nothing, but the holder is
     * still returned for chaining.
     */
    public IndicatorBaseViewHolder setViewVisibility(@IdRes int viewId, @Visibility int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                getView(viewId).setVisibility(View.VISIBLE);
                break;
            case View.GONE:
                getView(viewId).setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                getView(viewId).setVisibility(View.INVISIBLE);
                break;
        }
        return this;
    }

    /**
     * Will return the convertView
     */
    public View getConvertView() {
        return this.convertView;
    }

    /**
     * Will return the view with the specific id, caching it after the first lookup
     */
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // A failed lookup stores null, so a later call with the same id searches the item view
            // again.
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment, not here.
        return (T) view;
    }


}
