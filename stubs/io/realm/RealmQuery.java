// Stand-in for Realm's RealmQuery (io.realm), whose library is native Android code that cannot load
// on the JVM: filters and sorts the rows of the in-memory store. Conditions are joined by "and";
// or() joins the condition before it with the one after it, and binds tighter than "and".
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    /**
     * Every group must hold; within a group, one condition is enough.
     */
    private final List<List<FieldCondition>> groups = new ArrayList<>();
    private boolean orNext;
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * A field of another type simply never matches here, while Realm rejects a value of the wrong
     * type with IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    /**
     * '*' matches any run of characters, '?' any one character.
     */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (ch == '*' || ch == '?') {
                regex.append(Pattern.quote(literal.toString())).append(ch == '*' ? ".*" : ".");
                literal.setLength(0);
            } else {
                literal.append(ch);
            }
        }
        regex.append(Pattern.quote(literal.toString()));
        int flags = Pattern.DOTALL;
        if (casing == Case.INSENSITIVE) {
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        // Any field type is matched through its toString here; Realm allows like only on string
        // fields.
        return add(fieldName, fieldValue -> fieldValue != null
                && pattern.matcher(fieldValue.toString()).matches());
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    /**
     * Null values come first in ascending order.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.Store.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * The matching stored rows themselves.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // The result is gathered once, so later writes do not show in it, unlike Realm's results,
        // which update as the data changes.
        List<E> rows = new ArrayList<>();
        synchronized (store) {
            for (RealmObject row : store.table(clazz)) {
                if (matches(row)) {
                    rows.add((E) row);
                }
            }
            if (sortField != null) {
                Comparator<E> comparator = (x, y) -> compare(Realm.Store.get(sortField, x),
                        Realm.Store.get(sortField, y));
                Collections.sort(rows, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
            }
        }
        return new RealmResults<>(rows);
    }

    /**
     * The first matching stored row, or null.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        FieldCondition fieldCondition = new FieldCondition(Realm.Store.field(clazz, fieldName), condition);
        if (orNext && !groups.isEmpty()) {
            groups.get(groups.size() - 1).add(fieldCondition);
        } else {
            List<FieldCondition> group = new ArrayList<>();
            group.add(fieldCondition);
            groups.add(group);
        }
        orNext = false;
        return this;
    }

    private boolean matches(RealmObject row) {
        for (List<FieldCondition> group : groups) {
            boolean any = false;
            for (FieldCondition fieldCondition : group) {
                if (fieldCondition.condition.test(Realm.Store.get(fieldCondition.field, row))) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object x, Object y) {
        if (x == null) {
            return y == null ? 0 : -1;
        }
        if (y == null) {
            return 1;
        }
        return ((Comparable) x).compareTo(y);
    }

    private static final class FieldCondition {
        final Field field;
        final Predicate<Object> condition;

        FieldCondition(Field field, Predicate<Object> condition) {
            this.field = field;
            this.condition = condition;
        }
    }
}
