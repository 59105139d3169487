// Stand-in for NewbieGuide (com.app.hubert.library, shrunk name g), which no registry serves. g is
// the entry: a(activity) hands back its Builder, on which the callers set, in shrunk names,
// a(label), a(listener h), a(view, HighLight.Type) (the highlighted view), a(layoutRes, ids...)
// (the guide layout and the ids in it that close the guide), a(alwaysShow) and a() (show), which
// hands back the controller b.
package com.app.hubert.library;

import android.app.Activity;
import android.view.View;

public class g {

    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        final Activity activity;
        String label;
        h listener;
        HighLight highLight;
        int layoutRes;
        int[] closeIds = new int[0];
        boolean alwaysShow;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** setLabel: the name under which "shown once" is kept. */
        public Builder a(String label) {
            this.label = label;
            return this;
        }

        /** setOnGuideChangedListener. */
        public Builder a(h listener) {
            this.listener = listener;
            return this;
        }

        /** addHighLight: the view whose area is left clear, as a circle or a rectangle. */
        public Builder a(View view, HighLight.Type type) {
            this.highLight = new HighLight(view, type);
            return this;
        }

        /** setLayoutRes: the guide's layout and the ids of views in it that close the guide. */
        public Builder a(int layoutRes, int... closeIds) {
            this.layoutRes = layoutRes;
            this.closeIds = closeIds;
            return this;
        }

        /** alwaysShow: true shows the guide each time, false only once per label. */
        public Builder a(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        /** show. */
        public b a() {
            b controller = new b(this);
            controller.show();
            return controller;
        }
    }
}
