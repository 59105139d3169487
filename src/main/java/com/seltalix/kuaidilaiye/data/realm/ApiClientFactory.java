/*
 * Reads and seeds the courier-company table in Realm. Each call opens a Realm through
 * RealmFactory, runs its query or transaction at once and closes it. The returned Observables
 * therefore carry values already read, and subscribing later does not query again. Results are
 * copied out of Realm before closing, because managed objects are unusable once their Realm is
 * closed. initCompanies must have run before the reads find anything.
 */
package com.seltalix.kuaidilaiye.data.realm;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.db.RealmFactory;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.Sort;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Realm store of courier companies (Company), seeded from the app's assets/companies.json. Each
 * method opens its own Realm through RealmFactory. getInstance, createApiClient and create all give
 * the same single instance.
 */
public class ApiClientFactory {

    @Nullable
    private static ApiClientFactory instance;

    private ApiClientFactory() {
        // Prevent from instantiation.
    }

    public static ApiClientFactory getInstance() {
        // Built on first use; the class holds no state of its own.
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }

    public static ApiClientFactory createApiClient() {
        return getInstance();
    }

    public static ApiClientFactory create() {
        return getInstance();
    }

    /**
     * All companies sorted by alphabet, the order the list's section headers follow.
     */
    public Observable<List<Company>> getCompanies() {
        Realm realm = RealmFactory.createRealm();
        // Sorted on alphabet ascending; companies sharing the same alphabet get no order from this
        // query.
        List<Company> companies = realm.copyFromRealm(realm.where(Company.class).sort("alphabet", Sort.ASCENDING).findAll());
        realm.close();
        return Observable.just(companies);
    }

    /**
     * An unknown id ends in an error, since Observable.just rejects null.
     */
    public Observable<Company> getCompany(String id) {
        Realm realm = RealmFactory.createRealm();
        Company company = realm.where(Company.class).equalTo("id", id).findFirst();
        // findFirst gives null for an unknown id, so a copy is made only for a hit.
        Company copy = company == null ? null : realm.copyFromRealm(company);
        realm.close();
        return copy == null ? Observable.<Company>error(new NoSuchElementException(id)) : Observable.just(copy);
    }

    /**
     * Stores every company of assets/companies.json, replacing rows with the same id, so running
     * it again leaves one row per company.
     */
    public void initCompanies() {
        Company[] companies;
        try (Reader reader = new InputStreamReader(
                App.getAppContext().getAssets().open("companies.json"), StandardCharsets.UTF_8)) {
            // The file is parsed before the Realm opens, so a missing or unreadable asset throws
            // before any transaction starts.
            companies = new Gson().fromJson(reader, Company[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Realm realm = RealmFactory.createRealm();
        realm.beginTransaction();
        for (Company company : companies) {
            // Realm allows copyToRealmOrUpdate only for a class with a primary key, so Company
            // must keep one.
            realm.copyToRealmOrUpdate(company);
        }
        realm.commitTransaction();
        realm.close();
    }
}
