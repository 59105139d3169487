/*
 * Hosts the personal-information screen. It fills the container layout with a
 * PersonalInfoFragment, reusing the instance saved in the state bundle after recreation, and wires
 * a new PersonalInfoPresenterImpl to that fragment every time onCreate runs.
 */
package com.seltalix.kuaidilaiye.mvp.personal.info;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

/**
 * 个人信息
 */

public class PersonalInfoActivity extends BaseActivity {
    private PersonalInfoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState != null) {
            // After recreation, the fragment manager returns the instance stored under the same
            // key that onSaveInstanceState uses, so no second fragment is created.
            fragment = (PersonalInfoFragment) getSupportFragmentManager().getFragment(savedInstanceState, "PersonalInfoFragment");
        } else {
            fragment = PersonalInfoFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        // The presenter is not kept across recreation; its constructor attaches it through
        // setPresenter, so the object needs no field here.
        new PersonalInfoPresenterImpl(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the latest fragment refrence
        getSupportFragmentManager().putFragment(outState, "PersonalInfoFragment", fragment);
    }
}
