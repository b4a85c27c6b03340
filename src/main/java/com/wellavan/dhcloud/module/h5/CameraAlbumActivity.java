/*
 * Lets the user pick photos from the device album and returns them to the caller over EventBus.
 * Once the storage permission is granted, it loads the album into an AlbumAdapter on a grid. The
 * adapter is given an AlbumHandler, whose messages show the selected count and enable or disable
 * preview and confirm. Confirm stores one UploadItem per selected photo, then posts a
 * ChooseImageResult with cache paths, matching URLs and the preview width. Back or a refused
 * permission posts a cancel result instead, and every exit finishes the activity right after
 * posting.
 */
package com.wellavan.dhcloud.module.h5;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.album.AlbumAdapter;
import com.wellavan.dhcloud.module.h5.photo.Photo;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;
import app.support.util.CommonUtil;
import app.store.upload.UploadItem;
import app.store.upload.UploadStore;
import app.bridge.result.ChooseImageResult;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 类名：CameraAlbumActivity 作用：相册选择界面，GridView 显示相册图片，
 * 可预览选中的图片，点击确定后发送 ChooseImageResult 消息
 */
public class CameraAlbumActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * 显示GridView
     */
    private GridView gridView;
    /**
     * 选片的张数
     */
    private TextView countText;

    /**
     * 预览
     */
    private TextView reviewText;

    /**
     * 确定选择
     */
    private LinearLayout confirmLayout;

    /**
     * 确定选择
     */
    private TextView confirmText;

    /**
     * 数据源
     */
    private ArrayList<Photo> images = new ArrayList<>();

    /**
     * 适配器
     */
    private AlbumAdapter albumAdapter;

    /**
     * 动画
     */
    private Animation popAnimation;

    /**
     * 最大选片的数量
     */
    private int maxCount;

    /**
     * 消息处理
     */
    private AlbumHandler handler;

    /**
     * 预览图片的默认宽度
     */
    private int previewWidth;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cameraalbum;
    }

    @Override
    public void initViews() {

        popAnimation = AnimationUtils.loadAnimation(this, R.anim.text_pop_anim);

        ImageView backImage = (ImageView) findViewById(R.id.cameraAlbum_iv_back);
        backImage.setOnClickListener(this);

        reviewText = (TextView) findViewById(R.id.cameraAlbum_text_review);
        reviewText.setOnClickListener(this);

        confirmLayout = (LinearLayout) findViewById(R.id.cameraAlbum_ll_confirm);
        // android:enabled in the layout is read by text views only, so the layout is disabled here
        confirmLayout.setEnabled(false);
        confirmLayout.setOnClickListener(this);

        confirmText = (TextView) findViewById(R.id.cameraAlbum_text_confirm);
        countText = (TextView) findViewById(R.id.cameraAlbum_text_count);

        gridView = (GridView) findViewById(R.id.cameraAlbum_gridview);
        // maxCount and handler are read here, so initData must have run first; otherwise the
        // adapter is built with 0 and null. images stays empty until loadAlbumImages swaps in the
        // real list.
        albumAdapter = new AlbumAdapter(this, maxCount, handler);
        albumAdapter.setPhotos(images);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping a cell previews the whole album rather than the selection: all photo
                // URLs are passed with the tapped position in setCount, e.g. the third cell gives
                // 2. The review button, by contrast, passes only the selected URLs with 0.
                final SelectedPhotos selectedPhotos = new SelectedPhotos();
                final ArrayList<String> urls = new ArrayList<>();
                for (int index = 0; index < images.size(); index++) {
                    // Photo 对象组成的列表，需要 url 列表
                    urls.add(images.get(index).getUrl());
                }
                selectedPhotos.setPaths(urls);
                selectedPhotos.setNote("");
                selectedPhotos.setCount(position);

                Intent intent = new Intent(CameraAlbumActivity.this,
                        ImagePreviewActivity.class);
                intent.putExtra("preview_data", selectedPhotos);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

    }

    @Override
    public void initData() {
        // A missing count extra gives maxCount 0; pwidth is only carried through to the
        // ChooseImageResult.
        maxCount = getIntent().getIntExtra("count", 0);
        previewWidth = getIntent().getIntExtra("pwidth", 0);

        // The handler is created here because initViews hands it to the adapter.
        images = new ArrayList<>();
        handler = new AlbumHandler(this);

    }

    /**
     * 方法名：loadAlbumImages() 参数：无 返回值：无 作用:加载相册图片集合 使用方法：初始化相册，重新加载相册
     */
    private void loadAlbumImages() {
        // The query result replaces images, and the adapter gets the new list, because the
        // path-to-URL lookups below search this field.
        images = CommonUtil.queryAlbumPhotos(CameraAlbumActivity.this);
        albumAdapter.setPhotos(images);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * 方法名：onClick(View v) 参数：View v 返回值：无 作用: 返回原来的界面、点击确定传递 照片路径。
     * 使用方法：调用finish()或者发送ChooseImageResult消息
     *
     * @param v 返回原来的界面、点击确定传递
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraAlbum_iv_back:
                // ChooseImageResult(true) is the cancel result, the same one posted when the
                // permission is refused.
                ChooseImageResult cancelResult = new ChooseImageResult(true);
                EventBus.getDefault().post(cancelResult);
                finish();
                break;
            case R.id.cameraAlbum_text_review: {
                // Only the selected photos are previewed: their album paths are mapped to URLs
                // through images, starting at index 0.
                ArrayList<String> selectedImages = albumAdapter.getSelectedPaths();
                ArrayList<String> selectedUrls = CommonUtil.findUrlsByPaths(images, selectedImages);
                SelectedPhotos selectedPhotos = new SelectedPhotos();
                selectedPhotos.setPaths(selectedUrls);
                selectedPhotos.setCount(0);
                selectedPhotos.setNote("");
                Intent intent = new Intent(CameraAlbumActivity.this,
                        ImagePreviewActivity.class);
                intent.putExtra("preview_data", selectedPhotos);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            break;
            case R.id.cameraAlbum_ll_confirm: {
                // 保存选中的,数据库操作
                saveSelectedPhotos();

                // Output paths use the same buildCachePath and extension rule as
                // saveSelectedPhotos, so each posted path matches the filePath stored for that
                // photo. getSelectedPaths is read three times here and is expected to keep the
                // same order each time.
                ArrayList<String> outputPaths = buildOutputPaths(albumAdapter.getSelectedPaths());
                //选中的相册图片对应的URL
                ArrayList<String> downloadURL = CommonUtil.findUrlsByPaths(images, albumAdapter.getSelectedPaths());
                // outputPaths and downloadURL are parallel lists: entry i of each belongs to the
                // i-th selected path.
                ChooseImageResult result = new ChooseImageResult(outputPaths, downloadURL, previewWidth);
                EventBus.getDefault().post(result);
                finish();
                break;
            }

            default:
                break;
        }
    }

    /**
     * 方法名：saveSelectedPhotos() 参数：无 返回值：无 作用:保存选中的图片数据信息
     * 使用方法：调用UploadStore.saveItem 方法
     */
    private void saveSelectedPhotos() {

        ArrayList<String> selectedPhotosList = albumAdapter.getSelectedPaths();
        // An empty selection saves nothing; AlbumHandler keeps confirm disabled in that state
        // anyway.
        if (selectedPhotosList.size() > 0) {
            for (int index = 0; index < selectedPhotosList.size(); index++) {
                UploadItem item = new UploadItem();

                // 添加对应的“图片标识”=相册图片路径
                item.updatePhotoId(selectedPhotosList.get(index));

                // 添加对应的“图片上传url”，根据“图片标识”在images查出来的
                String url = CommonUtil.findUrlByPath(images, selectedPhotosList.get(index));
                item.updateUploadUrl(url);

                // 添加对应的“上传文件路径”=压缩文件转存本地路径
                String extension = url.substring(url.lastIndexOf("."));
                // The extension is everything from the URL's last dot, e.g. ".../a/b.jpg" gives
                // ".jpg". It is appended to a cache path built from the album path.
                String cachePath = CommonUtil.buildCachePath(selectedPhotosList
                        .get(index), extension);
                item.updateFilePath(cachePath);

                // 添加对应的“文件名称” = 当前日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());
                // The file name is only the current day as yyyyMMdd, so every item saved on the
                // same day gets the same name.
                item.updateFileName(sdf.format(new Date(System.currentTimeMillis())));

                UploadStore.saveItem(item);
            }
        }
    }

    /**
     * 方法名：buildOutputPaths(ArrayList<String> selectedPhotos) 参数：选中的图片路径 返回值：转存的本地路径列表
     * 作用:得到每一张图片转存的本地路径 使用方法：调用CommonUtil.buildCachePath
     * 方法
     */
    private ArrayList<String> buildOutputPaths(ArrayList<String> selectedPhotos) {
        ArrayList<String> result = new ArrayList<>();
        if (selectedPhotos.size() > 0) {
            // The URL list is indexed in step with selectedPhotos, so findUrlsByPaths must return
            // one URL per path, in the same order.
            ArrayList<String> extensions = CommonUtil.findUrlsByPaths(images, selectedPhotos);
            for (int index = 0; index < selectedPhotos.size(); index++) {
                String extension = extensions.get(index).substring(
                        extensions.get(index).lastIndexOf("."));
                result.add(CommonUtil.buildCachePath(selectedPhotos.get(index),
                        extension));
            }
        }
        return result;
    }

    /**
     * EasyPermissions calls this method again once request code 1 is fully granted, which is why
     * the builder below uses the same code. If the permission is already held, it loads the album
     * directly.
     */
    @AfterPermissionGranted(1)
    private void permissionJudge() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadAlbumImages();
        } else {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this,
                    1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            builder.setRationale(R.string.storage_permission_hint);
            builder.setTheme(R.style.PermissionAlertDialog);

            // Refusing the rationale dialog leads to onRationaleDenied, which cancels.
            EasyPermissions.requestPermissions(builder.build());
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Refusing the rationale posts the cancel result and closes, the same as a permanent
        // denial.
        Toast.makeText(CameraAlbumActivity.this, getString(R.string.storage_permission_hint), Toast.LENGTH_SHORT).show();
        ChooseImageResult cancelResult = new ChooseImageResult(true);
        EventBus.getDefault().post(cancelResult);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // permissionJudge may call loadAlbumImages right away, so the adapter must already exist
        // once super.onCreate returns.
        super.onCreate(savedInstanceState);
        permissionJudge();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the results lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and rerun the annotated permissionJudge.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial cancels and closes. A plain denial asks again through
        // permissionJudge, so the prompt repeats until the user grants it or blocks it for good.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(CameraAlbumActivity.this, getString(R.string.storage_permission_hint), Toast.LENGTH_SHORT).show();
            ChooseImageResult cancelResult = new ChooseImageResult(true);
            EventBus.getDefault().post(cancelResult);
            finish();
        } else {
            permissionJudge();
        }
    }

    /**
     * Nothing to do here, because the annotated permissionJudge loads the album instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 消息处理
     */
    private static class AlbumHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after that are dropped.
         */
        private WeakReference<CameraAlbumActivity> activityRef;

        private AlbumHandler(CameraAlbumActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * dispatchMessage is overridden instead of handleMessage, so every message is handled here
         * directly, bypassing any posted Runnable or Handler.Callback.
         */
        @Override
        public void dispatchMessage(Message msg) {

            CameraAlbumActivity parentActivity = activityRef.get();
            if (parentActivity == null) {
                return;
            }
            switch (msg.what) {
                // 有选中的图片：显示数量，启用预览和确定按钮
                case 32769: {
                    // arg1 carries the number of selected photos. The count is redrawn and
                    // animated on every such message, e.g. a third selection shows 3.
                    int size = msg.arg1;
                    parentActivity.countText.setVisibility(View.VISIBLE);
                    parentActivity.reviewText.setEnabled(true);
                    parentActivity.confirmText.setEnabled(true);
                    parentActivity.confirmLayout.setEnabled(true);

                    parentActivity.countText.setText("" + size);
                    parentActivity.countText.startAnimation(parentActivity.popAnimation);
                }
                break;
                // 没有选中的图片：隐藏数量，禁用预览和确定按钮
                case 32770: {
                    parentActivity.countText.setVisibility(View.GONE);
                    parentActivity.reviewText.setEnabled(false);
                    parentActivity.confirmText.setEnabled(false);
                    parentActivity.confirmLayout.setEnabled(false);
                }
                break;
                default:
                    break;
            }
        }
    }

}
