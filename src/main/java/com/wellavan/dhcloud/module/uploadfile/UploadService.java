/*
 * Works through the locally stored queue of pending uploads one file at a time, and stops the
 * service once every entry has been tried. onCreate loads the queue from UploadStore and starts
 * the first upload. uploadCurrent sends an UploadRequest, and the reply comes back to
 * UploadHandler. On success the handler deletes the local file and its store record, then calls
 * uploadNext. pendingFiles and currentIndex act as a shared cursor that uploadNext advances.
 */
package com.wellavan.dhcloud.module.uploadfile;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import app.net.task.UploadExecutor;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.uploadfile.bean.UploadResult;
import com.wellavan.dhcloud.module.uploadfile.task.UploadRequest;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UploadService extends Service {

    private UploadHandler uploadHandler;

    /**
     * Snapshot of the stored uploads, taken in onCreate, so currentIndex always points at the item
     * whose request is in flight.
     */
    private ArrayList<UploadItem> pendingFiles = new ArrayList<>();

    private int currentIndex = 0;

    /**
     * 租户ID
     */
    private String tenantId;

    private Realm realm;
    private SelectedSupplier supplier;


    @Override
    public void onCreate() {
        super.onCreate();
        //为当前线程创建并返回Realm对象
        realm = Realm.getInstance(UploadStore.configuration);
        uploadHandler = new UploadHandler(this);
        // The tenant is read only when MainActivity is on the stack; otherwise tenantId stays null
        // for items without their own file id.
        Activity activity = ActivityStack.getInstance().getActivity(MainActivity.class);
        if (activity != null) {
            supplier = ((MainActivity) activity).getSupplier();
            tenantId = supplier.getTenantId();
        }

        pendingFiles.clear();
        pendingFiles.addAll(UploadStore.getPendingUploads(this));

        if (pendingFiles.size() > 0)
            uploadCurrent();
        else
            stopSelf();
    }

    @Override
    public void onDestroy() {
        if (uploadHandler != null) {
            // Drops queued results so that none are handled after the Realm below is closed.
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler = null;
        }
        supplier = null;
        realm.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private static class UploadHandler extends Handler {

        /**
         * A weak reference, so a pending message does not keep a destroyed service alive; messages
         * arriving after it is collected are ignored.
         */
        private WeakReference<UploadService> service;

        private UploadHandler(UploadService service) {
            this.service = new WeakReference<>(service);
        }

        @Override
        public void dispatchMessage(Message msg) {
            UploadService s = service.get();
            if (s == null)
                return;
            switch (msg.what) {
                // 12 is the type that UploadRequest sets for its request.
                case 12:
                    UploadResult result = (UploadResult) msg.obj;
                    // Only the response body "0" counts as success; any other reply, or none (the
                    // request failed), moves on and keeps the stored record for a later run.
                    if (result != null && "0".equals(result.getResultCode())) {
                        //验证通过执行上传
                        String filePath = s.pendingFiles.get(s.currentIndex).readUploadUrl();
                        File deleteF = new File(filePath);
                        // Only files under the app's own directory are removed, yet the store
                        // record is deleted either way.
                        if (deleteF.exists() && filePath.contains(AppDirs.appDir)) {
                            deleteF.delete();
                        }
                        UploadStore.deleteByPhotoId(s, s.pendingFiles.get(s.currentIndex).readPhotoId());
                        s.uploadNext();
                    } else {
                        //验证未通过执行上传失败的操作
                        s.uploadNext();
                    }
                    break;
            }

        }
    }

    private synchronized void uploadNext() {
        // Pre-increments before comparing: with three items, the reply for index 2 makes it 3,
        // which equals the size and stops the service.
        if (++currentIndex >= pendingFiles.size())
            stopSelf();
        else
            uploadCurrent();
    }

    private synchronized void uploadCurrent() {
        UploadItem item = pendingFiles.get(currentIndex);

        String fileName = "";
        String fileSize = "";

        String uploadDir = item.readRemark();
        String uploadFabricatorId = item.readFileId();
        // An item's own file id overrides the tenant id as the value sent in the tenantId
        // parameter.
        String fabricatorId = tenantId;
        if (!TextUtils.isEmpty(uploadFabricatorId)) {
            fabricatorId = uploadFabricatorId;
        }
        if (!TextUtils.isEmpty(item.readUploadUrl())) {
            String filePath = item.readUploadUrl();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (!file.exists()) {
                    // Missing files are skipped without a request; consecutive skips recurse
                    // through uploadNext and uploadCurrent within one call.
                    uploadNext();
                    return;
                } else {
                    // The name sent is the item's stored file path value, while the size is
                    // measured from the file at the upload URL.
                    fileName = item.readFilePath();
                    fileSize = String.valueOf(file.length());
                }
            }

            UploadRequest request = new UploadRequest(uploadHandler, fileName, fileSize, fabricatorId, uploadDir, "uploadfile", filePath);
            UploadExecutor.getInstance().execute(request);
        } else {
            uploadNext();
        }
    }

    public Realm getRealm() {
        return realm;
    }
}
