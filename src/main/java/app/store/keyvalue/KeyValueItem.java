package app.store.keyvalue;

import io.realm.RealmObject;
import io.realm.g;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * One record per key holds string, bool and long values together. Each put in KeyValueStore sets
 * only one of them.
 */
public class KeyValueItem extends RealmObject implements g {
    @PrimaryKey
    private String key;
    private String stringValue;
    private boolean boolValue;
    private long longValue;

    /**
     * Fields start at Java defaults: null, false and 0.
     */
    public KeyValueItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void putLongValue(long value) {
        a(value);
    }

    public void putBoolValue(boolean value) {
        b(value);
    }

    public void putKey(String key) {
        d(key);
    }

    /**
     * Reaches a(String) by argument type, while putLongValue reaches a(long).
     */
    public void putStringValue(String value) {
        a(value);
    }

    public long readLongValue() {
        return i();
    }

    public String readStringValue() {
        return k();
    }

    public boolean readBoolValue() {
        return g();
    }

    @Override
    public void a(long longValue) {
        this.longValue = longValue;
    }

    @Override
    public void a(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public void b(boolean boolValue) {
        this.boolValue = boolValue;
    }

    @Override
    public void d(String key) {
        this.key = key;
    }

    /**
     * The key is read only through f(), since there is no read wrapper.
     */
    @Override
    public String f() {
        return key;
    }

    @Override
    public boolean g() {
        return boolValue;
    }

    @Override
    public long i() {
        return longValue;
    }

    @Override
    public String k() {
        return stringValue;
    }
}
