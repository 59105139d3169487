// Stand-in for BaseSectionQuickAdapter of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves for the support library: header rows (isHeader) inflate sectionHeadResId and bind through convertHead, the others through convert.
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    static final int SECTION_HEADER_VIEW = 2;

    private final int mSectionHeadResId;

    public BaseSectionQuickAdapter(@LayoutRes int layoutResId, @LayoutRes int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    int getDefItemViewType(int position) {
        return mData.get(position).isHeader ? SECTION_HEADER_VIEW : super.getDefItemViewType(position);
    }

    @Override
    K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW) {
            return createBaseViewHolder(inflate(mSectionHeadResId, parent));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    void bindItem(K holder, T item) {
        // Header rows are bound here without spanning the full width; the library makes them span
        // all columns in grid and staggered layouts.
        if (item.isHeader) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }
}
