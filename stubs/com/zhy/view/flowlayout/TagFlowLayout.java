// Stand-in for hongyang's TagFlowLayout (com.zhy.view.flowlayout), which no registry serves: a
// FlowLayout whose tags come from a TagAdapter. Each tag view sits in a checkable frame whose
// checked and selected state the tag view shares (duplicateParentState), so state-list drawables
// and colours show the selection. A tap toggles the tag's selection within the layout's
// app:max_select (-1, the default, is no limit; 1 moves the one selection) and then tells the
// OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.Set;
import java.util.TreeSet;

/**
 * This stub saves no selection across instance state and offers no way to read the selected
 * positions back; the library keeps the chosen positions through onSaveInstanceState and has
 * getSelectedList.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private final int maxSelect;
    private final Set<Integer> selected = new TreeSet<>();
    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSelect = attrs == null ? -1
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max_select", -1);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        bind();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @SuppressWarnings("unchecked")
    void bind() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagView = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            LayoutParams params = tag.getLayoutParams() != null
                    ? generateLayoutParams(tag.getLayoutParams()) : generateDefaultLayoutParams();
            tagView.setLayoutParams(params);
            tag.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
            tagView.addView(tag);
            addView(tagView);
            if (adapter.preselected.contains(i)) {
                select(i, tagView);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position, tagView);
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void toggle(int position, TagView tagView) {
        if (tagView.isChecked()) {
            tagView.setChecked(false);
            selected.remove(position);
            adapter.unSelected(position, tagView.getChildAt(0));
        } else if (maxSelect == 1 && selected.size() == 1) {
            int previous = selected.iterator().next();
            TagView previousView = (TagView) getChildAt(previous);
            previousView.setChecked(false);
            selected.remove(previous);
            adapter.unSelected(previous, previousView.getChildAt(0));
            select(position, tagView);
        } else if (maxSelect < 0 || selected.size() < maxSelect) {
            select(position, tagView);
        }
    }

    private void select(int position, TagView tagView) {
        tagView.setChecked(true);
        selected.add(position);
        adapter.onSelected(position, tagView.getChildAt(0));
    }

    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            setSelected(checked);
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) {
                mergeDrawableStates(state, CHECKED);
            }
            return state;
        }
    }
}
