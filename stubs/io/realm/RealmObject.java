// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * Base of the model classes. An object is unmanaged until a Realm copies it into a store; the
 * store then holds that copy, and queries hand out the stored objects themselves.
 */
public abstract class RealmObject {
    /** The store holding this object; null while unmanaged. */
    transient RealmStore realmStore;
    /** Set once the object has been deleted from its store. */
    transient boolean removed;

    /**
     * Unmanaged objects are always valid; a managed one until it is deleted.
     */
    public final boolean isValid() {
        return realmStore == null || !removed;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (removed) {
            throw new IllegalStateException("the object is already deleted or its Realm is invalid.");
        }
        realmStore.remove(this);
    }
}
