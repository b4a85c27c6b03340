/*
 * Realm model for one file queued for upload, identified by photoId and holding a path, URL,
 * remark, file name, file id and a needUpload flag. The constructor sets every string to "" and
 * the flag to false, so a fresh unmanaged item holds no null strings until its updateX calls run.
 * The updateX and readX methods route through the realmSet$ and realmGet$ accessors so a managed
 * proxy can intercept them, as in KeyValueItem.
 */
package app.store.upload;

import io.realm.RealmObject;
import io.realm.app_store_upload_UploadItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class UploadItem extends RealmObject implements app_store_upload_UploadItemRealmProxyInterface {
    /**
     * Primary key. UploadStore's copyToRealmOrUpdate calls replace the stored row that has the
     * same photoId.
     */
    @PrimaryKey
    private String photoId;
    private String filePath;
    private String uploadUrl;
    private String remark;
    /**
     * UploadStore.getPendingUploads returns only rows where this is true, and
     * markNeedUploadForPhotos sets it.
     */
    private boolean needUpload;
    private String fileName;
    private String fileId;

    public UploadItem() {
        // Only a proxy instance injects its object context. Plain instances go straight to the
        // defaults below.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The key defaults to "". Two items saved without updatePhotoId therefore share the key
        // "", and the second save replaces the first.
        realmSet$photoId("");
        realmSet$filePath("");
        realmSet$uploadUrl("");
        realmSet$remark("");
        realmSet$needUpload(false);
        realmSet$fileName("");
        realmSet$fileId("");
    }

    public void updateNeedUpload(boolean flag) {
        realmSet$needUpload(flag);
    }

    public void updateFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public void updateUploadUrl(String uploadUrl) {
        realmSet$uploadUrl(uploadUrl);
    }

    public void updatePhotoId(String photoId) {
        realmSet$photoId(photoId);
    }

    public void updateFileId(String fileId) {
        realmSet$fileId(fileId);
    }

    public void updateFileName(String fileName) {
        realmSet$fileName(fileName);
    }


    public void updateRemark(String remark) {
        //RealmObject必须在一个事务内
        realmSet$remark(remark);
    }

    public String readFilePath() {
        return realmGet$filePath();
    }

    public String readUploadUrl() {
        return realmGet$uploadUrl();
    }

    /**
     * fileName and needUpload have no read wrappers and are reached only through realmGet$fileName()
     * and realmGet$needUpload().
     */
    public String readPhotoId() {
        return realmGet$photoId();
    }

    public String readFileId() {
        return realmGet$fileId();
    }

    public String readRemark() {
        return realmGet$remark();
    }

    @Override
    public String realmGet$photoId() {
        return photoId;
    }

    @Override
    public void realmSet$needUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public void realmSet$uploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void realmSet$fileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Read only through this accessor. No readX wrapper exposes the flag.
     */
    @Override
    public boolean realmGet$needUpload() {
        return needUpload;
    }

    @Override
    public String realmGet$fileId() {
        return fileId;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public void realmSet$photoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public String realmGet$uploadUrl() {
        return uploadUrl;
    }
}
