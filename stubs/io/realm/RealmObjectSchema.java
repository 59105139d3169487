// Stand-in for Realm's RealmObjectSchema (io.realm), whose library is native Android code that
// cannot load on the JVM. The in-memory rows are instances of the entity classes, so their columns
// are the classes' own fields.
package io.realm;

public class RealmObjectSchema {

    private final Realm.Store store;
    private final String className;

    RealmObjectSchema(Realm.Store store, String className) {
        this.store = store;
        this.className = className;
    }

    /**
     * The column already exists as the entity class's own field, so there is nothing to add.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }

    /**
     * Applies the function to every stored row of this class.
     */
    public RealmObjectSchema transform(Function function) {
        for (RealmObject row : store.rows(className)) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
