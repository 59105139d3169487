/*
 * Hosts the company list. It creates or restores a CompaniesFragment, places it in the container
 * layout, and connects it to a new CompaniesPresenter backed by a repository over the API client.
 * The fragment is saved through the fragment manager, so a recreated activity reuses the same
 * fragment instance.
 */
package com.seltalix.kuaidilaiye.mvp.companies;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class CompaniesActivity extends BaseActivity {
  private CompaniesFragment fragment;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container);
    // After recreation the saved fragment is looked up by its class simple name, the same key
    // onSaveInstanceState uses.
    if (savedInstanceState != null) {
      fragment = (CompaniesFragment) getSupportFragmentManager().getFragment(savedInstanceState,
          CompaniesFragment.class.getSimpleName());
    } else {
      fragment = CompaniesFragment.newInstance();
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
    // The presenter registers itself with the fragment through setPresenter in its constructor, so
    // the new object does not need to be kept here.
    new CompaniesPresenter(fragment, CompanyRepository.create(ApiClientFactory.createApiClient()));
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    getSupportFragmentManager().putFragment(outState, CompaniesFragment.class.getSimpleName(),
        fragment);
  }
}
