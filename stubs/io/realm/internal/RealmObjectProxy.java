// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm.internal;

/**
 * Implemented by the proxies Realm's bytecode transformer generates. The stand-in store keeps the
 * model classes themselves, so no class implements it and the model constructors skip the call.
 */
public interface RealmObjectProxy {
    /**
     * Only this method is declared here, unlike Realm's interface, which also declares
     * realmGet$proxyState.
     */
    void realm$injectObjectContext();
}
