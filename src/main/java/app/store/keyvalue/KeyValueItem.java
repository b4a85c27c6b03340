/*
 * Realm model for one key/value row, identified by a primary-key string and holding a string, a
 * boolean and a long slot. The putX and readX methods call the realmSet$ and realmGet$ accessors
 * of the Realm proxy interface rather than the fields directly. This lets a managed proxy subclass
 * intercept them, while a plain unmanaged instance reads and writes its own fields.
 */
package app.store.keyvalue;

import io.realm.RealmObject;
import io.realm.app_store_keyvalue_KeyValueItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class KeyValueItem extends RealmObject implements app_store_keyvalue_KeyValueItemRealmProxyInterface {
    /**
     * Primary key, so copyToRealmOrUpdate with an existing key replaces that row instead of adding
     * a second one.
     */
    @PrimaryKey
    private String key;
    private String stringValue;
    private boolean boolValue;
    private long longValue;

    public KeyValueItem() {
        // Only a proxy instance injects its Realm object context. A plain new KeyValueItem skips
        // this and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void putLongValue(long value) {
        realmSet$longValue(value);
    }

    public void putBoolValue(boolean value) {
        realmSet$boolValue(value);
    }

    public void putKey(String key) {
        realmSet$key(key);
    }

    public void putStringValue(String value) {
        realmSet$stringValue(value);
    }

    public long readLongValue() {
        return realmGet$longValue();
    }

    public String readStringValue() {
        return realmGet$stringValue();
    }

    public boolean readBoolValue() {
        return realmGet$boolValue();
    }

    @Override
    public void realmSet$longValue(long longValue) {
        this.longValue = longValue;
    }

    @Override
    public void realmSet$stringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public void realmSet$boolValue(boolean boolValue) {
        this.boolValue = boolValue;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    /**
     * The key is read only through realmGet$key(), since there is no read wrapper.
     */
    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public boolean realmGet$boolValue() {
        return boolValue;
    }

    @Override
    public long realmGet$longValue() {
        return longValue;
    }

    @Override
    public String realmGet$stringValue() {
        return stringValue;
    }
}
