/*
 * Shows the account's stored mobile number with a back button and a modify link that opens
 * ModifyPhoneVerifyCodeActivity with a slide transition.
 */
package com.wellavan.dhcloud.module.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.util.CommonUtil;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloudksffbm.R;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;

    private TextView phoneNumText;

    private TextView modifyText;

    private String phoneNumber;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modifyphone;
    }

    @Override
    public void initViews() {
        backImage = (ImageView) this.findViewById(R.id.modifyPhone_img_back);
        backImage.setOnClickListener(this);

        phoneNumText = (TextView) this.findViewById(R.id.modifyPhone_text_num);
        // phoneNumber is filled in initData, so the stored number appears here only if initData
        // ran before initViews; otherwise the text is set to null.
        phoneNumText.setText(phoneNumber);

        modifyText = (TextView) this.findViewById(R.id.modifyPhone_text_modify);
        modifyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modifyPhone_img_back:
                finish();
                break;
            case R.id.modifyPhone_text_modify:
                Intent verifyCodeIntent = new Intent(ModifyPhoneActivity.this, ModifyPhoneVerifyCodeActivity.class);
                startActivity(verifyCodeIntent);
                // Called right after startActivity so the new screen slides in from the right
                // while this one slides out to the left.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }

    }

    @Override
    public void initData() {
        this.phoneNumber = CommonUtil.getMobile();
    }
}
