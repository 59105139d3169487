/*
 * Hosts the customer manager screen. It puts a CustomerManagerFragment into its container layout
 * and attaches a new CustomerManagerPresenterImpl to that fragment. The fragment is saved into the
 * state bundle under its simple class name and fetched back on recreation, so the restored
 * fragment, not a fresh one, is the one that gets the presenter.
 */
package com.seltalix.kuaidilaiye.mvp.discovery.customer;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

import core.app.module.presentation.discovery.customer.CustomerManagerPresenterImpl;

public class CustomerManagerActivity extends BaseActivity {
    private CustomerManagerFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_manager);

        if (savedInstanceState != null) {
            // This looks up the instance that onSaveInstanceState stored under the same key, the
            // fragment's simple class name.
            fragment = (CustomerManagerFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, CustomerManagerFragment.class.getSimpleName());
        } else {
            fragment = CustomerManagerFragment.newInstance();
        }
        // Replace runs on both paths, so after recreation the container still holds this one
        // instance instead of stacking a second fragment on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container_customer, fragment).commit();
        // 创建 presenter 并与 fragment 关联
        new CustomerManagerPresenterImpl(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, CustomerManagerFragment.class.getSimpleName(), fragment);
    }

}
