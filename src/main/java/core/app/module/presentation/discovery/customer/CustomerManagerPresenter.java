package core.app.module.presentation.discovery.customer;

import com.seltalix.kuaidilaiye.mvp.BasePresenter;

/**
 * Presenter of the customer screen; the screen calls subscribe and unsubscribe with its lifecycle.
 */
public interface CustomerManagerPresenter extends BasePresenter {
}
