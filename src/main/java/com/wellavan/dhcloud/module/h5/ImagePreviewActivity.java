/*
 * Shows the photo paths from a SelectedPhotos intent extra as pages of a Banner that does not
 * auto-scroll, starting at the position given by getCount(). Each page loads its image with Glide
 * and fit-centres it, and tapping any page closes the activity.
 */
package com.wellavan.dhcloud.module.h5;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.module.h5.photo.SelectedPhotos;
import com.wellavan.dhcloudksffbm.R;

public class ImagePreviewActivity extends BaseActivity {
    private Banner banner;
    private SelectedPhotos previewData;
    @Override
    public int getLayoutId() {
        return R.layout.activity_imagepreview;
    }

    @Override
    public void readIntentData() {
        // Stays null when the extra is absent, in which case bindBanner leaves the banner empty.
        previewData = (SelectedPhotos)getIntent().getSerializableExtra("preview_data");

    }

    @Override
    public void initViews() {
        banner = findViewById(R.id.imagepreview_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindBanner reads banner and previewData, which initViews and readIntentData set, so
        // those must have run before this call.
        bindBanner();
    }

    private void bindBanner(){
        if(previewData == null){
            return;
        }
        banner.setItem(previewData.getPaths());
        banner.setAutoScroll(false);
        banner.setCurrent(previewData.getCount());
        banner.setBannerViewProvider(new Banner.ItemViewProvider() {
            @Override
            public View createView(ViewGroup parent, String data, int po) {
                ImageView imageView = new ImageView(parent.getContext());
                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                // Wrap-content on both axes lets fitCenter scale each image inside the pager page.
                layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(layoutParams);

                GlideHelper.with(ImagePreviewActivity.this).load(data).fitCenter().into(imageView);

                return imageView;
            }
        });

        banner.setItemClickListener(new Banner.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                finish();
            }
        });
    }
}
