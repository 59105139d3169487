/*
 * Loads packages from PackageRepository on an IO thread, keeps those that match the current
 * filter, and hands the list to the view on the main thread. Every subscription goes into one
 * CompositeDisposable. loadPackages clears it before subscribing, so a reload cancels any list,
 * selection or detail request still in flight. Sync, cache clearing, updates and deletion each
 * touch the repository and then call loadPackages, so the view ends with a freshly filtered list.
 * selectPackage reruns the same filtered query so that its index refers to the rows the view is
 * showing.
 */
package com.seltalix.kuaidilaiye.mvp.packages;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.data.entity.Package;
import com.seltalix.kuaidilaiye.data.repository.PackageRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PackageListPresenterImpl implements PackagesContract.PackageListPresenter {

    @NonNull
    private final PackagesContract.PackageListView view;
    @NonNull
    private final PackageRepository repository;
    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private PackageFilterType filterType = PackageFilterType.ALL_PACKAGES;
    @Nullable
    private Package selectedPackage;

    public PackageListPresenterImpl(@NonNull PackagesContract.PackageListView view,
                                    @NonNull PackageRepository packageRepository) {
        this.view = view;
        this.repository = packageRepository;
        this.disposables = new CompositeDisposable();

        // Registers this presenter with the view.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        loadPackages();
    }

    @Override
    public void stop() {
        // clear disposes pending requests but leaves the composite usable, so start can subscribe
        // again after stop.
        disposables.clear();
    }

    public void loadPackages() {
        // Cancels every earlier request, including a pending selectPackage or loadPackageDetail,
        // so only this load can update the view afterwards.
        disposables.clear();

        DisposableObserver<List<Package>> disposable = repository.getPackages()
                .flatMap(new Function<List<Package>, ObservableSource<Package>>() {
                    @Override
                    public ObservableSource<Package> apply(final List<Package> packages) throws Exception {
                        return Observable.fromIterable(packages);
                    }
                })
                .filter(new Predicate<Package>() {
                    @Override
                    public boolean test(final Package aPackage) throws Exception {
                        // The state string must parse as an integer; a non-numeric value throws,
                        // which ends the stream in onError and shows the load error.
                        final int state = Integer.parseInt(aPackage.getState());

                        // Example: states "1", "3", "2" give [1, 2] for ON_THE_WAY_PACKAGES, [3]
                        // for DELIVERED_PACKAGES and all three for ALL_PACKAGES.
                        switch (filterType) {
                            case ON_THE_WAY_PACKAGES:
                                // 返回非签收状态
                                return state != 3;

                            case DELIVERED_PACKAGES:
                                // 返回签收状态
                                return state == 3;

                            case ALL_PACKAGES:
                            default:
                                break;
                        }

                        return true;
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Package>>() {
                    @Override
                    public void onNext(List<Package> packages) {
                        showPackages(packages);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing in this method switches the loading indicator on; onError and
                        // onComplete only turn it off.
                        view.showLoadError(true);
                        view.setLoadingIndicator(false);
                    }

                    @Override
                    public void onComplete() {
                        view.setLoadingIndicator(false);
                    }

                    private void showPackages(List<Package> packages) {
                        view.showPackages(packages);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void syncPackages() {
        DisposableObserver<List<Package>> disposable = repository.refreshPackages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<List<Package>>() {
                    @Override
                    public void onNext(List<Package> packages) {
                        onSyncResult(packages);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.setLoadingIndicator(false);
                        view.showSyncError();
                    }

                    @Override
                    public void onComplete() {
                        view.setLoadingIndicator(false);
                        // Reloading after the refresh shows the new data through the current
                        // filter; the clear inside loadPackages also drops this finished observer.
                        loadPackages();
                    }

                    private void onSyncResult(List<Package> packages) {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void clearCache() {
        repository.clearCache();
        loadPackages();
    }

    @Override
    public void updatePackage(@NonNull String packageId, boolean pay) {
        repository.updatePackage(packageId, pay);
        loadPackages();
    }

    @Override
    public void selectPackage(final int index) {
        // A negative index returns before any query is made.
        if (index < 0) {
            return;
        }

        DisposableObserver<List<Package>> disposable = repository.getPackages()
                .flatMap(new Function<List<Package>, ObservableSource<Package>>() {
                    @Override
                    public ObservableSource<Package> apply(final List<Package> packages) throws Exception {
                        return Observable.fromIterable(packages);
                    }
                })
                .filter(new Predicate<Package>() {
                    @Override
                    public boolean test(final Package aPackage) throws Exception {
                        final int state = Integer.parseInt(aPackage.getState());

                        switch (filterType) {
                            case ON_THE_WAY_PACKAGES:
                                return state != 3;

                            case DELIVERED_PACKAGES:
                                return state == 3;

                            case ALL_PACKAGES:
                            default:
                                break;
                        }

                        return true;
                    }
                })
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Package>>() {
                    @Override
                    public void onNext(List<Package> packages) {
                        // index counts positions in the filtered list, not in the full repository
                        // list, and must be smaller than its size.
                        pickPackage(packages);
                    }

                    // An error ends the selection without changing the view or selectedPackage.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void pickPackage(List<Package> packages) {
                        selectedPackage = packages.get(index);
                        view.showPackages(packages);
                        view.showPackageName(selectedPackage.getName());
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadPackageDetail(@NonNull String packageId) {
        // Each package emitted for the id is passed to the view; errors end the request without
        // feedback.
        DisposableObserver<Package> disposable = repository.getPackage(packageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Package>() {
                    @Override
                    public void onNext(Package aPackage) {
                        showPackage(aPackage);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void showPackage(Package aPackage) {
                        view.showPackage(aPackage);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void deleteSelectedPackage() {
        // Only a package stored by selectPackage is passed to the repository; the list reloads
        // whether or not one was stored.
        if (selectedPackage != null) {
            repository.savePackage(selectedPackage);
        }
        loadPackages();
    }
}
