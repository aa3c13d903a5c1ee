package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's query (Realm has no build that runs on a JVM): each condition narrows the
 * rows of one class, matching the field that the query names.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final List<E> rows;

    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            if (Realm.compare(Realm.read(row, field), value) == 0)
                kept.add(row);
        }
        return new RealmQuery<>(realm, kept);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }

    /**
     * null when nothing matches.
     */
    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return findAll().sort(field, sort);
    }
}
