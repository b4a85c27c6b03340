/*
 * Stores typed values by string key in a Realm file named keyValue.realm under
 * AppDirs.databaseDir, with one KeyValueItem row per key. The static block builds the shared
 * configuration once, when the class is first used. Most methods open their own Realm from that
 * configuration, run writes in a transaction, and close the Realm after copying out the primitive
 * or string. getLongFromActivity instead reads through the Realm the activity supplies and does
 * not close it.
 */
package app.store.keyvalue;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.common.base.BaseActivity;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmSchema;

import java.io.File;

public class KeyValueStore {
    public static RealmConfiguration configuration;

    static {
        File dir = new File(AppDirs.databaseDir);
        if (!dir.exists()) {
            // mkdir creates only the last path element and its result is ignored, so a missing
            // parent directory leaves dir absent.
            dir.mkdir();
        }
        RealmConfiguration.Builder config = new RealmConfiguration.Builder();
        config.directory(dir);// 指定目录。若不指定，默认是/data/data/package/files
        config.name("keyValue.realm");// 设置数据库名，若不指定默认是default.realm
        // Opening a file with a lower schema version runs the migration below before use.
        config.schemaVersion(2L);// 版本
        config.migration(new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();
                // Only a version 1 file is changed, by adding a String field tenantId to the
                // schema class named "UploadFileItem". Other old versions pass through unchanged.
                if (oldVersion == 1) {
                    schema.get("UploadFileItem").addField("tenantId", String.class);
                }
            }
        });
        configuration = config.build();
    }

    //===============KeyValue==================
    public static long getLongFromActivity(BaseActivity activity, String key, long defaultValue) {
        long retVal = defaultValue;
        // The activity owns this Realm, so it is neither opened nor closed here.
        RealmQuery realmQuery = activity.getRealm().where(KeyValueItem.class);
        realmQuery.equalTo("key", key);//condition
        // findFirst returns null when no row has the key, which keeps the caller's default.
        KeyValueItem item = (KeyValueItem) realmQuery.findFirst();
        if (item != null) {
            retVal = item.readLongValue();
        }
        return retVal;
    }

    public static boolean putString(String key, String value) {
        Realm r = Realm.getInstance(configuration);
        boolean result = false;
        try {
            r.beginTransaction();
            // A fresh unmanaged item leaves its unset slots at Java defaults, and
            // copyToRealmOrUpdate writes them over any existing row for the key. For example,
            // putLong("n", 5) followed by putString("n", "x") makes getLong("n", -1) return 0.
            KeyValueItem item = new KeyValueItem();
            item.putKey(key);
            item.putStringValue(value);
            r.copyToRealmOrUpdate(item);
            r.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            r.cancelTransaction();
        } finally {
            r.close();
        }
        return result;
    }

    public static String getString(String key, String defaultValue) {
        String retVal = defaultValue;
        Realm realm = Realm.getInstance(configuration);
        RealmQuery realmQuery = realm.where(KeyValueItem.class);
        realmQuery.equalTo("key", key);//condition
        KeyValueItem user = (KeyValueItem) realmQuery.findFirst();
        if (user != null) {
            // Can be null for a key last written by putBoolean or putLong, because their items
            // leave stringValue unset.
            retVal = user.readStringValue();
        }
        // The value is copied out before close, because a managed object cannot be read after its
        // Realm closes.
        realm.close();
        return retVal;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean retVal = defaultValue;
        Realm realm = Realm.getInstance(configuration);
        RealmQuery realmQuery = realm.where(KeyValueItem.class);
        realmQuery.equalTo("key", key);//condition
        // A key written only by putString or putLong reads back as false here.
        KeyValueItem user = ((KeyValueItem) realmQuery.findFirst());
        if (user != null) {
            retVal = user.readBoolValue();
        }
        realm.close();
        return retVal;
    }

    public static long getLong(String key, long defaultValue) {
        long retVal = defaultValue;
        Realm realm = Realm.getInstance(configuration);
        RealmQuery realmQuery = realm.where(KeyValueItem.class);
        realmQuery.equalTo("key", key);//condition
        // A key written only by putString or putBoolean reads back as 0 here, not the default.
        KeyValueItem user = ((KeyValueItem) realmQuery.findFirst());
        if (user != null) {
            retVal = user.readLongValue();
        }
        realm.close();
        return retVal;
    }

    public static boolean putBoolean(String key, boolean value) {
        Realm r = Realm.getInstance(configuration);
        boolean result = false;
        try {
            r.beginTransaction();
            KeyValueItem item = new KeyValueItem();
            item.putKey(key);
            item.putBoolValue(value);
            r.copyToRealmOrUpdate(item);
            r.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            r.cancelTransaction();
        } finally {
            r.close();
        }
        return result;
    }

    public static boolean putLong(String key, long value) {
        Realm r = Realm.getInstance(configuration);
        boolean result = false;
        try {
            r.beginTransaction();
            KeyValueItem item = new KeyValueItem();
            item.putKey(key);
            item.putLongValue(value);
            r.copyToRealmOrUpdate(item);
            r.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            r.cancelTransaction();
        } finally {
            r.close();
        }
        return result;
    }
}
