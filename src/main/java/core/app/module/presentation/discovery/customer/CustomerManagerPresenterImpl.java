/*
 * Ties itself to its view in the constructor through setPresenter, so the view holds its presenter
 * as soon as the constructor returns. The view is kept as a final, non-null reference for the
 * presenter's lifetime.
 */
package core.app.module.presentation.discovery.customer;

import android.support.annotation.NonNull;

/**
 * Links itself to the customer screen; the screen has nothing to load yet, so subscribe and
 * unsubscribe keep their empty defaults.
 */
public class CustomerManagerPresenterImpl implements CustomerManagerPresenter {

    @NonNull
    private final CustomerManagerView view;

    public CustomerManagerPresenterImpl(@NonNull CustomerManagerView view) {
        this.view = view;
        this.view.setPresenter(this);
    }
}
