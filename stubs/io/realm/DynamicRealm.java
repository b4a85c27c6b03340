// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * The schema-level view of a store that a migration receives.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
