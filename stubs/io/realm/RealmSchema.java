// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import java.util.Map;

/**
 * The classes of one store, by Realm class name (the model class's simple name).
 */
public class RealmSchema {
    private final Map<String, Map<String, Class<?>>> classes;

    RealmSchema(Map<String, Map<String, Class<?>>> classes) {
        this.classes = classes;
    }

    /**
     * Returns null when the store has no class of this name.
     */
    public RealmObjectSchema get(String className) {
        // Only classes this store has used appear here, unlike Realm's full model list.
        Map<String, Class<?>> fields = classes.get(className);
        return fields == null ? null : new RealmObjectSchema(className, fields);
    }
}
