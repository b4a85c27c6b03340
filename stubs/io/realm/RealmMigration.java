// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * Run by Realm.getInstance when a store is opened with a higher schema version than it holds.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
