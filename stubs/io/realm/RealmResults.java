// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query matched, in store order.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    /**
     * A fixed snapshot here, unlike Realm's auto-updating results.
     */
    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }
}
