// Stand-in for Realm's RealmObject (io.realm), whose library is native Android code that cannot
// load on the JVM. An instance is managed while it is a row of an in-memory Realm store.
package io.realm;

public abstract class RealmObject {

    /**
     * The store holding this instance as a row, null for an unmanaged object. Transient, so Gson
     * and the stored copies leave it out.
     */
    transient Realm.Store store;

    /**
     * Removes this managed row from its store.
     */
    public final void deleteFromRealm() {
        store.delete(this);
    }
}
