// Stand-in for EasyPermissions' AppSettingsDialog (pub.devrel.easypermissions); the served library
// is built on androidx while the app hands it support-library hosts. A dialog that sends the user
// to this app's page in the system settings, where denied permissions can be allowed.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

public class AppSettingsDialog {

    private final Activity activity;
    private final Fragment fragment;

    private AppSettingsDialog(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void show() {
        final Context context = activity != null ? activity : fragment.getActivity();
        // The title and message are fixed here; the library's Builder lets both be set.
        new AlertDialog.Builder(context)
                .setTitle("Permissions required")
                .setMessage("Some permissions were denied. Open the app settings to allow them.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // Settings are opened with startActivity, so no result comes back to the
                        // host, whereas the library starts them for a result under its settings
                        // request code.
                        if (activity != null) {
                            activity.startActivity(intent);
                        } else {
                            fragment.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, fragment);
        }
    }
}
