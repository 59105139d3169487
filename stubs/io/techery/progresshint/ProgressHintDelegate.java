// Stand-in for progresshint's ProgressHintDelegate (io.techery.progresshint), which no registry
// serves: while the seek bar is dragged, a popup beside it shows the hint that the adapter
// (SeekBarHintAdapter) gives for the progress. It listens to the seek bar and passes
// each change on to the bar's own listener.
package io.techery.progresshint;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class ProgressHintDelegate implements SeekBar.OnSeekBarChangeListener {

    /** Gives the hint text for a progress. */
    public interface SeekBarHintAdapter {
        String getHint(SeekBar seekBar, int progress);
    }

    private final SeekBar seekBar;
    private final PopupWindow popup;
    private final TextView hintView;
    private SeekBarHintAdapter adapter;
    private SeekBar.OnSeekBarChangeListener listener;

    public ProgressHintDelegate(SeekBar seekBar) {
        this.seekBar = seekBar;
        hintView = new TextView(seekBar.getContext());
        popup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setHintAdapter(SeekBarHintAdapter adapter) {
        this.adapter = adapter;
    }

    /** The seek bar's own listener, told of every change after the hint. */
    public void setListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private String hint(int progress) {
        return adapter == null ? String.valueOf(progress) : adapter.getHint(seekBar, progress);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        hintView.setText(hint(progress));
        if (listener != null) {
            listener.onProgressChanged(bar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        hintView.setText(hint(bar.getProgress()));
        if (bar.getWindowToken() != null) {
            // The popup is placed once below the bar and not moved as the thumb moves, unlike the
            // library, whose hint popup follows the thumb.
            popup.showAsDropDown(bar);
        }
        if (listener != null) {
            listener.onStartTrackingTouch(bar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        popup.dismiss();
        if (listener != null) {
            listener.onStopTrackingTouch(bar);
        }
    }
}
