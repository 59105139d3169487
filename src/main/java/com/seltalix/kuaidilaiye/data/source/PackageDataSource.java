/*
 * Contract for stored packages, where every single-record method takes the tracking number as the
 * key. Reads come back as Observables, except hasPackage, which answers at once; writes return
 * nothing. setPackageReadable takes its flag as pushable, and markAllNotReadable acts on every
 * package at once.
 */
package com.seltalix.kuaidilaiye.data.source;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.entity.Package;

import io.reactivex.Observable;

import java.util.List;

/**
 * Store of Package records keyed by tracking number, implemented by data.realm.PackageRepository.
 */
public interface PackageDataSource {

    Observable<List<Package>> getPackages();

    Observable<Package> getPackage(@NonNull String number);

    Observable<List<Package>> loadPackages();

    Observable<Package> getPackageOrNull(@NonNull String number);

    void savePackage(@NonNull Package pack);

    void deletePackage(@NonNull String number);

    void markAllNotReadable();

    void setPackageReadable(@NonNull String number, boolean pushable);

    boolean hasPackage(@NonNull String number);

    void renamePackage(@NonNull String number, @NonNull String name);

    Observable<List<Package>> searchPackages(@NonNull String kwd);
}
