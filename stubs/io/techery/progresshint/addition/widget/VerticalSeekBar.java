// Stand-in for progresshint's VerticalSeekBar (io.techery.progresshint.addition.widget), which no
// registry serves: a seek bar that its VerticalSeekBarWrapper stands on end, with a progress hint.
package io.techery.progresshint.addition.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import io.techery.progresshint.ProgressHintDelegate;

public class VerticalSeekBar extends AppCompatSeekBar {

    private final ProgressHintDelegate hintDelegate;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintDelegate = new ProgressHintDelegate(this);
        super.setOnSeekBarChangeListener(hintDelegate);
    }

    public ProgressHintDelegate getHintDelegate() {
        return hintDelegate;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        hintDelegate.setListener(l);
    }
}
