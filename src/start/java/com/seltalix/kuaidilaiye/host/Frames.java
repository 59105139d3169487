/*
 * Simulates the back camera of the scanning screen for Robolectric tests. installCamera registers
 * the camera before the activity starts, and startPreview replays the surface callbacks so
 * CameraPreview opens the camera and sizes itself. text, barcode and blank each paint an upright
 * white bitmap sized from the preview size and turn it into a landscape NV21 frame. deliver passes
 * one frame to the camera's preview callback, and hold repeats this while advancing the main
 * looper until a condition holds. The scan box is read from the static OcrUtils.previewRect each
 * time a frame is drawn.
 */
package com.seltalix.kuaidilaiye.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera of the scanning screen under Robolectric: a back camera for the screen to open, the
 * surface calls the system makes for its preview, and NV21 frames of pictures a courier holds into
 * the scan box (a phone number, a waybill barcode, nothing), handed to the preview callback.
 */
public final class Frames {

    private Frames() {
    }

    /** Gives the device a back camera with a flash; call before the scanning screen starts. */
    public static void installCamera() {
        // Camera id 0 is back-facing with sensor orientation 90, the same quarter turn that nv21
        // applies to the upright picture.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Declares the flash feature on the shadow package manager, so a hasSystemFeature query
        // for FEATURE_CAMERA_FLASH answers true.
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
    }

    /**
     * Brings the screen's preview surface up as the system does: created, then changed to the
     * view's size, and changed again once the preview has resized itself to the camera's ratio.
     */
    public static CameraPreview startPreview(Activity activity) {
        // Pending main-looper work runs first, so layout has run and the parent's width and height
        // read below are no longer zero.
        Host.idle();
        CameraPreview preview = Host.first(activity.getWindow().getDecorView(), CameraPreview.class);
        SurfaceHolder holder = preview.getHolder();
        View parent = (View) preview.getParent();
        // The callbacks are called directly because Robolectric has no real surface to fire them.
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, parent.getWidth(), parent.getHeight());
        Host.idle();
        // The second change uses the layout params the preview set for itself during the first
        // change, once idling has let that request run.
        preview.surfaceChanged(holder, 0, preview.getLayoutParams().width, preview.getLayoutParams().height);
        Host.idle();
        return preview;
    }

    /** Hands one frame to the camera's preview callback, as the camera does while previewing. */
    public static void deliver(CameraPreview preview, byte[] frame) {
        // Reaches the camera through the preview's camera field, so startPreview must have opened
        // it first.
        shadowOf(preview.camera).invokePreviewCallback(frame);
    }

    /**
     * Holds a picture before the camera until the condition holds: the camera delivers a frame
     * every 100 ms of the main looper's clock, and the screen takes one whenever it asks.
     */
    public static void hold(CameraPreview preview, byte[] frame, BooleanSupplier until) {
        // The deadline uses wall-clock time (30 s), while frames follow the looper's simulated
        // clock. Each pass advances app time by 100 ms and then sleeps 30 ms of real time so work
        // on other threads can move on.
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not take the picture");
            }
            deliver(preview, frame);
            Host.idleFor(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A frame showing text in black on white, written across the middle of the scan box. */
    public static byte[] text(CameraPreview preview, String text) {
        // The text starts at 45% of the box height and shrinks 1 px at a time until its width fits
        // in 90% of the box width. For a 600×100 box it starts at 45 px and must measure at most
        // 540 px.
        Rect box = OcrUtils.previewRect;
        Bitmap picture = picture(preview);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(box.height() * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        while (paint.measureText(text) > box.width() * 0.9f) {
            paint.setTextSize(paint.getTextSize() - 1);
        }
        // ascent is negative, so subtracting (ascent + descent) / 2 centres the glyphs vertically.
        // With ascent -40 and descent 10 the baseline lands 15 px below the box centre.
        canvas.drawText(text, box.exactCenterX(), box.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        return nv21(picture);
    }

    /** A frame showing the Code 128 barcode of contents, bars upright, filling the scan box. */
    public static byte[] barcode(CameraPreview preview, String contents) {
        Rect box = OcrUtils.previewRect;
        // The matrix is 8 px smaller than the box and is drawn 4 px in from its left and top,
        // which leaves a 4 px white margin on every side.
        BitMatrix bars = new Code128Writer().encode(contents, BarcodeFormat.CODE_128, box.width() - 8, box.height() - 8);
        Bitmap picture = picture(preview);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    picture.setPixel(box.left + 4 + x, box.top + 4 + y, Color.BLACK);
                }
            }
        }
        return nv21(picture);
    }

    /** A frame of a blank sheet. */
    public static byte[] blank(CameraPreview preview) {
        return nv21(picture(preview));
    }

    /** A white picture as the person holding the phone sees it: upright, the preview's sides swapped. */
    private static Bitmap picture(CameraPreview preview) {
        Camera.Size size = preview.getPreviewSize();
        // The preview size is in the sensor's landscape orientation, so the sides are swapped: a
        // 1280×720 preview gives a 720×1280 bitmap.
        Bitmap picture = Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        return picture;
    }

    /**
     * The upright picture as the back camera delivers it: turned a quarter to the left into the
     * sensor's landscape frame, as NV21 (luminance, then neutral chroma).
     */
    private static byte[] nv21(Bitmap picture) {
        int width = picture.getHeight();
        int height = picture.getWidth();
        byte[] frame = new byte[width * height * 3 / 2];
        for (int fy = 0; fy < height; fy++) {
            for (int fx = 0; fx < width; fx++) {
                // Frame pixel (fx, fy) is taken from picture pixel (height-1-fy, fx). Frame (0, 0)
                // therefore comes from the picture's top-right corner, and the picture's top row
                // becomes the frame's left column.
                int c = picture.getPixel(height - 1 - fy, fx);
                // Luma is computed with weights in thousandths summing to 1000, so white gives 255
                // and black gives 0. The byte cast keeps the low 8 bits.
                frame[fy * width + fx] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        }
        // Every chroma byte is 128, meaning zero colour difference, so the frame is grey. A
        // 1280×720 frame has 921600 luma bytes and 1382400 bytes in all.
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }
}
