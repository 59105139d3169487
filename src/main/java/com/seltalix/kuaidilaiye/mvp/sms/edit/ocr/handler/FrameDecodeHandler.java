/*
 * Decodes camera preview frames on the looper thread that created this handler, and posts each
 * result to the fragment's scan handler. A frame message carries the NV21 bytes, with the frame
 * width in arg1 and its height in arg2. In local mode, a waybill scan first tries a ZBar barcode
 * inside the viewfinder rectangle, and falls back to the phone-number OCR engine only when no
 * barcode text comes back. In cloud mode the cropped frame is sent as Base64 instead, unless
 * engineToggled is set, in which case nothing is posted.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dtr.zbar.build.ZBarDecoder;
import com.seltalix.kuaidilaiye.util.FileEncoder;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrFragment;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.RecogBuffer;
import com.socks.library.KLog;

import java.io.ByteArrayOutputStream;

/**
 * Decodes preview frames on the decode thread.
 */
public final class FrameDecodeHandler extends Handler {

    private static final String TAG = "a";
    private final PhoneOcrFragment fragment;

    FrameDecodeHandler(PhoneOcrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // decode a preview frame
            case 1:

                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);

                break;
            // stop the decode looper
            case 5:
                // Ends Looper.loop in DecodeThread.run, so the thread finishes; messages still
                // queued are discarded.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle, and time how long it took.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        // A single rectangle, previewRect turned by 90 degrees for this frame size, is the crop
        // for all three paths: barcode, OCR and cloud bitmap.
        Rect rect = OcrUtils.rotateRect(width, height, 90, OcrUtils.previewRect);
        if (!fragment.cloudEngineMode && fragment.scanWaybill) {
            String result = new ZBarDecoder().decodeCrop(data, width, height
                    , rect.left, rect.top, rect.width(), rect.height());
            KLog.e("barcode", "result:--->" + result);
            // A null or empty barcode result falls through to OCR in this same call.
            if (!TextUtils.isEmpty(result)) {
                // barcode found
                Message.obtain(fragment.getScanHandler(), 8, result).sendToTarget();
                return;
            }
        }
        if (!fragment.cloudEngineMode) {
            // A missing engine is reported with the same message code as a failed recognition.
            if (OcrUtils.engine != null) {
                long start = System.currentTimeMillis();
                RecogBuffer recogBuffer = OcrUtils.engine.RecogPhoneNumber_data(data, width, height, 90, rect);
                // Overwrites the buffer's timestamp with the milliseconds spent in the recognition
                // call alone.
                recogBuffer.timestamp = System.currentTimeMillis() - start;
                // Any count above zero counts as success.
                if (recogBuffer.count > 0) {
                    // recognition succeeded
                    Message message = Message.obtain(fragment.getScanHandler(), 3, recogBuffer);
                    message.setData(null);
                    Log.d(TAG, "Sending recog succeeded message...");
                    message.sendToTarget();
                } else {
                    // recognition failed
                    Message.obtain(fragment.getScanHandler(), 2)
                            .sendToTarget();
                }
            } else {
                Message.obtain(fragment.getScanHandler(), 2)
                        .sendToTarget();
            }
        } else if (!fragment.engineToggled) {
            Bitmap bitmap;
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole frame is compressed at full quality, because BitmapFactory cannot read
            // NV21 directly; cropping happens afterwards.
            yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
            byte[] jpegData = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the full-frame bitmap's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // The crop is taken from the unrotated bitmap and then rotated, so a 600×200 rectangle
            // yields a 200×600 bitmap.
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top
                    , rect.width(), rect.height(), matrix, false);
            String base64 = FileEncoder.encodeBitmapBase64(cropBitmap);
            try {
                // Recycling comes only after the Base64 string is built, since encoding still
                // reads the pixels.
                bitmap.recycle();
                cropBitmap.recycle();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cropped frame encoded for image recognition
            Message.obtain(fragment.getScanHandler(), 9, base64).sendToTarget();
        }
    }


}
