/*
 * Hosts SmsModelFragment in the container layout and attaches a SmsModelPresenter that joins it to
 * the repository singleton. The fragment instance survives recreation through the saved state
 * bundle.
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class SmsModelActivity extends BaseActivity {
    private SmsModelFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        // Restores the instance that onSaveInstanceState stored under the class's simple name.
        if (savedInstanceState != null) {
            //Restore the fragment's instance
            fragment = (SmsModelFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, SmsModelFragment.class.getSimpleName());
        } else {
            fragment = SmsModelFragment.newInstance();
        }

        // The fragment goes into the view_pager container, replacing whatever that container
        // already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager,
                fragment).commit();

        // The presenter is not kept here; a new one is built on every onCreate, restored or not.
        new SmsModelPresenter(fragment, SmsModelRepository.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        getSupportFragmentManager().putFragment(outState, SmsModelFragment.class.getSimpleName(), fragment);
    }
}
