/*
 * Opens a Realm on the file kuaidilaiye.realm at schema version 4, upgrading older files through
 * the shared DataMigration steps.
 */
package com.seltalix.kuaidilaiye.db;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Info: realmFactory
 */
public class RealmFactory {

    public static Realm createRealm() {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .name("kuaidilaiye.realm")
                .schemaVersion(4L);
        builder.migration(DataMigration.getInstance());
        return Realm.getInstance(builder.build());
    }
}
