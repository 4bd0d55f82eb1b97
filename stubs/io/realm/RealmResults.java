// Stand-in for Realm's results (see Realm.java): the rows of a query in the store's order, found
// again after each commit.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Unlike Realm's results, these have no sort, where or deleteAllFromRealm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private int version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        if (rows == null || version != query.version()) {
            version = query.version();
            rows = query.rows();
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }
}
