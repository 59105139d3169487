// Stand-in for Realm's RealmSchema (io.realm), whose library is native Android code that cannot
// load on the JVM.
package io.realm;

public class RealmSchema {

    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    /**
     * The schema of the entity class with this simple name.
     */
    public RealmObjectSchema get(String className) {
        // Never null here, even for an unknown class name, whereas Realm returns null for one.
        return new RealmObjectSchema(store, className);
    }
}
