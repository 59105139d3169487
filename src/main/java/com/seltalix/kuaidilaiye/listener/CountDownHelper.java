/*
 * Wraps CountDownTimer so a screen can attach and detach itself while the timer runs. Setting the
 * listener to null silences the ticks and the finish call but does not stop the timer; cancel()
 * does that.
 */
package com.seltalix.kuaidilaiye.listener;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that reports its ticks to a listener which can be dropped before the timer ends.
 */
public class CountDownHelper extends CountDownTimer {

    private CountDownListener listener;

    /**
     * Example: 60000 and 1000 give a one-minute count with a tick about every second.
     */
    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface CountDownListener {

        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
