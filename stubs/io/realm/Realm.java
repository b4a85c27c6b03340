// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One open instance of a store. Instances of one configuration share the store, so what one
 * commits the next one reads. Writes happen inside a transaction, one transaction per store at a
 * time.
 */
public class Realm implements Closeable {
    private static Context applicationContext;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Configurations built afterwards default to the application's files directory.
     */
    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized File getDefaultDirectory() {
        return applicationContext == null ? null : applicationContext.getFilesDir();
    }

    /**
     * Every call here makes a new instance with its own closed flag, whereas Realm caches one
     * reference-counted instance per thread and configuration and hands that same instance out
     * again.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration));
    }

    public void beginTransaction() {
        checkOpen();
        store.begin(this);
    }

    public void commitTransaction() {
        checkOpen();
        store.commit(this);
    }

    /**
     * Puts back every object and value as it was when the transaction began.
     */
    public void cancelTransaction() {
        checkOpen();
        store.cancel(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    <E extends RealmObject> List<E> find(Class<E> clazz, RealmQuery<E> query) {
        checkOpen();
        return store.find(clazz, query);
    }

    /**
     * Stores a copy of an unmanaged object, or copies its values over the stored object with the
     * same primary key. Returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (!store.isWriter(this)) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        return store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * A detached copy of a stored object: changing it changes nothing in the store.
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (realmObject.realmStore == null || !realmObject.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return store.detach(realmObject);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /**
     * Closing inside a transaction cancels it.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (store.isWriter(this)) {
            store.cancel(this);
        }
        closed = true;
    }

    /**
     * Only closing is checked here; Realm also throws when an instance is used from a thread other
     * than the one that opened it.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
