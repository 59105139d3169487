/*
 * Shows the preference screen inflated from R.xml.settings_prefs; PreferenceFragmentCompat stores
 * each changed value itself, so no code here saves anything.
 */
package com.seltalix.kuaidilaiye.ui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.seltalix.kuaidilaiye.R;

/**
 * 设置界面：偏好直接写入默认 SharedPreferences，下一个界面打开时读取
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_prefs);
    }
}
