// Stand-in for RichPath (com.richpath), which no registry serves: one named path of a
// RichPathView, drawn with its stroke and fill; stroke colour, fill alpha and trimmed end can be
// changed (by the app or by RichPathAnimator) and the owning view redraws.
package com.richpath;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * Unlike the library's RichPath, which is itself a Path, this stub wraps one. Its fill colour and
 * stroke width are set only through package setters, and it offers no getters for them.
 */
public class RichPath {

    private final Path path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;
    private float fillAlpha = 1f;
    private float trimPathEnd = 1f;
    View owner;

    RichPath() {
        this(new Path());
    }

    RichPath(Path path) {
        this.path = path;
    }

    void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
        invalidate();
    }

    public void setTrimPathEnd(float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
        invalidate();
    }

    private void invalidate() {
        if (owner != null) {
            owner.invalidate();
        }
    }

    void draw(Canvas canvas, Matrix matrix) {
        Path shown = new Path();
        path.transform(matrix, shown);
        if (Color.alpha(fillColor) != 0 && fillAlpha > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(Math.round(Color.alpha(fillColor) * fillAlpha));
            canvas.drawPath(shown, paint);
        }
        if (Color.alpha(strokeColor) != 0 && strokeWidth > 0f && trimPathEnd > 0f) {
            Path trimmed = new Path();
            PathMeasure measure = new PathMeasure(shown, false);
            do {
                measure.getSegment(0f, measure.getLength() * trimPathEnd, trimmed, true);
            } while (measure.nextContour());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth * matrix.mapRadius(1f));
            canvas.drawPath(trimmed, paint);
        }
    }
}
