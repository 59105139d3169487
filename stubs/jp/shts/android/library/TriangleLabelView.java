// Stand-in for TriangleLabelView (jp.shts.android.library), which no registry serves: a corner
// triangle filled with android:fillColor and carrying the label android:text in android:textColor,
// laid along the triangle's long side (top right corner).
package jp.shts.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleLabelView extends View {

    /**
     * Only these three platform attributes are read, so the library's own attributes for its
     * texts, colours and corner are ignored here.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.textColor, android.R.attr.fillColor};

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private final String label;

    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence value = a.getText(0);
        label = value == null ? "" : value.toString();
        text.setColor(a.getColor(1, Color.WHITE));
        fill.setColor(a.getColor(2, Color.GRAY));
        a.recycle();
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        triangle.reset();
        // The corner is always the top right; the library lets it be chosen.
        triangle.moveTo(0, 0);
        triangle.lineTo(w, 0);
        triangle.lineTo(w, h);
        triangle.close();
        canvas.drawPath(triangle, fill);
        canvas.save();
        canvas.rotate(45, w / 2f, h / 2f);
        canvas.drawText(label, w / 2f, h / 2f - (text.descent() + text.ascent()) / 2 - h / 5f, text);
        canvas.restore();
    }
}
