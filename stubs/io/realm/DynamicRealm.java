// Stand-in for Realm's DynamicRealm (io.realm), whose library is native Android code that cannot
// load on the JVM: the in-memory store seen by class and field names, as a migration sees it.
package io.realm;

public class DynamicRealm {

    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
