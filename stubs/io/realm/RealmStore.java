// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory content of one Realm file: per model class, its objects in insertion order. An
 * object's values are the fields its class declares, read and written by reflection.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<String, Map<String, Class<?>>> schema = new HashMap<>();
    private long schemaVersion;

    private Realm writer;
    private Thread writerThread;
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    /**
     * The store for the configuration's path, made on first use. Opening it with a higher schema
     * version runs the configuration's migration.
     */
    static RealmStore open(RealmConfiguration config) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(config.getPath());
            if (store == null) {
                store = new RealmStore();
                store.schemaVersion = config.getSchemaVersion();
                STORES.put(config.getPath(), store);
                return store;
            }
        }
        synchronized (store) {
            long version = config.getSchemaVersion();
            if (version < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + version
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (version > store.schemaVersion) {
                if (config.getMigration() == null) {
                    // Realm throws RealmMigrationNeededException here, not IllegalStateException.
                    throw new IllegalStateException("Migration is required due to schema version change: "
                            + config.getPath());
                }
                config.getMigration().migrate(new DynamicRealm(new RealmSchema(store.schema)), store.schemaVersion, version);
                store.schemaVersion = version;
            }
        }
        return store;
    }

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] values(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(fields.get(i), object);
        }
        return values;
    }

    private static void setValues(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E newObject(E source) {
        try {
            // Values are copied one level deep here: a linked object or list is shared, not
            // copied, whereas Realm's copyToRealm and copyFromRealm copy linked objects too.
            E copy = (E) source.getClass().getDeclaredConstructor().newInstance();
            setValues(copy, values(source));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            Map<String, Class<?>> classSchema = new LinkedHashMap<>();
            for (Field f : fields(clazz)) {
                classSchema.put(f.getName(), f.getType());
            }
            // A class enters the schema only on first use here, so a migration finds no entry for
            // a model class this process has not yet stored or queried; Realm's schema holds every
            // model class from the start.
            schema.put(clazz.getSimpleName(), classSchema);
        }
        return table;
    }

    /**
     * Waits while another thread writes; a second transaction on the writing thread is an error.
     */
    synchronized void begin(Realm realm) {
        while (writer != null) {
            if (writerThread == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        writer = realm;
        writerThread = Thread.currentThread();
        savedTables = new LinkedHashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
            for (RealmObject object : e.getValue()) {
                savedValues.put(object, values(object));
            }
        }
    }

    synchronized boolean isWriter(Realm realm) {
        return writer == realm;
    }

    synchronized void commit(Realm realm) {
        checkWriter(realm);
        end();
    }

    synchronized void cancel(Realm realm) {
        checkWriter(realm);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!savedValues.containsKey(object)) {
                    object.removed = true;
                }
            }
        }
        for (Map.Entry<RealmObject, Object[]> e : savedValues.entrySet()) {
            setValues(e.getKey(), e.getValue());
            e.getKey().removed = false;
        }
        tables = savedTables;
        end();
    }

    private void checkWriter(Realm realm) {
        if (writer != realm) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void end() {
        writer = null;
        writerThread = null;
        savedTables = null;
        savedValues = null;
        notifyAll();
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> find(Class<E> clazz, RealmQuery<E> query) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : table(clazz)) {
            if (query.matches(object)) {
                found.add((E) object);
            }
        }
        return found;
    }

    /**
     * A stored object is returned as it is; any other object's values go into the stored object
     * with the same primary key, or into a new stored copy.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E upsert(E object) {
        // Stored objects are plain Java objects here, so callers can change their fields with no
        // transaction check, whereas Realm throws when a managed object is changed outside a write
        // transaction.
        if (object.realmStore == this && !object.removed) {
            return object;
        }
        Field key = null;
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass());
        }
        List<RealmObject> table = table(object.getClass());
        Object keyValue = get(key, object);
        for (RealmObject stored : table) {
            Object storedKey = get(key, stored);
            if (storedKey == null ? keyValue == null : storedKey.equals(keyValue)) {
                setValues(stored, values(object));
                return (E) stored;
            }
        }
        E stored = newObject(object);
        stored.realmStore = this;
        table.add(stored);
        return stored;
    }

    synchronized <E extends RealmObject> E detach(E object) {
        return newObject(object);
    }

    synchronized void remove(RealmObject object) {
        if (writer == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        table(object.getClass()).remove(object);
        object.removed = true;
    }
}
