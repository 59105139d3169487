// Stand-in for Realm (io.realm.Realm), whose library is native Android code that cannot load on
// the JVM: an in-memory store that lives as long as the process, one per configuration file name,
// so every Realm.getInstance with the same name sees the same rows.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The rows live in memory, so there is no files directory to take from the context.
     */
    public static void init(Context context) {
    }

    /**
     * Opens the store named by the configuration, creating it empty on first use. A store opened
     * before at an older schema version is migrated first.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.name);
            if (store == null) {
                store = new Store(configuration.schemaVersion);
                STORES.put(configuration.name, store);
            }
        }
        // A configured version older than the store's is accepted here, and a newer one with no
        // migration only raises the store's version; Realm throws in both cases.
        synchronized (store) {
            if (store.schemaVersion < configuration.schemaVersion) {
                if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(store), store.schemaVersion,
                            configuration.schemaVersion);
                }
                store.schemaVersion = configuration.schemaVersion;
            }
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Detached deep copies, in the order given.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        // Unmanaged objects are copied here too, whereas Realm throws IllegalArgumentException for
        // them.
        List<E> copies = new ArrayList<>();
        synchronized (store) {
            for (E realmObject : realmObjects) {
                copies.add(Store.copyObject(realmObject));
            }
        }
        return copies;
    }

    /**
     * A detached deep copy.
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        synchronized (store) {
            return Store.copyObject(realmObject);
        }
    }

    /**
     * Keys are field names. A row with the same primary key gets the fields present in the JSON;
     * otherwise a new row is made from the no-arg constructor.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        // A class without @PrimaryKey always gets a new row here; Realm rejects such a class in
        // this method with IllegalArgumentException.
        return store.upsertJson(clazz, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Writes go straight into the store, so nothing is held back until commit.
     */
    public void beginTransaction() {
    }

    /**
     * Writes need no open transaction here, while Realm throws IllegalStateException for a write
     * outside a transaction or for a commit without a begin.
     */
    public void commitTransaction() {
    }

    public void insertOrUpdate(RealmObject object) {
        store.upsert(object);
    }

    /**
     * Returns the stored row.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // With no @PrimaryKey every call adds a new row here; Realm refuses such classes in
        // copyToRealmOrUpdate.
        return store.upsert(object);
    }

    /**
     * The store outlives every instance, so there is nothing to release.
     */
    public void close() {
    }

    /**
     * The rows of one configuration, a table per class in insertion order. Stored rows are
     * instances of the entity classes themselves, marked as managed by this store; only the
     * fields Realm persists (not static, transient or @Ignore) are copied in and out.
     */
    static final class Store {

        private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
        private static final Gson GSON = new Gson();

        long schemaVersion;
        private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        synchronized List<RealmObject> rows(String className) {
            List<RealmObject> rows = new ArrayList<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                if (entry.getKey().getSimpleName().equals(className)) {
                    rows.addAll(entry.getValue());
                }
            }
            return rows;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E upsert(E object) {
            if (object.store == this) {
                return object;
            }
            E row = (E) existingRow(object.getClass(), primaryKeyValue(object));
            if (row == null) {
                row = (E) newInstance(object.getClass());
                addRow(row);
            }
            // Linked objects become unmanaged copies inside this row rather than rows of their own
            // tables, so queries on their class do not find them, unlike Realm.
            copyFields(object, row);
            return row;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E upsertJson(Class<E> clazz, JsonObject json) {
            Field key = primaryKey(clazz);
            E row = null;
            if (key != null && json.has(key.getName())) {
                row = (E) existingRow(clazz, GSON.fromJson(json.get(key.getName()), key.getGenericType()));
            }
            if (row == null) {
                row = newInstance(clazz);
                addRow(row);
            }
            for (Field field : fields(clazz)) {
                if (json.has(field.getName())) {
                    set(field, row, GSON.fromJson(json.get(field.getName()), field.getGenericType()));
                }
            }
            return row;
        }

        synchronized void delete(RealmObject object) {
            Iterator<RealmObject> rows = table(object.getClass()).iterator();
            while (rows.hasNext()) {
                if (rows.next() == object) {
                    rows.remove();
                }
            }
            object.store = null;
        }

        private void addRow(RealmObject row) {
            row.store = this;
            table(row.getClass()).add(row);
        }

        /**
         * The row with this primary key value, or null when the class has no @PrimaryKey or no
         * row holds the value.
         */
        private RealmObject existingRow(Class<?> clazz, Object keyValue) {
            Field key = primaryKey(clazz);
            if (key == null) {
                return null;
            }
            for (RealmObject row : table(clazz)) {
                if (Objects.equals(get(key, row), keyValue)) {
                    return row;
                }
            }
            return null;
        }

        private static Object primaryKeyValue(RealmObject object) {
            Field key = primaryKey(object.getClass());
            return key == null ? null : get(key, object);
        }

        private static Field primaryKey(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        /**
         * The persisted fields of an entity class and its superclasses below RealmObject.
         */
        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class;
                     c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                                || field.isAnnotationPresent(Ignore.class)) {
                            continue;
                        }
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }

        static Field field(Class<?> clazz, String fieldName) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(fieldName)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in "
                    + clazz.getSimpleName());
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        static <E extends RealmObject> E copyObject(E from) {
            E to = (E) newInstance(from.getClass());
            copyFields(from, to);
            return to;
        }

        private static void copyFields(Object from, Object to) {
            for (Field field : fields(from.getClass())) {
                set(field, to, copyValue(get(field, from)));
            }
        }

        /**
         * Objects and lists of objects are copied in depth, so no copy shares them with a row.
         */
        private static Object copyValue(Object value) {
            if (value instanceof RealmObject) {
                return copyObject((RealmObject) value);
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(copyValue(element));
                }
                return list;
            }
            return value;
        }

        private static <E> E newInstance(Class<E> clazz) {
            try {
                Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
