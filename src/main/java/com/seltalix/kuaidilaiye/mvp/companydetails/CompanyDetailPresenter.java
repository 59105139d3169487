/*
 * Fetches one company by id from the repository on an io thread and delivers it on the main thread
 * to the view's three show methods, or calls showError on failure. The constructor registers the
 * presenter with the view. start and stop are driven by the fragment's resume and destroy, and
 * every subscription goes into one CompositeDisposable that stop clears. A null company produces
 * no view call.
 */
package com.seltalix.kuaidilaiye.mvp.companydetails;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailContract.CompanyDetailPresenterContract;
import com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailContract.CompanyDetailViewContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class CompanyDetailPresenter implements CompanyDetailPresenterContract {

    @NonNull
    private CompanyRepository repository;

    @NonNull
    private CompanyDetailViewContract view;

    @NonNull
    private CompositeDisposable disposables;

    @NonNull
    private String companyId;


    public CompanyDetailPresenter(@NonNull CompanyDetailViewContract view,
                                  @NonNull CompanyRepository repository,
                                  @NonNull String companyId) {
        this.view = view;
        this.repository = repository;
        this.companyId = companyId;
        // This call is what gives the fragment its presenter, so construction must happen before
        // the fragment resumes.
        this.view.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void start() {
        loadCompanyDetail();
    }

    @Override
    public void stop() {
        // clear disposes every subscription but leaves the container usable, so a later start can
        // add new ones.
        disposables.clear();
    }

    /**
     * 加载公司信息并显示
     */
    private void loadCompanyDetail() {
        // Each start subscribes anew, and earlier subscriptions stay in the container until stop.
        Disposable disposable = repository.getCompany(companyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Company>() {
                    @Override
                    public void onNext(Company company) {
                        handleCompany(company);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError();
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleCompany(Company company) {
                        if (company != null) {
                            view.showCompanyName(company.getName());
                            view.showPhoneNumber(company.getTel());
                            view.showWebsite(company.getWebsite());
                        }
                    }
                });
        disposables.add(disposable);
    }
}
