/*
 * Dialog whose only content is an eight-column grid of the given strings. A tap reports the tapped
 * index, which is the position in the list passed to the constructor, so callers map it back
 * through that list.
 */
package com.seltalix.kuaidilaiye.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * Shows the message's characters in reading order for picking where the serial code goes: picking
 * entry i reports position i to the listener and closes.
 */
public class SerialSelectDialog extends Dialog {

    public interface OnSerialSelectListener {
        void onSerialSelected(int serialPosition);
    }

    private OnSerialSelectListener listener;

    public SerialSelectDialog(Activity activity, List<String> entries) {
        super(activity);
        setTitle("选择货码位置");
        GridView grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, entries));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, and with no listener set a tap only
                // closes it.
                dismiss();
                if (listener != null) {
                    listener.onSerialSelected(position);
                }
            }
        });
        setContentView(grid);
    }

    public void setOnSerialSelectListener(OnSerialSelectListener listener) {
        this.listener = listener;
    }
}
