// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

import java.util.Map;

/**
 * The fields of one class in a store's schema.
 */
public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fields;

    RealmObjectSchema(String className, Map<String, Class<?>> fields) {
        this.className = className;
        this.fields = fields;
    }

    /**
     * Only the recorded schema changes here; Realm adds the column to stored objects.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }
}
