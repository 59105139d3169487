package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrFragment;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.RecogBuffer;

/**
 * Drives the scan loop on the main thread: asks the preview for one frame at a time, which the
 * decode thread decodes (message 1), and hands the decoder's answers to the fragment.
 * Messages: 0 start, 6 next frame, 2 nothing read, 3 number read, 8 barcode read, 9 cropped image
 * for the cloud engine, 5 ends the decode thread.
 */
public final class ScanHandler extends Handler {

    private final PhoneOcrFragment fragment;
    private final CameraPreview cameraPreview;
    private final DecodeThread decodeThread;

    public ScanHandler(PhoneOcrFragment fragment, CameraPreview cameraPreview) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraPreview = cameraPreview;
        decodeThread = new DecodeThread(fragment);
        decodeThread.start();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // The cloud engine reads a frame only when the capture button sends 6.
            case 0:
            case 2:
                if (!fragment.cloudEngineMode) {
                    requestFrame();
                }
                break;
            case 6:
                requestFrame();
                break;
            case 3:
                fragment.onRecogResult((RecogBuffer) message.obj, null);
                break;
            case 8:
                fragment.onScanned((String) message.obj);
                break;
            case 9:
                fragment.onPictureTaken((String) message.obj);
                break;
        }
    }

    private void requestFrame() {
        cameraPreview.requestPreviewFrame(decodeThread.getHandler(), 1);
    }

    /**
     * Ends the decode thread after the frame it may be decoding, and drops the answers still
     * queued.
     */
    public void quit() {
        Message.obtain(decodeThread.getHandler(), 5).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
        }
        removeCallbacksAndMessages(null);
    }
}
