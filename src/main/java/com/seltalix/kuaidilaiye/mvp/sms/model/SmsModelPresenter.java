/*
 * Connects the template screen to its data source. The constructor hands itself to the view
 * through setPresenter, so building a presenter is what gives the fragment its presenter.
 * loadModels reads the templates for a type on the io scheduler and delivers them to showModels on
 * the main thread. Restore and delete are passed straight to the data source on the caller's
 * thread, with no subscription kept. Pending loads are held in one CompositeDisposable, which each
 * load and unsubscribe clear.
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.source.SmsModelDataSource;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SmsModelPresenter implements SmsModelContract.ModelPresenter {
    @NonNull
    private final SmsModelContract.SmsModelView view;
    @NonNull
    private SmsModelDataSource dataSource;
    @NonNull
    private final CompositeDisposable disposables;

    public SmsModelPresenter(@NonNull SmsModelContract.SmsModelView view,  @NonNull SmsModelDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        disposables = new CompositeDisposable();
        // Called last, after the fields are set, so the view receives a presenter that is ready to
        // use.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * clear disposes pending loads but leaves the container usable, so later loadModels calls
     * still work.
     */
    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public void loadModels(int type) {
        // Each call drops the loads still pending, so only the latest type reaches showModels.
        disposables.clear();
        // The type is passed through unchanged; the fragment uses tab positions 0 and 1.
        Disposable disposableObserver = dataSource.getSmsModels(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<SmsModel>>() {
                    @Override
                    public void onNext(List<SmsModel> models) {
                        deliverModels(models);
                    }

                    // A failed load only prints the stack trace; the view keeps what it showed
                    // before.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposableObserver);
    }

    @Override
    public void restoreModel(SmsModel model) {
        dataSource.saveSmsModel(model);
    }

    @Override
    public void deleteModel(String modelId) {
        dataSource.deleteSmsModel(modelId);
    }

    private void deliverModels(List<SmsModel> models) {
        view.showModels(models);
    }
}
