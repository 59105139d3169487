/*
 * Runs the first-launch guide, a three-page pager whose background color blends between pages,
 * with previous, next and finish controls and one indicator per page. If the stored guide version
 * is already 2 or more, it opens the main screen at once and closes. While the guide shows, a
 * background task seeds company and SMS model data and then posts message 1 to the handler, which
 * enables the finish button. Finishing stores version 2, opens the main screen and, on API 25 and
 * up, adds launcher shortcuts. A permission dialog appears 800 ms after the guide opens and leads
 * to the runtime permission request.
 */
package com.seltalix.kuaidilaiye.ui.onboarding;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.util.NavigationBarUtils;
import com.seltalix.kuaidilaiye.mvp.addpackage.AddPackageActivity;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.SmsEditActivity;
import com.seltalix.kuaidilaiye.mvp.sms.search.SmsSearchActivity;
import com.socks.library.KLog;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class OnboardingActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Preference key that defaults to true. It is set to false once the permission dialog's button
     * is pressed, so later runs of the guide skip the dialog.
     */
    private static final String REQUIRED_PERMISSION = "required_permission";

    private ViewPager viewPager;
    private FrameLayout splashBottomLayout;
    private AppCompatButton finishButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageView[] indicators;
    private int[] pageColors;
    /**
     * Index of the shown page. The next and previous buttons step it, and onPageSelected resets it
     * to the pager's real position.
     */
    private int currentPage;

    private SharedPreferences preferences;
    private AlertDialog permissionDialog;

    /**
     * This handler is built with the activity on the main thread's looper, so InitHandlerCallback
     * changes the finish button on that thread.
     */
    private Handler handler = new Handler(new InitHandlerCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A guide version below 2, including the default 0 on a first launch, shows the guide. Any
        // stored value of 2 or more skips straight to the main screen.
        if (preferences.getInt("first_launch_guide_version", 0) < 2) {

            setContentView(R.layout.activity_onboarding);

            initViews();
            initPageColors();

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    final ArgbEvaluator evaluator = new ArgbEvaluator();
                    // Blends the current page's color toward the next page's color by the scroll
                    // fraction; on the last page both ends are the same color. For example,
                    // position 0 at offset 0.5 gives the halfway mix of colorPrimary and
                    // green_500.
                    final int color = (int) evaluator.evaluate(positionOffset, pageColors[position], pageColors[position == (pageColors.length - 1) ? position : position + 1]);

                    viewPager.setBackgroundColor(color);
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    updateIndicators(position);
                    // Sets the exact page color once a page is selected, replacing any partial
                    // blend left from scrolling.
                    viewPager.setBackgroundColor(pageColors[position]);
                    previousButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    // Page 2 is the last of the three pages, so there the next arrow gives way to
                    // the finish button.
                    nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                    finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing version 2 makes the check in onCreate skip the guide on every later
                    // launch.
                    preferences.edit().putInt("first_launch_guide_version", 2).apply();
                    launchMainActivity();
                    createShortcuts();
                    finish();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Staying within the three pages relies on onPageSelected hiding this button
                    // on page 2.
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, true);
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, true);
                }
            });

            // Seeding runs only until it has once completed. After that the handler is messaged
            // directly, so the finish button unlocks without redoing the work.
            if (!preferences.getBoolean("had_init_database", false)) {
                new InitDatabaseTask().execute();
            } else {
                handler.sendEmptyMessage(1);
            }

            if (preferences.getBoolean(REQUIRED_PERMISSION, true)) {
                // The dialog waits 800 ms after the guide appears; onDestroy removes this callback
                // if the activity goes away first.
                viewPager.postDelayed(showPermissionRunnable, 800);
            }
        } else {
            launchMainActivity();
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        // Removes a still-pending permission runnable so no dialog is shown after the activity is
        // destroyed. viewPager is null when the guide was skipped.
        if (viewPager != null && showPermissionRunnable != null) {
            viewPager.removeCallbacks(showPermissionRunnable);
        }
        super.onDestroy();
    }

    private Runnable showPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            showPermissionDialog();
        }
    };

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OnboardingActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_permission, null);
        view.findViewById(R.id.btn_permission_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the permissions, then clears the flag so later guide runs skip this
                // dialog. The dialog cannot be closed by back or by touching outside it, so this
                // button is how it closes.
                checkPermisson();
                preferences.edit().putBoolean(REQUIRED_PERMISSION, false).apply();
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        permissionDialog = builder.create();
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    private static final int RC_STORAGE_LOCATION_PHONE = 124;

    /**
     * When EasyPermissions sees all three permissions granted for request code 124, it calls this
     * method again, so push registration also happens after a later grant.
     */
    @AfterPermissionGranted(RC_STORAGE_LOCATION_PHONE)
    private void checkPermisson() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have the permissions
            ((App) getApplication()).registerPush();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_location_phone),
                    RC_STORAGE_LOCATION_PHONE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns checkPermisson once everything is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KLog.d("debug", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only a permanent denial opens the prompt that points to the app settings; an
            // ordinary denial leads to nothing beyond the log line.
            new AppSettingsDialog.Builder(this).build().show();
        }

    }

    private void initViews() {
        boolean hasBottomNavigationBar = NavigationBarUtils.hasNavigationBar(this);
        OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager(), hasBottomNavigationBar);

        splashBottomLayout = (FrameLayout) findViewById(R.id.fl_splash_bottom);

        // With an on-screen navigation bar, a bottom margin of the bar's height keeps the
        // indicators and buttons above it. The same flag goes to the adapter so each page shifts
        // its own content too.
        if (hasBottomNavigationBar) {
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) splashBottomLayout.getLayoutParams();
            bottomLayoutParams.setMargins(0, 0, 0, NavigationBarUtils.getNavigationBarHeight(this));
            splashBottomLayout.setLayoutParams(bottomLayoutParams);
        }


        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        finishButton = (AppCompatButton) findViewById(R.id.buttonFinish);
        finishButton.setText(R.string.onboarding_finish_button_description_wait);
        // Stays disabled with the waiting text until InitHandlerCallback receives message 1 after
        // seeding.
        finishButton.setEnabled(false);
        nextButton = (ImageButton) findViewById(R.id.imageButtonNext);
        previousButton = (ImageButton) findViewById(R.id.imageButtonPre);

        // Three indicators, one per adapter page; updateIndicators marks the one that matches the
        // selected position.
        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.imageViewIndicator0),
                (ImageView) findViewById(R.id.imageViewIndicator1),
                (ImageView) findViewById(R.id.imageViewIndicator2),
        };
    }


    private void initPageColors() {
        // One color per page, in page order. onPageScrolled and onPageSelected index this array by
        // position, so its length must match the page count.
        pageColors = new int[]{
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.green_500),
                ContextCompat.getColor(this, R.color.light_blue_500)
        };
    }


    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.onboarding_indicator_selected : R.drawable.onboarding_indicator_unselected
            );
        }
    }

    private void createShortcuts() {
        // App shortcuts need API 25, so on older systems nothing is added.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            ShortcutInfo searchSmsDynamic = new ShortcutInfo.Builder(this, "shortcut_search_sms")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_search))
                    .setLongLabel(getString(R.string.shortcut_label_search))
                    .setShortLabel(getString(R.string.shortcut_label_search))
                    .setIntent(new Intent(this, SmsSearchActivity.class).setAction(Intent.ACTION_VIEW)
                            .addCategory("android.shortcut.conversation")).build();

            ShortcutInfo addPackageDynamic = new ShortcutInfo.Builder(this, "shortcut_add_package")
                    .setLongLabel(getString(R.string.shortcut_label_add_package))
                    .setShortLabel(getString(R.string.shortcut_label_add_package))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_add))
                    .setIntent(new Intent(this, AddPackageActivity.class).setAction(Intent.ACTION_VIEW)
                            .addCategory("android.shortcut.conversation"))
                    .build();

            ShortcutInfo sendSmsDynamic = new ShortcutInfo.Builder(this, "shortcut_send_sms")
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_sms))
                    .setLongLabel(getString(R.string.shortcut_label_send_sms))
                    .setShortLabel(getString(R.string.shortcut_label_send_sms))
                    .setIntent(new Intent(this, SmsEditActivity.class)
                            .setAction(Intent.ACTION_VIEW).addCategory("android.shortcut.conversation")).build();
            // Replaces the app's dynamic shortcuts with these three, in this order.
            shortcutManager.setDynamicShortcuts(Arrays.asList(searchSmsDynamic, addPackageDynamic, sendSmsDynamic));

        }

    }

    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Seeds company and SMS model data off the main thread. Back on the main thread, it sends
     * message 1 so the handler records completion and unlocks the finish button.
     */
    private class InitDatabaseTask extends AsyncTask<Void, Void, Void> {
        protected Void initDatabase(Void... params) {
            CompanyRepository companyRepository = CompanyRepository.getInstance(ApiClientFactory.getInstance());

            companyRepository.initCompanies();
            SmsModelRepository smsModelRepository = SmsModelRepository.getInstance();
            smsModelRepository.seedSmsModels();
            return null;
        }


        protected void updateProgress(Void... values) {

        }

        protected void notifyInitDone(Void result) {
            super.onPostExecute(result);
            handler.sendEmptyMessage(1);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread, which keeps the repository seeding calls in
            // initDatabase off the main thread.
            return initDatabase(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyInitDone(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    private class InitHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what value 1 is acted on: it records that the database was seeded and enables
            // the finish button with its normal text. Other messages are consumed with no effect.
            if (msg.what == 1) {
                preferences.edit().putBoolean("had_init_database", true).apply();
                finishButton.setText(R.string.onboarding_finish_button_description);
                finishButton.setEnabled(true);
            }
            return true;
        }
    }
}
