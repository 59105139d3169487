// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which can't be used here (no
// network): page resumes and pauses are taken and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
