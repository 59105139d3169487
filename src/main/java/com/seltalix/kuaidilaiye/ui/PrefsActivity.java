/*
 * Hosts one of three screens chosen by the integer extra "EXTRA_FLAG": 0 shows settings, 1 shows
 * about, 2 shows licenses, and any other value throws. The chosen fragment replaces the content of
 * the view_pager container after the toolbar is set up with an up arrow. AboutFragment casts its
 * host to this class to reach the share action inherited from BaseShareActivity.
 */
package com.seltalix.kuaidilaiye.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseShareActivity;

/**
 * 设置页面Activity
 */
public class PrefsActivity extends BaseShareActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prefs);

        // 初始化Toolbar
        setupToolbar();

        Intent intent = getIntent();

        Fragment fragment;
        // getIntExtra falls back to 0, so a launch without the extra opens settings.
        if (intent.getIntExtra("EXTRA_FLAG", 0) == 0) {
            setTitle(R.string.nav_settings);
            fragment = new SettingsFragment();
        } else if (intent.getIntExtra("EXTRA_FLAG", 0) == 1) {
            setTitle(R.string.nav_about);
            fragment = new AboutFragment();
        } else if (intent.getIntExtra("EXTRA_FLAG", 0) == 2) {
            setTitle(R.string.licenses);
            fragment = new LicensesFragment();
        } else {
            throw new RuntimeException("Please set flag when launching PrefsActivity.");
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.view_pager, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button; every item is reported as handled, including
        // items other than home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was installed as the action bar on the line above, so getSupportActionBar
        // has an action bar to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
