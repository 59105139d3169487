// Stand-in for RichPathView (com.richpath), which no registry serves: a View that draws the named
// paths of a vector drawable, given in the layout as app:vector="@drawable/...", scaled to fit.
// findRichPathByName gives the path of that android:name, or a fresh unattached RichPath when the
// drawable has none of that name.
package com.richpath;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class RichPathView extends View {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String APP = "http://schemas.android.com/apk/res-auto";

    private final Map<String, RichPath> paths = new LinkedHashMap<>();
    private final Matrix matrix = new Matrix();
    private float viewportWidth;
    private float viewportHeight;

    public RichPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int vector = attrs == null ? 0 : attrs.getAttributeResourceValue(APP, "vector", 0);
        if (vector != 0) {
            loadVector(vector);
        }
    }

    public RichPath findRichPathByName(String name) {
        RichPath path = paths.get(name);
        // A missing name gives a new path with no owner, whose changes draw nothing and raise no
        // error here, where RichPathView returns null.
        return path != null ? path : new RichPath();
    }

    private void loadVector(int resId) {
        XmlResourceParser parser = getResources().getXml(resId);
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                // Tags other than vector and path, such as group, are skipped here, so a group's
                // transform never reaches its paths, where RichPathView applies it.
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 0f);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 0f);
                } else if ("path".equals(parser.getName())) {
                    RichPath path = new RichPath(PathParser.createPathFromPathData(
                            parser.getAttributeValue(ANDROID, "pathData")));
                    path.setFillColor(color(parser, "fillColor"));
                    path.setStrokeColor(color(parser, "strokeColor"));
                    path.setStrokeWidth(parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0f));
                    path.owner = this;
                    String name = parser.getAttributeValue(ANDROID, "name");
                    paths.put(name != null ? name : "path" + paths.size(), path);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read vector " + resId, e);
        } finally {
            parser.close();
        }
    }

    private int color(XmlResourceParser parser, String attr) {
        int res = parser.getAttributeResourceValue(ANDROID, attr, 0);
        return res != 0 ? ContextCompat.getColor(getContext(), res) : parser.getAttributeIntValue(ANDROID, attr, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewportWidth <= 0f || viewportHeight <= 0f) {
            return;
        }
        RectF src = new RectF(0f, 0f, viewportWidth, viewportHeight);
        RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        for (RichPath path : paths.values()) {
            path.draw(canvas, matrix);
        }
    }
}
