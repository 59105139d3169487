/*
 * Serves package tracking data from the local Realm store and refreshes it from the KuaidiApi
 * service. loadPackages takes a snapshot of every stored package and feeds each number into
 * refreshPackage. refreshPackage queries the API, keeps only answers with more tracking entries
 * than are stored, and writes those back to Realm. Each step opens its own Realm and closes it
 * after its read or write, and detached copies carry the data between threads.
 */
package com.seltalix.kuaidilaiye.data.local;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.data.entity.Package;
import com.seltalix.kuaidilaiye.data.source.PackageDataSource;
import com.seltalix.kuaidilaiye.db.RealmFactory;
import com.seltalix.kuaidilaiye.retrofit.KuaidiApi;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import retrofit2.Retrofit;

import java.util.List;

/**
 * 管理Realm本地缓存
 */

public class RealmPackageDataSource implements PackageDataSource {
    @Nullable
    private static RealmPackageDataSource instance;

    private RealmPackageDataSource() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static RealmPackageDataSource getInstance() {
        if (instance == null) {
            instance = new RealmPackageDataSource();
        }
        return instance;
    }

    @Override
    public Observable<List<Package>> getAllPackages() {
        return null;
    }

    /**
     * 从网络更新数据，注意区别于getAllPackages
     */
    @Override
    public Observable<List<Package>> loadPackages() {
        final Realm realm = RealmFactory.createRealm();
        // copyFromRealm detaches the results, so they stay usable after the realm is closed on the
        // next line and on the io thread.
        List<Package> packageList = realm.copyFromRealm(realm.where(Package.class).findAll());
        realm.close();
        // flatMap merges the per-package refreshes, and toList emits one list once all of them
        // finish. Packages whose refresh was filtered out are missing from it, so an empty list
        // means nothing grew. An error in any refresh ends the whole stream with that error.
        return Observable
                .fromIterable(packageList)
                .subscribeOn(Schedulers.io())
                .flatMap(pk -> refreshPackage(pk.getNumber()))
                .toList()
                .toObservable();
    }

    @Override
    public Observable<Package> getPackage(@NonNull String number) {
        return null;
    }

    @Override
    public Observable<Package> refreshPackage(@NonNull final String number) {
        Realm realm = RealmFactory.createRealm();
        // The lookup runs when refreshPackage is called, not on subscription, and expects a stored
        // package with this number to exist.
        final Package pkg = realm.copyFromRealm(realm.where(Package.class).equalTo("number", number).findFirst());
        realm.close();
        Retrofit retrofit = RetrofitClient.getRetrofit();
        return retrofit
                .create(com.seltalix.kuaidilaiye.retrofit.KuaidiApi.class)
                .queryExpress(pkg.getCompany(),pkg.getNumber())
                .filter(data -> data.getData() != null
                        && (pkg.getData() == null || data.getData().size() > pkg.getData().size()))
                .subscribeOn(Schedulers.io())
                .doOnNext(data -> {
                    if (data != null && data.getData() != null) {
                        // Opened inside the callback, so the instance belongs to the io thread
                        // that does the write; a Realm instance must be used on the thread that
                        // opened it.
                        Realm updateRealm = RealmFactory.createRealm();
                        // Readable, pushable and the new state are set only when the list grew,
                        // before the data itself is replaced.
                        if (pkg.getData() == null || data.getData().size() > pkg.getData().size()) {
                            pkg.setReadable(true);
                            pkg.setPushable(true);
                            pkg.setState(data.getState());
                        }
                        pkg.setData(data.getData());
                        updateRealm.beginTransaction();
                        // pkg is an unmanaged copy, so it can be changed outside a transaction;
                        // insertOrUpdate then writes it to Realm inside this transaction.
                        updateRealm.insertOrUpdate(pkg);
                        updateRealm.commitTransaction();
                        updateRealm.close();
                    }
                });
    }

    @Override
    public Observable<List<Package>> getPackagesByCompany(@NonNull String company) {
        return null;
    }

    @Override
    public void savePackage(@NonNull Package pkg) {

    }

    @Override
    public void updatePackageState(@NonNull String number, @NonNull String state) {

    }

    @Override
    public void setPackageReadable(@NonNull String number, boolean pushable) {

    }

    @Override
    public void deletePackage(@NonNull String number) {

    }

    @Override
    public void clearPackages() {

    }

    @Override
    public boolean hasPackage(@NonNull String number) {
        return false;
    }
}
