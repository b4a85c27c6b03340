/*
 * Persists UploadItem rows in uploadFile.realm under AppDirs.databaseDir and applies batch updates
 * keyed by lists of photo ids. Most methods open a Realm from the shared static configuration and
 * close it themselves. getPendingUploads and deleteByPhotoId instead use the UploadService's Realm
 * and leave it open. Each batch update queries photoId with in inside one transaction, sets one
 * field on each match and commits, so ids with no stored row are ignored.
 */
package app.store.upload;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.uploadfile.UploadService;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadStore {
    public static RealmConfiguration configuration;

    static {
        // Same directory setup as KeyValueStore. mkdir creates only the last path element and its
        // result is ignored.
        File dir = new File(AppDirs.databaseDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        RealmConfiguration.Builder config = new RealmConfiguration.Builder();
        config.directory(dir);// 指定目录。若不指定，默认是/data/data/package/files
        config.name("uploadFile.realm");// 设置数据库名，若不指定默认是default.realm
        config.schemaVersion(2L);// 版本
        config.migration(new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();
                // Only a version 1 file is changed, by adding a String tenantId field to the
                // schema class named "UploadFileItem". Other versions pass through unchanged.
                if (oldVersion == 1) {
                    schema.get("UploadFileItem").addField("tenantId", String.class);
                }
            }
        });
        configuration = config.build();
    }

    public static List<UploadItem> getPendingUploads(UploadService uploadService) {
        Realm realm = uploadService.getRealm();
        RealmQuery realmQuery = realm.where(UploadItem.class);
        realmQuery.equalTo("needUpload", true);
        RealmResults items = realmQuery.findAll();
        // copyFromRealm returns detached copies, so callers can read them after the service's
        // Realm closes. Changes made to these copies are stored only when passed to saveItem.
        return realm.copyFromRealm(items);
    }

    public static void updateRemarkForPhotos(ArrayList<String> photoIds, String remark) {
        Realm r = Realm.getInstance(configuration);
        // The transaction starts before the query, so the matched rows are modified within this
        // same write.
        r.beginTransaction();
        RealmQuery realmQuery = r.where(UploadItem.class);
        // toArray fills this exactly sized array in place, giving in one value for each requested
        // id.
        String fields[] = new String[photoIds.size()];
        realmQuery.in("photoId", photoIds.toArray(fields));
        RealmResults results = realmQuery.findAll();
        // Every match receives the same remark. Duplicate ids in the list still match each row
        // only once.
        for (int i = 0; i < results.size(); i++) {
            UploadItem item = (UploadItem) results.get(i);
            item.updateRemark(remark);
        }
        r.copyToRealmOrUpdate(results);
        r.commitTransaction();
        r.close();
    }

    /**
     * Takes the first item with this photoId. The returned value comes from r.copyFromRealm(item),
     * taken before the instance closes; null when no item has this photoId.
     */
    public static UploadItem findByPhotoId(String photoId) {
        Realm r = Realm.getInstance(configuration);
        RealmQuery realmQuery = r.where(UploadItem.class);
        realmQuery.equalTo("photoId", photoId);//condition
        UploadItem item = (UploadItem) realmQuery.findFirst();
        if (item != null) {
            item = r.copyFromRealm(item);
        }
        r.close();
        return item;
    }

    /**
     * Inserts a new row or replaces the row with the same photoId. Every stored field is taken
     * from uploadItem, including any it left at its "" defaults.
     */
    public static void saveItem(final UploadItem uploadItem) {
        Realm r = Realm.getInstance(configuration);
        r.beginTransaction();
        r.copyToRealmOrUpdate(uploadItem);
        r.commitTransaction();
        r.close();
    }

    /**
     * Uses the service's Realm and leaves it open. Nothing is deleted unless an item is found and
     * is still valid.
     */
    public static void deleteByPhotoId(final UploadService uploadService, String photoId) {
        //删除realm中的数据
        Realm realm = uploadService.getRealm();
        RealmQuery realmQuery = realm.where(UploadItem.class);
        realmQuery.equalTo("photoId", photoId);//condition
        UploadItem uploadItem = (UploadItem) realmQuery.findFirst();
        // 删除必须在realm开启的事务中执行
        if (uploadItem != null && uploadItem.isValid()) {
            realm.beginTransaction();
            uploadItem.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Rows marked here are the ones getPendingUploads returns afterwards.
     */
    public static void markNeedUploadForPhotos(ArrayList<String> photoList) {
        Realm realm = Realm.getInstance(configuration);
        realm.beginTransaction();
        RealmQuery query = realm.where(UploadItem.class);
        String fields[] = new String[photoList.size()];
        query.in("photoId", photoList.toArray(fields));
        RealmResults items = query.findAll();
        for (int i = 0; i < items.size(); i++) {
            UploadItem item = (UploadItem) items.get(i);
            item.updateNeedUpload(true);
        }
        realm.copyToRealmOrUpdate(items);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Stores the same fileID on every row whose photoId is in the list.
     */
    public static void updateFileIdForPhotos(ArrayList<String> photoIds, String fileID) {
        Realm realm = Realm.getInstance(configuration);
        realm.beginTransaction();
        RealmQuery query = realm.where(UploadItem.class);
        String[] items = new String[photoIds.size()];
        query.in("photoId", photoIds.toArray(items));
        RealmResults results = query.findAll();
        for (int i = 0; i < results.size(); i++) {
            UploadItem item = (UploadItem) results.get(i);
            item.updateFileId(fileID);
        }
        realm.copyToRealmOrUpdate(results);
        realm.commitTransaction();
        realm.close();
    }
}
