/*
 * View contract of the customer screen, typed so that setPresenter receives a
 * CustomerManagerPresenter.
 */
package core.app.module.presentation.discovery.customer;

import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface CustomerManagerView extends BaseView<CustomerManagerPresenter> {
}
