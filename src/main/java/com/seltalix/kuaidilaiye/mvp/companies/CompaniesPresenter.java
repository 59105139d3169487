/*
 * Loads companies from the repository and passes them to the view. start() subscribes on the io
 * scheduler and delivers results on the Android main thread, and stop() clears every subscription
 * held in the composite. Each emitted list goes straight to view.showCompanies.
 */
package com.seltalix.kuaidilaiye.mvp.companies;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CompaniesPresenter implements CompaniesContract.Presenter {
  @NonNull
  private CompaniesContract.View view;
  @NonNull
  private CompanyRepository repository;
  /**
   * Holds the load subscriptions. clear() in stop() disposes them but leaves the composite usable
   * for a later start().
   */
  @NonNull
  private CompositeDisposable disposables;

  public CompaniesPresenter(@NonNull CompaniesContract.View view,
      @NonNull CompanyRepository repository) {
    this.view = view;
    this.repository = repository;
    this.disposables = new CompositeDisposable();
    // Registers with the view as the last constructor step, after the fields are set.
    view.setPresenter(this);
  }

  @Override public void start() {
    loadCompanies();
  }

  @Override public void stop() {
    disposables.clear();
  }

  private void loadCompanies() {
    Disposable disposable = repository.getCompanies()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableObserver<List<Company>>() {
          @Override public void onNext(List<Company> companies) {
            showCompanies(companies);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
    // Tracked so that stop() can cancel a load still in progress, which also stops delivery to the
    // view.
    disposables.add(disposable);
  }

  private void showCompanies(List<Company> companies) {
    view.showCompanies(companies);
  }
}
