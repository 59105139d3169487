/*
 * Hosts the SMS search screen: it puts a SmsSearchFragment into the container layout, reusing the
 * instance saved in the state bundle after recreation, and pairs it with a new SmsSearchPresenter.
 * On back it returns the fragment's dataChanged flag to the caller under SIGN_STATE_CHANGE.
 */
package com.seltalix.kuaidilaiye.mvp.sms.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class SmsSearchActivity extends BaseActivity {
    private SmsSearchFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);

        if (savedInstanceState != null) {
            //Restore the fragment's instance
            fragment = (SmsSearchFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, SmsSearchFragment.class.getSimpleName());

        } else {
            fragment = SmsSearchFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();

        // The presenter registers itself on the fragment through setPresenter; commit() is
        // asynchronous, so this still runs before the fragment's onResume calls presenter.start().
        new SmsSearchPresenter(fragment);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back; changing one without the other loses the
        // saved fragment.
        getSupportFragmentManager().putFragment(outState, SmsSearchFragment.class.getSimpleName(), fragment);
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("SIGN_STATE_CHANGE", fragment.dataChanged);

        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }
}
