// Stand-in for NewbieGuide's Controller (com.app.hubert.library), which no registry serves. It puts
// a full-screen layer on the activity's decor view: dimmed but for the highlighted view's area, with
// the guide layout inflated over it. A tap on the layer (or on one of the given close ids) removes
// it and calls the listener's onRemoved.
// Unless alwaysShow is set, a label is shown once: SharedPreferences keep the labels shown.
package com.app.hubert.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Controller {

    private final NewbieGuide.Builder builder;
    private Layer layer;

    Controller(NewbieGuide.Builder builder) {
        this.builder = builder;
    }

    void show() {
        Activity activity = builder.activity;
        SharedPreferences preferences = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (!builder.alwaysShow && builder.label != null && preferences.getBoolean(builder.label, false)) {
            return;
        }
        layer = new Layer(activity, builder.highLight);
        if (builder.layoutRes != 0) {
            LayoutInflater.from(activity).inflate(builder.layoutRes, layer, true);
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        };
        layer.setOnClickListener(close);
        for (int id : builder.closeIds) {
            View view = layer.findViewById(id);
            if (view != null) {
                view.setOnClickListener(close);
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.label != null) {
            preferences.edit().putBoolean(builder.label, true).apply();
        }
        if (builder.listener != null) {
            builder.listener.onShowed(this);
        }
    }

    void remove() {
        if (layer == null || layer.getParent() == null) {
            return;
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        if (builder.listener != null) {
            builder.listener.onRemoved(this);
        }
    }

    private static class Layer extends FrameLayout {
        private final HighLight highLight;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Layer(Context context, HighLight highLight) {
            super(context);
            this.highLight = highLight;
            paint.setColor(0xb2000000);
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            RectF rect = highLight == null ? null : highLight.rectIn(this);
            if (rect != null) {
                if (highLight.type == HighLight.Type.CIRCLE) {
                    path.addCircle(rect.centerX(), rect.centerY(),
                            Math.max(rect.width(), rect.height()) / 2, Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
