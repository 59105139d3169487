// Stand-in for Bugly's upgrade check (com.tencent.bugly.beta.Beta). The served library
// (com.tencent.bugly:crashreport_upgrade 1.4.5) fails verification on the JVM (class files
// without stack map frames), and even unverified it needs Bugly.init and asks Bugly's own servers
// for the upgrade strategy. This one keeps the release that was published to it (as Bugly's
// console would) and compares it with the installed version.
package com.tencent.bugly.beta;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Beta {

    private static int publishedVersionCode;
    private static String publishedVersionName;

    /**
     * Publishes a release; checks from now on offer it while it is newer than the installed one.
     */
    public static synchronized void publish(int versionCode, String versionName) {
        publishedVersionCode = versionCode;
        publishedVersionName = versionName;
    }

    /**
     * A manual check says what it found; a silent one only speaks when there is an upgrade.
     */
    public static synchronized void checkUpgrade(boolean isManual, boolean isSilence) {
        Context context = currentApplication();
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (publishedVersionName != null && publishedVersionCode > installed) {
            Toast.makeText(context, "有新版本：" + publishedVersionName, Toast.LENGTH_LONG).show();
        } else if (isManual && !isSilence) {
            Toast.makeText(context, "你已经是最新版了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bugly takes the context at Bugly.init, which the app never calls; the process's application
     * stands in for it.
     */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
