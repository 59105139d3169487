// Stand-in for Realm's RealmResults (io.realm), whose library is native Android code that cannot
// load on the JVM: the stored rows a query matched, in query order. The list is fixed when the
// query runs, so deleting rows while iterating it is safe.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    /**
     * Fixed when the query runs, unlike Realm's results, which are live and auto-updating.
     */
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
