// Stand-in for Realm's query (see Realm.java): conditions on the numeric fields of the rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Only long comparisons exist here, and they are always ANDed; Realm's query also takes strings
 * and other types and offers or().
 */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(long value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        return add(fieldName, v -> v == value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v >= value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v <= value);
    }

    /** The largest value of the field among the matching rows, or null when none match. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Long max = null;
        for (E row : rows()) {
            // Each value is cut to long, so a float or double field gives a Long here, where Realm
            // gives a Double.
            long v = ((Number) Realm.get(field, row)).longValue();
            if (max == null || v > max)
                max = v;
        }
        return max;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    int version() {
        return realm.version();
    }

    /** The matching rows, in the store's order. */
    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> result = new ArrayList<>();
        for (RealmObject row : realm.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < conditions.size() && match; i++)
                match = conditions.get(i).test(((Number) Realm.get(fields.get(i), row)).longValue());
            if (match)
                result.add((E) row);
        }
        return result;
    }
}
