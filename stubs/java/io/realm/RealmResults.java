package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm's query results (Realm has no build that runs on a JVM): a list of the live
 * objects that a query matched.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing matched.
     */
    public E first() {
        if (rows.isEmpty())
            throw new IndexOutOfBoundsException("No results were found.");
        return rows.get(0);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sort) {
        Comparator<E> order = (a, b) -> Realm.compare(Realm.read(a, field), Realm.read(b, field));
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(sort == Sort.ASCENDING ? order : order.reversed());
        return new RealmResults<>(realm, sorted);
    }

    public boolean deleteAllFromRealm() {
        realm.remove(rows);
        boolean any = !rows.isEmpty();
        rows.clear();
        return any;
    }
}
