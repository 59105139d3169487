/*
 * Registers itself with the personal view when constructed. start has no work, and stop clears a
 * CompositeDisposable that this class never adds to, so the fragment's lifecycle calls change
 * nothing here.
 */
package com.seltalix.kuaidilaiye.mvp.personal;

import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

public class PersonalPresenterImpl implements PersonalContract.PersonalPresenter {

    @NonNull
    private final PersonalContract.PersonalView view;

    @NonNull
    private final CompositeDisposable disposables;

    public PersonalPresenterImpl(@NonNull PersonalContract.PersonalView view) {
        this.view = view;
        this.view.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {

    }

    @Override public void stop() {
        disposables.clear();
    }
}
