// Stand-in for NewbieGuide's HighLight (com.app.hubert.library), which no registry serves: the
// highlighted view and the shape (Type) of its clear area over the guide's dimmed layer.
package com.app.hubert.library;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Type {
        CIRCLE, RECTANGLE
    }

    final View view;
    final Type type;

    HighLight(View view, Type type) {
        this.view = view;
        this.type = type;
    }

    /** The view's area in the coordinates of the given layer, or null without a view. */
    RectF rectIn(View layer) {
        if (view == null) {
            return null;
        }
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        layer.getLocationInWindow(origin);
        float left = target[0] - origin[0];
        float top = target[1] - origin[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
