/*
 * Registers two bridge calls that hand work to other screens: scanQRCode opens the capture
 * activity, and getOCR opens the camera shoot activity in OCR mode. Each call passes the auth
 * check, stores its JS callback on the activity (scanCallback or ocrCallback) and starts the
 * screen, so the result goes back later through that stored callback, not from here. getOCR stops
 * early with a one-button dialog when either OCR key is empty.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import app.support.util.CommonUtil;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloud.jsbridge.MessageHandler;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码、OCR相关的JS接口
 */
public class ScanHandlers {

    /**
     * 对应的提示Dialog成员变量
     */
    private static ConfirmDialog ocrDialog;

    /**
     * 注册扫码、OCR相关的JS接口
     */
    public static void registerScanHandlers(final BaseActivity activity, final BridgeWebView webView) {

        //扫码
        webView.registerHandler("scanQRCode", new MessageHandler() {
            @Override
            public void handle(String content, CallbackFunction function) {
                if (!JsAuth.checkAuth("scanQRCode", function)) return;

                // desc only overrides the screen title. Empty input or malformed JSON leaves it
                // empty, so the order_qr string is used; e.g. {"desc":"Scan box"} gives that title
                // and {} gives the default.
                String desc = "";
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        desc = json.optString("desc", "");
                    } catch (JSONException e) {
                        //ignore
                    }
                }

                activity.scanCallback = function;
                Intent intent = new Intent(activity, CaptureActivity.class);
                intent.putExtra("title", TextUtils.isEmpty(desc) ? activity.getString(R.string.order_qr) : desc);
                intent.putExtra("tips", activity.getText(R.string.scan_hint));
                intent.putExtra("from", "from_h5");
                activity.startActivity(intent);
            }
        });

        //文字识别OCR
        webView.registerHandler("getOCR", new MessageHandler() {
            @Override
            public void handle(String content, CallbackFunction function) {
                if (!JsAuth.checkAuth("getOCR", function)) return;

                String ak = CommonUtil.getBaiduOcrApiKey();
                String sk = CommonUtil.getBaiduOcrSecretKey();
                if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
                    // The dialog is held in a static field so that the click listener, created
                    // inside this expression, can reach it to dismiss it. Only button3 closes it,
                    // and the JS callback gets no reply on this path.
                    ocrDialog = new ConfirmDialog(activity, activity.getString(R.string.ZKGJ002419), activity.getString(R.string.ocr_nokey), ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId()==R.id.button3) {
                                ocrDialog.dismiss();
                            }
                        }
                    });
                    ocrDialog.show();
                    return;
                }

                // These defaults stay when the JSON is malformed or a key is missing, and parseInt
                // is given 0 as its default. E.g. {"width":"300","type":"pricetag"} gives width
                // 300, height 0 and type true; any other type string gives false.
                int width = 0;
                int height = 0;
                boolean type = false;
                try {
                    JSONObject json = new JSONObject(content);
                    String _width = json.optString("width");
                    String _height = json.optString("height");
                    String _type = json.optString("type");
                    width = CommonUtil.parseInt(_width, 0);
                    height = CommonUtil.parseInt(_height, 0);
                    type = "pricetag".equals(_type);
                } catch (JSONException e) {
                    //ignore
                }

                //跳转到OCR识别页面
                Intent intent = new Intent(activity, CameraShootActivity.class);
                Bundle extras = new Bundle();
                extras.putBoolean("isocr", true);
                extras.putString("viewId", "ocr_pic");
                extras.putInt("count", 1);
                extras.putBoolean("singleMode", true);
                intent.putExtra("AK", ak);
                intent.putExtra("SK", sk);
                // A size of 0 or less is not put on the intent at all, so the shoot screen sees no
                // width or height extra rather than a zero.
                if (width > 0) {
                    intent.putExtra("width", width);
                }
                if (height > 0) {
                    intent.putExtra("height", height);
                }
                intent.putExtra("pricetag", type);
                intent.putExtras(extras);
                activity.startActivity(intent);
                // The callback is stored after the screen is started; each call replaces the
                // callback from an earlier one.
                activity.ocrCallback = function;
            }
        });

    }
}
