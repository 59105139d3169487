/*
 * SurfaceView that, on a background thread, reveals its bitmap from the centre outwards and then
 * keeps it drawn whole. Only the first surface starts a drawing thread, after calling
 * onSurfaceInit. run draws 30 frames 40 ms apart, about 1.2 s, then sets played and calls
 * showContent on that worker thread, so listener code that touches views must move to the main
 * thread. surfaceDestroyed stops and joins the thread. A surface lost mid-animation therefore
 * restarts it from the first frame, while a surface created after it finished just draws the full
 * image.
 */
package com.seltalix.kuaidilaiye.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.util.DisplayUtils;

/**
 * 邀请页首次进入的动画：召集令图片从中间向两边展开，展开完成后通知显示内容
 */
public class MSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public interface SurfaceListener {
        void onSurfaceInit();

        void showContent();
    }

    private static final int FRAMES = 30;
    private static final long FRAME_TIME = 40L;

    /** 与邀请页静态图片同样的宽高比 */
    public int viewHeight;
    private SurfaceListener listener;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Thread drawThread;
    /**
     * Written on the main thread in the surface callbacks and read by the drawing thread before
     * each frame.
     */
    private volatile boolean running;
    /**
     * Written by the drawing thread and read on the main thread in surfaceCreated.
     */
    private volatile boolean played;

    public MSurfaceView(Context context) {
        super(context);
        viewHeight = (int) (DisplayUtils.getScreenWidth(context) / 2.7275);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_recommond_new);
        getHolder().addCallback(this);
    }

    public void setOnSurfaceListener(SurfaceListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (played) {
            drawFrame(1f);
            return;
        }
        if (listener != null) {
            listener.onSurfaceInit();
        }
        running = true;
        drawThread = new Thread(this, "MSurfaceView");
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop checks running before each frame, so the join waits at most for one frame and
        // one 40 ms sleep. After it returns, nothing draws on the lost surface.
        running = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    @Override
    public void run() {
        for (int frame = 1; frame <= FRAMES && running; frame++) {
            // Progress goes 1/30, 2/30 … 30/30, so the last frame shows the whole image.
            drawFrame((float) frame / FRAMES);
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A stopped animation leaves played false and never calls showContent.
        if (running) {
            played = true;
            if (listener != null) {
                listener.showContent();
            }
        }
    }

    // progress 0~1：图片露出的宽度占比
    private void drawFrame(float progress) {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            int width = getWidth();
            int height = getHeight();
            // Clearing to white first wipes the wider or narrower image left by the previous
            // frame.
            canvas.drawColor(Color.WHITE);
            // For example, width 1080 at progress 0.5 gives shown 540 and left 270, so only
            // columns 270 to 810 show.
            int shown = (int) (width * progress);
            int left = (width - shown) / 2;
            canvas.save();
            canvas.clipRect(left, 0, left + shown, height);
            // The bitmap is scaled to fill the whole view, and the clip limits which part shows.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
            canvas.restore();
        } finally {
            // The canvas is posted in finally so the surface lock is released even if drawing
            // throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
