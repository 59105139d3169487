// Stand-in for NewbieGuide (com.app.hubert.library), which no registry serves. NewbieGuide is the
// entry: with(activity) hands back its Builder, on which the callers set setLabel(label),
// setOnGuideChangedListener(listener), addHighLight(view, HighLight.Type) (the highlighted view),
// setLayoutRes(layoutRes, ids...) (the guide layout and the ids in it that close the guide),
// alwaysShow(alwaysShow) and show(), which hands back the Controller.
package com.app.hubert.library;

import android.app.Activity;
import android.view.View;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        final Activity activity;
        String label;
        OnGuideChangedListener listener;
        HighLight highLight;
        int layoutRes;
        int[] closeIds = new int[0];
        boolean alwaysShow;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The name under which "shown once" is kept. */
        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The view whose area is left clear, as a circle or a rectangle. */
        public Builder addHighLight(View view, HighLight.Type type) {
            this.highLight = new HighLight(view, type);
            return this;
        }

        /** The guide's layout and the ids of views in it that close the guide. */
        public Builder setLayoutRes(int layoutRes, int... closeIds) {
            this.layoutRes = layoutRes;
            this.closeIds = closeIds;
            return this;
        }

        /** True shows the guide each time, false only once per label. */
        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Controller show() {
            Controller controller = new Controller(this);
            controller.show();
            return controller;
        }
    }
}
