/*
 * Thin facade over ApiClientFactory: every read and the seeding call pass straight through with no
 * caching here, so results and their timing are the store's. The store passed on the first call is
 * kept, and any store passed later is ignored.
 */
package com.seltalix.kuaidilaiye.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;

import io.reactivex.Observable;

import java.util.List;

/**
 * The courier companies the screens read, kept in the company store it is given. getInstance and
 * create give the same single instance, built on the first call.
 */
public class CompanyRepository {

    @Nullable
    private static CompanyRepository instance;

    @NonNull
    private final ApiClientFactory companyStore;

    private CompanyRepository(@NonNull ApiClientFactory companyStore) {
        this.companyStore = companyStore;
    }

    public static CompanyRepository getInstance(@NonNull ApiClientFactory companyStore) {
        if (instance == null) {
            instance = new CompanyRepository(companyStore);
        }
        return instance;
    }

    public static CompanyRepository create(@NonNull ApiClientFactory companyStore) {
        return getInstance(companyStore);
    }

    public Observable<List<Company>> getCompanies() {
        return companyStore.getCompanies();
    }

    /**
     * An unknown id reaches the subscriber as a NoSuchElementException error from the store, not
     * as null.
     */
    public Observable<Company> getCompany(@NonNull String id) {
        return companyStore.getCompany(id);
    }

    /**
     * Seeds the store from the app's companies file.
     */
    public void initCompanies() {
        // Runs synchronously on the caller's thread, including the asset read and the Realm
        // transaction.
        companyStore.initCompanies();
    }
}
