// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * The accessor interface Realm generates for app.store.keyvalue.KeyValueItem.
 */
public interface app_store_keyvalue_KeyValueItemRealmProxyInterface {
    String realmGet$key();

    void realmSet$key(String value);

    String realmGet$stringValue();

    void realmSet$stringValue(String value);

    boolean realmGet$boolValue();

    void realmSet$boolValue(boolean value);

    long realmGet$longValue();

    void realmSet$longValue(long value);
}
