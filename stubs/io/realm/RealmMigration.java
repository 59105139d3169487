// Stand-in for Realm's RealmMigration (io.realm), whose library is native Android code that cannot
// load on the JVM. Called by Realm.getInstance when a store was opened before at an older schema
// version.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
