// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * The accessor interface Realm generates for app.store.upload.UploadItem.
 */
public interface app_store_upload_UploadItemRealmProxyInterface {
    String realmGet$photoId();

    void realmSet$photoId(String value);

    String realmGet$filePath();

    void realmSet$filePath(String value);

    String realmGet$uploadUrl();

    void realmSet$uploadUrl(String value);

    String realmGet$remark();

    void realmSet$remark(String value);

    boolean realmGet$needUpload();

    void realmSet$needUpload(boolean value);

    String realmGet$fileName();

    void realmSet$fileName(String value);

    String realmGet$fileId();

    void realmSet$fileId(String value);
}
