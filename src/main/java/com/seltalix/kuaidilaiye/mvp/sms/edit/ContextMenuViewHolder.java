/*
 * Builds the long-press context menu for one phone-list row. registerContextMenu makes this holder
 * the menu listener of a row view. When the menu opens, it reports the row's layout position to
 * its callback, reads the header title from that callback, and adds delete, copy and two
 * serial-renumbering items.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.view.ContextMenu;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;

public class ContextMenuViewHolder extends BaseViewHolder implements View.OnCreateContextMenuListener{

    public void setCallback(ContextMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is told which row opened the menu and supplies that row's title. The adapter
     * implements it.
     */
    public interface ContextMenuCallback{
        void selectPosition(int position);
        String getTitle();
    }
    
    private ContextMenuCallback callback;

    public ContextMenuViewHolder(View view) {
        super(view);
    }

    public void registerContextMenu(View view) {
        if (null != view) {
            view.setOnCreateContextMenuListener(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (null != menu) {
            if (null != callback) {
                // The position is reported before the title is read, so the callback's getTitle
                // looks up the row that was just pressed.
                callback.selectPosition(getLayoutPosition());
            }
            menu.setHeaderTitle(callback.getTitle());
            // These item ids are what the menu's selection handler has to match. All items share
            // group 0 and order 0, so they are listed in the order they are added.
            menu.add(0, R.id.action_delete_phone, 0, R.string.delete);
            menu.add(0, R.id.action_copy_phone, 0, R.string.copy_phone);
            menu.add(0, R.id.action_reset_serial_up, 0, R.string.reset_serial_no_up);
            menu.add(0, R.id.action_reset_serial_down, 0, R.string.reset_serial_no_down);
        }
    }
}
