package app.store.upload;

import io.realm.RealmObject;
import io.realm.b0;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * One upload record per photoId. needUpload marks the records getPendingUploads returns.
 */
public class UploadItem extends RealmObject implements b0 {
    @PrimaryKey
    private String photoId;
    private String filePath;
    private String uploadUrl;
    private String remark;
    private boolean needUpload;
    private String fileName;
    private String fileId;

    public UploadItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every string field starts as "" and needUpload as false, so a new item holds no null
        // field.
        h("");
        e("");
        b("");
        g("");
        a(false);
        f("");
        c("");
    }

    public void updateNeedUpload(boolean flag) {
        a(flag);
    }

    public void updateFilePath(String filePath) {
        e(filePath);
    }

    public void updateUploadUrl(String uploadUrl) {
        b(uploadUrl);
    }

    public void updatePhotoId(String photoId) {
        h(photoId);
    }

    public void updateFileId(String fileId) {
        c(fileId);
    }

    public void updateFileName(String fileName) {
        f(fileName);
    }


    public void setFileName(String photoId) {
        updatePhotoId(photoId);
    }

    public void setImageName(String filePath) {
        updateFilePath(filePath);
    }

    public void setPath(String uploadUrl) {
        updateUploadUrl(uploadUrl);
    }

    public void setDate(String fileName) {
        updateFileName(fileName);
    }

    public void updateRemark(String remark) {
        //RealmObject必须在一个事务内
        g(remark);
    }

    public String readFilePath() {
        return j();
    }

    public String readUploadUrl() {
        return l();
    }

    /**
     * photoId is read through a(). fileName and needUpload have no read wrappers and are reached
     * only through e() and c().
     */
    public String readPhotoId() {
        return a();
    }

    public String readFileId() {
        return d();
    }

    public String readRemark() {
        return b();
    }

    @Override
    public String a() {
        return photoId;
    }

    @Override
    public void a(boolean needUpload) {
        this.needUpload = needUpload;
    }

    @Override
    public String b() {
        return remark;
    }

    @Override
    public void b(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void c(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public boolean c() {
        return needUpload;
    }

    @Override
    public String d() {
        return fileId;
    }

    @Override
    public String e() {
        return fileName;
    }

    @Override
    public void e(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void f(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void g(String remark) {
        this.remark = remark;
    }

    @Override
    public void h(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public String j() {
        return filePath;
    }

    @Override
    public String l() {
        return uploadUrl;
    }
}
