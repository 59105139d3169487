// Stand-in for Realm's RealmSchema (io.realm), whose library is native Android code that cannot
// load on the JVM. a(className) is get().
package io.realm;

public class RealmSchema {

    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    /**
     * get: the schema of the entity class with this simple name.
     */
    public RealmObjectSchema a(String className) {
        return new RealmObjectSchema(store, className);
    }
}
