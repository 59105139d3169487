/*
 * Hosts the camera preview for the OCR fragment on a SurfaceView. The constructor opens the camera
 * and reads its supported sizes, and surfaceCreated attaches the surface. surfaceChanged then
 * publishes the crop rectangle to OcrUtils, picks preview and picture sizes, resizes the view to
 * the preview's aspect ratio and starts the preview. Frames flow through one reusable buffer, and
 * requestPreviewFrame stores a Handler that gets the next frame once. Autofocus results are
 * published through OcrUtils.ready, and releaseCamera, also run when the surface is destroyed,
 * stops the preview, clears the handlers and frees the camera.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrFragment;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {

    public Camera camera;
    public boolean torchOn = false;
    /**
     * Set true at the end of the constructor even when the camera failed to open, so it does not
     * mean a usable camera exists.
     */
    public boolean ready = false;
    /**
     * True when the last layoutPreview resized this view; the next applyPreviewSize then skips
     * size selection, applies the parameters with the sizes already chosen and clears the flag.
     */
    protected boolean layoutChanged = false;
    public int layoutHeight = 0;
    public int layoutWidth = 0;
    public boolean focusing = false;
    protected Camera.Size previewSize;
    protected List<android.hardware.Camera.Size> supportedPreviewSizes;
    protected List<android.hardware.Camera.Size> supportedPictureSizes;
    protected android.hardware.Camera.Size pictureSize;
    protected PhoneOcrFragment ocrFragment;
    private LayoutMode layoutMode;
    private SurfaceHolder surfaceHolder;
    private byte[] previewBuffer = null;
    private int cameraId;
    private boolean surfaceReady;
    /**
     * -1 means no center was given; layoutPreview only sets margins once setCenterPosition stored
     * a non-negative x.
     */
    private int centerX = -1;
    private int centerY;

    // Listeners
    PreviewReadyListener readyListener = null;

    /**
     * Depth of nested surfaceChanged calls. A retry after a failed start runs at depth 2, which
     * skips the early-start branch in applyPreviewSize so configureParameters runs.
     */
    private int layoutDepth = 0;
    private static boolean debugLog = true;

    // Facilities
    private Handler previewHandler;
    /**
     * The what code of the message sent to previewHandler with the next frame.
     */
    private int previewWhat;
    private Handler releaseHandler;
    private int releaseWhat;

    @SuppressWarnings("deprecation")
    public CameraPreview(PhoneOcrFragment ocrFragment, int cameraId, LayoutMode layoutMode) {
        super(ocrFragment.getActivity());
        this.ocrFragment = ocrFragment;
        this.layoutMode = layoutMode;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Falls back to camera 0 below API 9, where cameras cannot be opened by index, or when the
        // index is past the camera count. Asking for camera 1 on a single-camera device opens
        // camera 0.
        if (Build.VERSION.SDK_INT < 9) {
            this.cameraId = 0;
        } else if (Camera.getNumberOfCameras() > cameraId) {
            this.cameraId = cameraId;
        } else {
            this.cameraId = 0;
        }
        // An open failure only shows a toast and leaves camera null; methods that check for null
        // then do nothing, and surfaceCreated shows its own toast.
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                camera = Camera.open(this.cameraId);
            } else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.ocrFragment.getActivity(), "无法连接相机;" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The size lists stay null when no camera was opened.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            supportedPreviewSizes = params.getSupportedPreviewSizes();
            supportedPictureSizes = params.getSupportedPictureSizes();
        }
        surfaceReady = false;
        ready = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null && surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
                if (!surfaceReady) {
                    surfaceReady = true;
                }
            } else {
                Toast.makeText(ocrFragment.getActivity(), "无法连接相机,请检查相机权限！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ocrFragment.getActivity(), "无法连接相机;" + e.getMessage(), Toast.LENGTH_SHORT).show();
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Inset of one-sixteenth of the surface width. For width 1080 the offset is 67, giving
        // cropRect (67, 67, 1013, 946 * 45 / 100 = 425).
        int offset = width / 16;
        OcrUtils.cropRect = new Rect(offset, offset, width - offset, (width - 2 * offset) * 45 / 100);
        // Stores the surface size, with width in x and height in y; applyPreviewSize divides by y
        // to map the crop margin.
        OcrUtils.previewSize = new Point(width, height);
        // The counter brackets the call so nested retries from the failure path can tell they are
        // nested.
        layoutDepth += 1;
        applyPreviewSize(width, height);
        layoutDepth -= 1;
    }

    private void applyPreviewSize(int width, int height) {
        if (camera == null) {
            return;
        }
        // Preview is stopped before sizes and parameters change, and it is restarted on each
        // successful path below.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        applyFocusArea(parameters);
        boolean portrait = isPortrait();
        // When the previous call resized the view, this call, which that resize triggers, keeps
        // the chosen sizes and only applies parameters.
        if (!layoutChanged) {
            Camera.Size size = findPreviewSize(portrait, width, height);
            Camera.Size pictureSize = findPictureSize(size);
            if (debugLog)
                Log.v("CameraPreviewSample",
                        "Desired Preview Size - w: " + width + ", h: "
                                + height);
            previewSize = size;
            this.pictureSize = pictureSize;

            com.tencent.mars.xlog.Log.i("PreviewSize", "w:" + previewSize.width + " h:" + previewSize.height);
            com.tencent.mars.xlog.Log.i("PictureSize", "w:" + this.pictureSize.width + " h:" + this.pictureSize.height);

            // Returns true when the view's layout params changed, which brings a further
            // surfaceChanged with the new dimensions.
            layoutChanged = layoutPreview(size, portrait, width, height);
            // Map the crop margin from screen coordinates to preview coordinates
            int previewMargin = (int) (com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils.cropRect.left * (((double) previewSize.width) / com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils.previewSize.y));
            com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils.previewRect = new Rect(previewMargin, previewMargin, previewSize.height - previewMargin, (previewSize.height - 2 * previewMargin) * 45 / 100);
            ocrFragment.adjustPreviewLayout();

            // After a resize at the outer level, preview starts and the method returns without
            // configureParameters or the ready listener. Both come with the surfaceChanged that
            // the resize brings, which finds layoutChanged set.
            if (layoutChanged && layoutDepth <= 1) {
                setupPreviewBuffer();
                camera.startPreview();
                camera.setOneShotPreviewCallback(this);
                return;
            }
        }
        configureParameters(parameters, portrait);

        // Cleared so the next surfaceChanged chooses sizes again.
        layoutChanged = false;
        try {
            setupPreviewBuffer();
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            Log.w("CameraPreviewSample", "Failed to start preview: " + e.getMessage());
            supportedPreviewSizes.remove(previewSize);
            previewSize = null;
            if (supportedPreviewSizes.size() > 0) {
                surfaceChanged(null, 0, width, height);
            } else {
                Toast.makeText(ocrFragment.getActivity(), "Can't start preview", Toast.LENGTH_SHORT).show();
                Log.w("CameraPreviewSample", "Gave up starting preview");
            }
            // The retry reported readiness itself; a preview given up on is not ready.
            return;
        }

        // The listener is told only after a start on this path succeeded.
        if (this.readyListener != null) {
            this.readyListener.onPreviewReady();
        }
    }

    /**
     * Creates a reusable buffer for preview frames and registers it with the camera.
     */
    private void setupPreviewBuffer() {
        // Sized for 12 bits per pixel, as in the default NV21 preview format: 1920x1080 gives
        // 3,110,400 bytes. onPreviewFrame rejects frames of any other length.
        int bufSize = previewSize.width * previewSize.height * 3 / 2;
        // The buffer is kept across calls while the size is unchanged.
        if (previewBuffer == null || previewBuffer.length != bufSize) {
            previewBuffer = new byte[bufSize];
        }
        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
    }

    private void applyFocusArea(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() != 0) {
            Rect focusRect = OcrUtils.cropRect;
            ArrayList<Camera.Area> focusList = new ArrayList<Camera.Area>();
            if (focusList.size() > 0) {
                focusList.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusList);
                camera.setParameters(parameters);
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected Camera.Size findPreviewSize(boolean portrait, int width, int height) {

        // In portrait the surface dimensions are swapped so they compare in the camera's
        // orientation. A 1080x1920 surface is matched against 1920x1080.
        if (portrait) {
            int temp = width;
            width = height;
            height = temp;
        }

        Camera.Size retSize = null;
        // Check for an exact match first, otherwise find the closest one

        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }

        // Find the size with the closest aspect ratio.
        float aspect = ((float) width) / height;
        float minDelta = Float.MAX_VALUE;
        for (Camera.Size size : supportedPreviewSizes) {
            float delta = Math.abs(aspect - (size.width / (float) size.height));
            if (delta < minDelta) {
                minDelta = delta;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * Attempts to find a picture size that matches the provided preview size.
     *
     * @param previewSize The preview size.
     * @return The matched picture size.
     */
    protected Camera.Size findPictureSize(Camera.Size previewSize) {

        for (android.hardware.Camera.Size size : supportedPictureSizes) {
            // Camera.Size equality compares width and height, so an identical picture size is
            // preferred.
            if (size.equals(previewSize)) {
                return size;
            }
        }

        if (debugLog) {
            Log.v("CameraPreviewSample",
                    "Same picture size not found.");
        }
        Camera.Size retSize = null;

        // Find the size with the closest aspect ratio
        float aspect = ((float) previewSize.width) / previewSize.height;
        float minDelta = Float.MAX_VALUE;
        for (Camera.Size size : supportedPictureSizes) {
            float delta = Math.abs(aspect - (size.width / (float) size.height));
            if (delta < minDelta) {
                minDelta = delta;
                retSize = size;
            }
        }
        return retSize;
    }

    /**
     * Layout the preview to account for aspect ratio
     */
    protected boolean layoutPreview(android.hardware.Camera.Size previewSize, boolean flip, int width,
                                    int height) {
        // Set up preview dimension
        float sx, sy;
        // In portrait sx is the preview's long side and sy its short side; sy maps to view width
        // and sx to view height. With preview 640x480 on a 1080x1920 surface, sw = 2.25 and sh =
        // 3.0.
        if (flip) {
            sx = previewSize.width;
            sy = previewSize.height;
        } else {
            sx = previewSize.height;
            sy = previewSize.width;
        }
        float sw = width / sy, sh = height / sx;
        float s;
        // FitToParent takes the smaller scale and NoBlank the larger one. In the example above
        // FitToParent gives 1080x1440 and NoBlank gives 1440x1920.
        if (layoutMode == LayoutMode.FitToParent) {
            // Ensure that the preview fits within parent.
            if (sw < sh) {
                s = sw;
            } else {
                s = sh;
            }
        } else {
            // Ensure that the preview fills the parent.
            if (sw < sh) {
                s = sh;
            } else {
                s = sw;
            }
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        int preview_height = (int) (sx * s);
        int preview_width = (int) (sy * s);

        if (debugLog) {
            Log.v("CameraPreviewSample",
                    "Preview Layout Size - w: " + preview_width + ", h: " + preview_height);
            Log.v("CameraPreviewSample", "Scale factor: " + s);
        }

        // Layout params are set only when the size differs from the current one. The return value
        // tells applyPreviewSize whether a resize is pending.
        if (preview_width != getWidth() || preview_height != getHeight()) {
            lp.height = preview_height;
            lp.width = preview_width;
            // Centers the view on the stored point by offsetting its top and left margins by half
            // the new size.
            if (centerX >= 0) {
                lp.topMargin = centerY - preview_height / 2;
                lp.leftMargin = centerX - preview_width / 2;
            }
            setLayoutParams(lp);
            this.layoutWidth = preview_width;
            this.layoutHeight = preview_height;
            return true;
        } else {
            this.layoutWidth = preview_width;
            this.layoutHeight = preview_height;
            return false;
        }
    }

    /**
     * The point takes effect at the next layout change.
     */
    public void setCenterPosition(int x, int y) {
        centerX = x;
        centerY = y;
    }

    protected void configureParameters(Camera.Parameters parameters, boolean flip) {
        try {
            // Set orientation
            if (Build.VERSION.SDK_INT >= 8) {
                Display display = ocrFragment.getActivity().getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                int degrees;
                switch (rotation) {
                    case Surface.ROTATION_90:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 270;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 180;
                        break;
                    default:
                        degrees = 90;
                        break;
                }
                Log.v("CameraPreviewSample", "angle: " + degrees);
                camera.setDisplayOrientation(90);
            } else {
                // Below API 8 the orientation is passed as a string parameter instead.
                if (flip) {
                    parameters.set("orientation", "portrait");
                } else {
                    parameters.set("orientation", "landscape");
                }
            }

            // Relies on applyPreviewSize having set previewSize and pictureSize first.
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            if (debugLog) {
                Log.v("CameraPreviewSample",
                        "Preview Actual Size - w: " + previewSize.width + ", h: " + previewSize.height);
                Log.v("CameraPreviewSample", "Picture Actual Size - w: " + pictureSize.width + ", h: "
                        + pictureSize.height);
            }

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            int maxZoom = parameters.getMaxZoom();

            int curZoomValue = parameters.getZoom();
            if (parameters.isZoomSupported()) {
                // Default zoom is 30% of the maximum, set only when strictly between 0 and the
                // max. A maxZoom of 60 gives 18.
                int zoom = maxZoom * 3 / 10;
                if (zoom < maxZoom && zoom > 0)
                    parameters.setZoom(zoom);
            }
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            // Any exception is only printed, so preview continues with the camera's previous
            // parameters.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * zoom is a percentage of the maximum. With maxZoom 60, 50 gives 30, while 0 and 100 leave the
     * zoom unchanged but parameters are still written. The camera must be open.
     */
    public void setCameraZoom(final int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        int maxZoom = parameters.getMaxZoom();
        if (parameters.isZoomSupported()) {
            int value = zoom * maxZoom / 100;
            if (value < maxZoom && value > 0)
                parameters.setZoom(value);
            camera.setParameters(parameters);
        }
    }

    @SuppressWarnings("deprecation")
    public void setTorch(boolean isOn) {
        try {
            // Flash mode is set only when the system lists the camera flash feature. Errors are
            // shown as a toast instead of thrown.
            FeatureInfo[] info = ocrFragment.getActivity().getPackageManager()
                    .getSystemAvailableFeatures();
            for (FeatureInfo f : info) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            ocrFragment.showToast("" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void releaseCamera() {
        // Does nothing once the camera is gone, so repeated calls, for example also from
        // surfaceDestroyed, are harmless.
        if (camera != null) {
            stopPreviewAndCallbacks();
            camera.release();
            camera = null;
            surfaceReady = false;
        }
    }

    public boolean isPortrait() {
        if (ocrFragment.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public android.hardware.Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void setOnPreviewReady(PreviewReadyListener l) {
        readyListener = l;
    }

    public void stopPreviewAndCallbacks() {
        if (camera != null) {

            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();

            // Clearing the handlers keeps a late frame from being delivered after the stop.
            setPreviewHandler(null, 0);
            setReleaseHandler(null, 0);

        }
    }

    /**
     * Marks OcrUtils not ready first, so the viewfinder corners turn red until focus succeeds. The
     * camera must be open.
     */
    public void triggerAutoFocus() {
        OcrUtils.ready = false;
        focusing = true;
        camera.autoFocus(this);
    }

    //对焦回调函数
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

        //对焦回调函数，对焦成功，true；对焦失败，false
        focusing = false;
        // A failed focus leaves OcrUtils.ready false.
        if (success) {
            OcrUtils.ready = true;
        }

    }

    public void cancelFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {

        // Frames whose length does not match the current preview size, for example from before a
        // size change, are skipped.
        if (frame == null || camera == null || previewSize == null
                || frame.length != previewSize.width * previewSize.height * 3 / 2) {
            Log.w("CameraPreviewSample", "frame is null! skipping");
            return;
        }

        // The array goes back to the camera so buffered preview keeps a buffer to fill.
        this.camera.addCallbackBuffer(frame);

        int pw = this.camera.getParameters().getPreviewSize().width;
        int ph = this.camera.getParameters().getPreviewSize().height;

        if (previewHandler == null) {
            Log.d("CameraPreviewSample", "Got preview callback, but no handler for it");
            return;
        }

        // The handler gets width in arg1, height in arg2 and the frame in obj. It is cleared
        // afterwards, so each request yields one frame.
        Message message = previewHandler.obtainMessage(previewWhat, pw, ph, frame);
        message.sendToTarget();
        previewHandler = null;
    }

    void setPreviewHandler(Handler previewHandler,
                           int previewWhat) {
        this.previewHandler = previewHandler;
        this.previewWhat = previewWhat;
    }

    void setReleaseHandler(Handler releaseHandler,
                           int releaseWhat) {
        this.releaseHandler = releaseHandler;
        this.releaseWhat = releaseWhat;
    }

    /**
     * Pairs with onPreviewFrame: the handler is stored and one frame is requested, and the handler
     * is dropped after delivery.
     */
    public void requestPreviewFrame(Handler handler,
                                    int message) {
        if (camera != null) {
            setPreviewHandler(handler, message);
            this.camera.setOneShotPreviewCallback(this);
        }
    }

    public static interface PreviewReadyListener {
        public void onPreviewReady();
    }

    /**
     * Chooses the scale in layoutPreview: the smaller axis scale for FitToParent, the larger for
     * NoBlank.
     */
    public static enum LayoutMode {
        FitToParent, // Scale to be the largest size that will fit within the
        // parent view's bounds.
        NoBlank // Scale the preview so that the entire parent view is covered,
        // cropping the preview if necessary.
    }
}
