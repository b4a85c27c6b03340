// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * The accessor interface Realm generates for app.store.keyvalue.KeyValueItem.
 */
public interface g {
    void a(long longValue);

    void a(String stringValue);

    void b(boolean boolValue);

    void d(String key);

    String f();

    boolean g();

    long i();

    String k();
}
