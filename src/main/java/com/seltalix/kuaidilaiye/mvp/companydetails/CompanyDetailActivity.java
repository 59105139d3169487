/*
 * Hosts the company detail screen: it inflates a plain container layout, then restores or creates
 * the detail fragment and adds it under the view_pager id if it is not yet added. It then wires a
 * new presenter to that fragment, using the repository and the company id from the launching
 * intent's "COMPANY_ID" extra. The fragment is saved in the instance state under the same
 * "CompanyDetailFragment" key that serves as its tag, so a recreated activity reuses it.
 */
package com.seltalix.kuaidilaiye.mvp.companydetails;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class CompanyDetailActivity extends BaseActivity {

    private CompanyDetailFragment companyDetailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState != null) {
            companyDetailFragment = (CompanyDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState, "CompanyDetailFragment");
        } else {
            companyDetailFragment = CompanyDetailFragment.newInstance();
        }

        // A restored fragment is usually already attached, and this guard keeps it from being
        // added a second time.
        if (!companyDetailFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_pager, companyDetailFragment, "CompanyDetailFragment")
                    .commit();
        }
        //presenter
        new CompanyDetailPresenter(companyDetailFragment,
                CompanyRepository.getInstance(ApiClientFactory.create()),
                getIntent().getStringExtra("COMPANY_ID"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (companyDetailFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "CompanyDetailFragment", companyDetailFragment);
        }
    }
}
