// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions on one class of a store; an object matches when every condition holds.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<List<Object>> accepted = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    /**
     * Matches objects whose field equals one of the values; no values match nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return condition(fieldName, (Object[]) values);
    }

    /**
     * Here a value of the wrong type for the field simply never matches, whereas Realm throws
     * IllegalArgumentException on a field type mismatch.
     */
    private RealmQuery<E> condition(String fieldName, Object... values) {
        fields.add(RealmStore.field(clazz, fieldName));
        accepted.add(Arrays.asList(values));
        return this;
    }

    boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!accepted.get(i).contains(RealmStore.get(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first matching object in store order, or null.
     */
    public E findFirst() {
        List<E> found = realm.find(clazz, this);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.find(clazz, this));
    }
}
