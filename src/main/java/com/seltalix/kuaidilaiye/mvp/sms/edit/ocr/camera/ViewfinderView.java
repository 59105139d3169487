/*
 * Draws the scanning overlay over the camera preview around the rectangle in OcrUtils.cropRect. It
 * paints a translucent mask outside it, then either a frame bitmap or a drawn border. The border
 * has corner marks, green once OcrUtils.ready is true and red otherwise, and a laser line whose
 * alpha steps through a pulse table. Without a bitmap each draw schedules a redraw of just the
 * frame area half a second later, so the pulse and corner colour keep updating.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation.
 */
public final class ViewfinderView extends View {

    /**
     * Alpha rises to full and falls back over eight steps; at one step per 500 ms redraw a full
     * cycle takes 4 seconds.
     */
    private static final int[] PULSE_ALPHAS = new int[8];

    static {
        // 00, 40, 80, C0, FF, C0, 80, 40
        PULSE_ALPHAS[0] = 0;
        PULSE_ALPHAS[1] = 64;
        PULSE_ALPHAS[2] = 128;
        PULSE_ALPHAS[3] = 192;
        PULSE_ALPHAS[4] = 255;
        PULSE_ALPHAS[5] = 192;
        PULSE_ALPHAS[6] = 128;
        PULSE_ALPHAS[7] = 64;
    }

    private final Paint paint;
    private final int frameColor;
    private final int laserColor;
    private int pulseIndex;
    private Bitmap frameBitmap;
    private float density;
    private long startTime;

    public int offsetX = 0, offsetY = 0;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        Resources resources = getResources();
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        pulseIndex = 0;

        density = 1.0f;
        // Divided by 1.5 so padding is 2 px at density 1.5; density 3.0 gives 2.0 and 4 px of
        // padding.
        density = this.getResources().getDisplayMetrics().density / 1.5f;

        startTime = System.currentTimeMillis();

    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = OcrUtils.cropRect;
        // Nothing is drawn until surfaceChanged in the preview has set the crop rectangle.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The mask is four rectangles: above, left of, right of and below the frame. The +1
        // offsets start it just past the frame's right and bottom edges.
        paint.setColor(0x55555555);
        paint.setAlpha(200);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom
                + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (frameBitmap != null) {
            paint.setAlpha(0xFF);
            canvas.drawBitmap(frameBitmap, frame.left, frame.top, paint);
        } else {

            // Draw the frame border
            paint.setColor(frameColor);
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

            // Corner arms are one-eighth of the frame height; a 358 px tall frame gives 44 px
            // arms.
            int shortEdge = (frame.bottom - frame.top) / 8;

            // Follows autofocus: green after a successful focus, red while focusing or after a
            // failure.
            if (OcrUtils.ready) {
                paint.setColor(Color.GREEN);
            } else {
                paint.setColor(Color.RED);
            }

            // Left top
            canvas.drawRect(makePaddedRect(frame.left, frame.top, frame.left + shortEdge, frame.top), paint);
            canvas.drawRect(makePaddedRect(frame.left, frame.top, frame.left, frame.top + shortEdge), paint);
            // Right top
            canvas.drawRect(makePaddedRect(frame.right, frame.top, frame.right - shortEdge, frame.top), paint);
            canvas.drawRect(makePaddedRect(frame.right, frame.top, frame.right, frame.top + shortEdge), paint);
            // Left bottom
            canvas.drawRect(makePaddedRect(frame.left, frame.bottom, frame.left + shortEdge, frame.bottom), paint);
            canvas.drawRect(makePaddedRect(frame.left, frame.bottom, frame.left, frame.bottom - shortEdge), paint);
            // Right bottom
            canvas.drawRect(makePaddedRect(frame.right, frame.bottom, frame.right - shortEdge, frame.bottom), paint);
            canvas.drawRect(makePaddedRect(frame.right, frame.bottom, frame.right, frame.bottom - shortEdge), paint);


            // Draw the pulsing laser line through the middle
            paint.setColor(laserColor);
            paint.setAlpha(PULSE_ALPHAS[pulseIndex]);
            // Advances one step per draw and wraps after the eighth value.
            pulseIndex = (pulseIndex + 1) % PULSE_ALPHAS.length;

            int middle = frame.height() / 2 + frame.top;

            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            // Request another update at the animation interval, but don't repaint the entire
            // viewfinder mask.
            postInvalidateDelayed(500L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Orders the endpoints with min and max, so arms can run in any direction. It then pads every
     * side by 2 * density pixels, truncated. At density 3.0, (67, 67, 111, 67) becomes (63, 63,
     * 115, 71).
     */
    private Rect makePaddedRect(int x1, int y1, int x2, int y2) {
        int paddingPx = (int) (2 * density);
        Rect r = new Rect();
        r.left = Math.min(x1, x2) - paddingPx;
        r.right = Math.max(x1, x2) + paddingPx;
        r.top = Math.min(y1, y2) - paddingPx;
        r.bottom = Math.max(y1, y2) + paddingPx;
        return r;
    }
}
