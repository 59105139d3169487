/*
 * Builds the about screen from a preference resource and wires each entry to an action: checking
 * for upgrades, opening this app's store page, sharing through the hosting PrefsActivity,
 * composing feedback mail, and copying the official account id. A tap on the contact entry waits
 * 200 ms before copying, and a second tap inside that window reveals the hidden test-server group
 * instead. The flag "test_mode_visible" in the default SharedPreferences controls that group's
 * visibility. Flipping the test switch points ApiConfig at the chosen server and resets
 * RetrofitClient, and on destroy the flag is set back to match the "test_mode" switch.
 */
package com.seltalix.kuaidilaiye.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.retrofit.ApiConfig;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.tencent.bugly.beta.Beta;

/**
 * 关于界面
 */
public class AboutFragment extends PreferenceFragmentCompat {

    /**
     * True while no single tap is pending; the first tap clears it, and either a second tap or the
     * delayed task sets it back.
     */
    private boolean copyReady = true;

    /**
     * Runs 200 ms after a first tap and copies only if no second tap has restored copyReady in
     * between, so a double tap never copies.
     */
    private Runnable copyResetTask = new Runnable() {
        @Override
        public void run() {
            if (!copyReady) {
                copyReady = true;
                onCopyDelayElapsed();
            }
        }
    };

    private Preference versionPref;  // 版本号
    private Preference ratePref;  // 评分
    private Preference testModePref;  // 是否使用测试服务器
    private PreferenceGroup testGroup;  // testGroup group
    private PreferenceGroup testGroupLine;  // testGroup Line
    private Preference contactPref;  // 复制公众号
    private Preference sendAdvicesPref;
    private Preference sharePref;

    private SharedPreferences prefs;
    /**
     * Bound to the main looper so the delayed copy task runs on the UI thread, where it can touch
     * the clipboard and show a Snackbar.
     */
    private Handler handler;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated and prefs obtained before bindPreferences runs, because
        // that method looks entries up by key and reads the visibility flag.
        addPreferencesFromResource(R.xml.about_prefs);

        // 获取 SharedPreferences 实例
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // 创建 Handler
        handler = new Handler(Looper.getMainLooper());

        // 初始化控件
        bindPreferences();

        // 设置版本号
        versionPref.setSummary("1.2.1");

        // 监听版本检查
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks the Bugly upgrade module to check for a newer version when the version
                // entry is tapped.
                Beta.checkUpgrade(true, false);
                return true;
            }
        });

        // 监听评分
        ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    showToast("本机未安装相关应用市场");
                }
                return true;
            }
        });

        // 监听分享
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((PrefsActivity) getActivity()).share();
                return true;
            }
        });
        //发送意见
        sendAdvicesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The recipient URI and the subject both come from string resources; without a
                    // mail app, the catch below shows a toast.
                    Uri uri = Uri.parse(getString(R.string.mail_account));
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_topic));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("本机未安装相关邮件应用");
                }
                return true;
            }
        });

        // 监听测试模式开关
        testModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the new switch value as the visibility flag, then switches the API server
                // and resets the Retrofit client so later requests use it; returning true lets the
                // switch keep its new value.
                prefs.edit().putBoolean("test_mode_visible", (Boolean) newValue).apply();
                Snackbar.make(getView(), R.string.test_mode_msg, Snackbar.LENGTH_SHORT).show();
                ApiConfig.useTestServer((Boolean) newValue);
                RetrofitClient.reset();
                return true;
            }
        });

        // 单击延迟复制微信公众号，200ms 内双击则显示测试模式
        contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Trace: the first tap sets copyReady to false and schedules the task; a second
                // tap within 200 ms sets it back to true and enables test mode, so when the task
                // fires it sees true and copies nothing.
                if (copyReady) {
                    copyReady = false;
                    handler.postDelayed(copyResetTask, 200);
                } else {
                    copyReady = true;
                    enableTestMode();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The visibility flag is reset to the stored switch value, so the test group is shown on
        // the next visit only if test mode is on.
        prefs.edit()
                .putBoolean("test_mode_visible", prefs.getBoolean("test_mode", false))
                .apply();
        // The pending reset task is removed before the handler is dropped, so no copy fires after
        // the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(copyResetTask);
        }

        handler = null;
        copyResetTask = null;
    }

    private void onCopyDelayElapsed() {
        copyWechatNumber();
    }

    private void enableTestMode() {
        // Forces the flag on and then reapplies it, showing the test group, its divider line and
        // the switch together.
        prefs.edit().putBoolean("test_mode_visible", true).apply();
        setTestGroupVisible(prefs.getBoolean("test_mode_visible", false));
    }

    private void copyWechatNumber() {
        String copyStr = getString(R.string.company_wx);
        // Keeps only the text after the first full-width colon; for "label：abc" this yields "abc",
        // and with no colon indexOf returns -1, so the whole string is copied.
        copyStr = copyStr.substring(copyStr.indexOf("：") + 1);

        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // 创建一个剪贴数据集，包含一个普通文本数据条目
        ClipData clipData = ClipData.newPlainText("text", copyStr);

        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData);

        Snackbar.make(getView(), R.string.wx_copied, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removes the list dividers and their spacing between preference rows.
        this.setDivider(null);
        this.setDividerHeight(0);
    }

    private void bindPreferences() {
        versionPref = findPreference("version");
        ratePref = findPreference("rate");
        contactPref = findPreference("contact_us");
        testModePref = findPreference("test_mode");
        testGroup = (PreferenceGroup) findPreference("test_group");
        testGroupLine = (PreferenceGroup) findPreference("test_group_line");
        // This call must follow the lookups of testGroup, testGroupLine and testModePref, because
        // setTestGroupVisible calls each of them.
        setTestGroupVisible(prefs.getBoolean("test_mode_visible", false));
        sendAdvicesPref = findPreference("send_advices");
        sharePref = findPreference("share");
    }

    private void setTestGroupVisible(boolean visible) {
        testGroupLine.setVisible(visible);
        testGroup.setVisible(visible);
        testModePref.setVisible(visible);
    }

    private void showToast(String msg) {
        // A null or empty message falls back to the generic something_wrong string.
        Toast.makeText(getContext(), (TextUtils.isEmpty(msg)) ? getResources().getString(R.string.something_wrong) : msg, Toast.LENGTH_SHORT).show();
    }
}
