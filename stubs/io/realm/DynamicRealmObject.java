// Stand-in for Realm's DynamicRealmObject (io.realm), whose library is native Android code that
// cannot load on the JVM: a stored row reached by field name.
package io.realm;

public class DynamicRealmObject {

    private final RealmObject row;

    DynamicRealmObject(RealmObject row) {
        this.row = row;
    }

    public void set(String fieldName, Object value) {
        Realm.Store.set(Realm.Store.field(row.getClass(), fieldName), row, value);
    }
}
