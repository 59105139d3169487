/*
 * Persists Package records in Realm, looked up by their tracking "number". Each working method
 * opens a Realm from RealmFactory and closes it before returning, and reads are detached with
 * copyFromRealm so callers can use them after close. The class covers listing newest first, single
 * lookup, saving, deleting and renaming. It also handles a keyword search across four text fields
 * and switching the readable and pushable flags on one package or clearing them on all. Callers
 * reach the single shared instance through getInstance.
 */
package com.seltalix.kuaidilaiye.data.realm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.data.source.PackageDataSource;
import com.seltalix.kuaidilaiye.db.RealmFactory;

import io.reactivex.Observable;
import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class PackageRepository implements PackageDataSource {

    @Nullable
    private static PackageRepository instance;

    private PackageRepository() {
        // Prevent from instantiation.
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static PackageRepository getInstance() {
        if (instance == null) {
            instance = new PackageRepository();
        }
        return instance;
    }

    @Override
    public Observable<List<com.seltalix.kuaidilaiye.data.entity.Package>> getPackages() {
        Realm realm = RealmFactory.createRealm();
        // Sorted by "timestamp" descending, so the newest package comes first.
        RealmResults<com.seltalix.kuaidilaiye.data.entity.Package> realmResults = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).sort("timestamp", Sort.DESCENDING).findAll();
        List<com.seltalix.kuaidilaiye.data.entity.Package> packages = realm.copyFromRealm(realmResults);
        realm.close();
        // The list is emitted as one item through Observable.just.
        return Observable.just(packages);
    }

    @Override
    public Observable<com.seltalix.kuaidilaiye.data.entity.Package> getPackage(@NonNull String number) {
        Realm realm = RealmFactory.createRealm();
        com.seltalix.kuaidilaiye.data.entity.Package aPackage = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).equalTo("number", number).findFirst();
        // An unknown number yields a new empty Package instead of an empty stream.
        aPackage = aPackage == null ? new com.seltalix.kuaidilaiye.data.entity.Package() : realm.copyFromRealm(aPackage);
        realm.close();
        return Observable.just(aPackage);
    }

    @Override
    public Observable<List<com.seltalix.kuaidilaiye.data.entity.Package>> loadPackages() {
        return null;
    }

    @Override
    public Observable<com.seltalix.kuaidilaiye.data.entity.Package> getPackageOrNull(@NonNull String number) {
        return null;
    }

    @Override
    public void savePackage(@NonNull com.seltalix.kuaidilaiye.data.entity.Package pack) {
        Realm realm = RealmFactory.createRealm();
        realm.beginTransaction();
        // insertOrUpdate writes the given object without returning a managed copy, replacing any
        // stored record with the same primary key.
        realm.insertOrUpdate(pack);
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void deletePackage(@NonNull String number) {
        Realm realm = RealmFactory.createRealm();
        com.seltalix.kuaidilaiye.data.entity.Package pack = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).equalTo("number", number).findFirst();
        if (null != pack) {
            realm.beginTransaction();
            pack.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    @Override
    public void markAllNotReadable() {
        Realm realm = RealmFactory.createRealm();
        // The packages are detached so the flags can be changed outside a transaction. Each one is
        // then written back in its own transaction.
        List<com.seltalix.kuaidilaiye.data.entity.Package> packages = realm.copyFromRealm(realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).findAll());
        for (com.seltalix.kuaidilaiye.data.entity.Package pack : packages) {
            // Both flags are cleared together for every package.
            pack.setReadable(false);
            pack.setPushable(false);
            realm.beginTransaction();
            realm.insertOrUpdate(pack);
            realm.commitTransaction();
        }
        realm.close();
    }

    @Override
    public void setPackageReadable(@NonNull String number, boolean pushable) {
        Realm realm = RealmFactory.createRealm();
        com.seltalix.kuaidilaiye.data.entity.Package pack = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).equalTo("number", number).findFirst();
        if (null != pack) {
            // The package is detached, edited, then written back by key.
            pack = realm.copyFromRealm(pack);
            realm.beginTransaction();
            // The single pushable argument sets both flags: true makes the package readable and
            // pushable, false clears both.
            pack.setReadable(pushable);
            pack.setPushable(pushable);
            realm.insertOrUpdate(pack);
            realm.commitTransaction();
        }
        realm.close();
    }

    @Override
    public boolean hasPackage(@NonNull String number) {
        Realm realm = RealmFactory.createRealm();
        RealmResults<com.seltalix.kuaidilaiye.data.entity.Package> packages = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).equalTo("number", number).findAll();
        // The result is true when at least one record has this number.
        boolean found = packages != null && !packages.isEmpty();
        realm.close();
        return found;
    }

    @Override
    public void renamePackage(@NonNull String number, @NonNull String name) {
        Realm realm = RealmFactory.createRealm();
        com.seltalix.kuaidilaiye.data.entity.Package pack = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).equalTo("number", number).findFirst();
        if (null != pack) {
            realm.beginTransaction();
            // Here the managed object itself is changed inside the transaction before
            // insertOrUpdate writes it.
            pack.setName(name);
            realm.insertOrUpdate(pack);
            realm.commitTransaction();
        }
        realm.close();
    }

    @Override
    public Observable<List<com.seltalix.kuaidilaiye.data.entity.Package>> searchPackages(@NonNull String kwd) {
        Realm realm = RealmFactory.createRealm();
        // A package matches when kwd appears anywhere in name, companyChineseName, company or
        // number, ignoring case. "*" is Realm's wildcard for any run of characters, so kwd "ab"
        // matches a name "xABy". An empty kwd turns each pattern into "**", which matches any
        // string.
        RealmResults<com.seltalix.kuaidilaiye.data.entity.Package> realmResults = realm.where(com.seltalix.kuaidilaiye.data.entity.Package.class).like("name", "*" + kwd + "*", Case.INSENSITIVE)
                .or()
                .like("companyChineseName", "*" + kwd + "*", Case.INSENSITIVE)
                .or()
                .like("company", "*" + kwd + "*", Case.INSENSITIVE)
                .or()
                .like("number", "*" + kwd + "*", Case.INSENSITIVE).findAll();
        List<com.seltalix.kuaidilaiye.data.entity.Package> packages = realm.copyFromRealm(realmResults);
        realm.close();
        // No sort is applied here, unlike getPackages, and the list is emitted as one item.
        return Observable.fromIterable(packages).toList().toObservable();
    }

}
