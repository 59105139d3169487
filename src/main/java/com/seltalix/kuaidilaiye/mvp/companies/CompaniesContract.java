/*
 * Links the companies view to its presenter. The view takes a list of companies to display, and
 * the presenter adds nothing beyond the BasePresenter lifecycle.
 */
package com.seltalix.kuaidilaiye.mvp.companies;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

public interface CompaniesContract {

  interface View extends BaseView<Presenter> {
    void showCompanies(List<Company> companies);
  }

  interface Presenter extends BasePresenter {

  }
}
