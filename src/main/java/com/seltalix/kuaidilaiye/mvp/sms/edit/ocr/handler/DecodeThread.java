/*
 * Runs a looper thread that owns the FrameDecodeHandler, so frame decoding happens off the
 * caller's thread. getHandler blocks until run has created that handler.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.handler;

import android.os.Handler;
import android.os.Looper;

import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrFragment;

import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    private final PhoneOcrFragment fragment;
    private Handler handler;
    /**
     * Counted down once in run, only after handler is assigned, so getHandler never sees the field
     * before then.
     */
    private final CountDownLatch readyLatch = new CountDownLatch(1);

    DecodeThread(PhoneOcrFragment fragment) {
        this.fragment = fragment;
    }

    Handler getHandler() {
        try {
            // If the waiting thread is interrupted, the wait ends early and the returned handler
            // may still be null.
            readyLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so the handler binds to this thread's looper and its
        // messages run here.
        handler = new FrameDecodeHandler(fragment);
        readyLatch.countDown();
        // Blocks until the handler quits this looper, which ends the thread.
        Looper.loop();
    }

}
