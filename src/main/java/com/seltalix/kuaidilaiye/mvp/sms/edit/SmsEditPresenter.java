/*
 * Presenter for the SMS edit screen. It reads the latest SMS model and a draft by id from their
 * repositories on the io scheduler and passes the results to the view on the main thread. Saving
 * and deleting drafts go straight to the draft repository. Every stream subscription is collected
 * in one CompositeDisposable, and clearDisposables cancels them all.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SmsEditPresenter implements SmsEditContract.Presenter {

    @NonNull
    private final SmsEditContract.View view;
    @NonNull
    private SmsModelRepository modelRepository;
    @NonNull
    private final DraftBoxRepository draftRepository;
    @NonNull
    private final CompositeDisposable disposables;

    public SmsEditPresenter(@NonNull SmsEditContract.View view,
                            @NonNull SmsModelRepository smsModelRepository,
                            @NonNull DraftBoxRepository draftRepository) {
        this.view = view;
        this.modelRepository = smsModelRepository;
        this.draftRepository = draftRepository;
        this.disposables = new CompositeDisposable();
        // Registering with the view here means that building the presenter is all the activity
        // needs to do. The view then calls back through the reference it receives.
        view.setPresenter(this);
    }

    @Override
    public void loadDraft(String id) {
        // The repository query runs on an io thread and the result is observed on the main thread,
        // so showDraft can touch views. Errors are only printed and the view gets nothing.
        Disposable d = draftRepository.getDraftBox(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<DraftBox>() {
                    @Override
                    public void onNext(DraftBox value) {
                        deliverDraft(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // The subscription is added so clearDisposables can stop a load that is still running, for
        // example when the screen goes away.
        disposables.add(d);
    }

    private void deliverDraft(DraftBox value) {
        view.showDraft(value);
    }

    @Override
    public void deleteDraft(String id) {
        // Runs on the caller's thread with no scheduler switch, unlike the load methods.
        draftRepository.deleteDraftBox(id);
    }

    @Override
    public void loadModel() {
       // Follows the same io-then-main-thread path as loadDraft. Each emitted model is passed to
       // showModel.
       Disposable d = modelRepository.getLatestSmsModel(0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SmsModel>() {
                    @Override
                    public void onNext(SmsModel value) {
                        deliverModel(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(d);
    }

    private void deliverModel(SmsModel smsModel) {
        view.showModel(smsModel);
    }

    @Override
    public void saveDraft(DraftBox draftBox) {
        // Like deleteDraft, this runs directly on the calling thread.
        draftRepository.saveDraftBox(draftBox);
    }

    @Override
    public void clearDisposables() {
        // clear disposes every held subscription but leaves the container usable, so later loads
        // can still be added.
        disposables.clear();
    }

    /**
     * Left empty: the loads are started by explicit calls from the view, not from start.
     */
    @Override
    public void start() {

    }
}
