/*
 * Base for all screens. onCreate pushes the activity onto ActivityStack and runs the layout and
 * init hooks in a fixed order. onPostCreate registers with EventBus only when a subclass declares
 * @Subscribe methods. onDestroy undoes that registration, removes the stack entry and closes any
 * open Realm. In between, the activity holds callbacks for requests from the web bridge, answers
 * the UnionPay one from onActivityResult, and offers a loading dialog built on first use and a
 * main-thread Handler.
 */
package com.wellavan.dhcloud.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.jsbridge.CallbackFunction;
import com.wellavan.dhcloudksffbm.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import app.location.LocationManager;
import app.support.util.WebViewBridge;
import app.store.keyvalue.KeyValueStore;
import io.realm.Realm;

/**
 * 所有界面的基类：onCreate 中依次 setContentView(getLayoutId())、readIntentData()、initData()、
 * initViews()、checkLaunchFlag()；界面入栈/出栈；有 @Subscribe 方法的界面注册到 EventBus；
 * 加载中对话框；网页桥接回调。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this at the start of onCreate, so it is null only before onCreate runs.
     */
    protected Context context;

    /** 网页桥接的回调：选图、扫码、文字识别、定位、返回键 */
    public CallbackFunction chooseImageCallback;
    public CallbackFunction scanCallback;
    public CallbackFunction ocrCallback;
    /**
     * Created with the activity, so it is ready before any OCR result arrives.
     */
    public final OcrHelper ocrHelper = new OcrHelper();
    public CallbackFunction locationCallback;
    public LocationManager locationManager;
    public CallbackFunction historyBackCallback;
    /** 网页发起的银联支付：结果在 onActivityResult 中回复 */
    public CallbackFunction unionPayCallback;

    /** 录音文件名(不含扩展名)、正在播放的语音文件 */
    public String wavVoiceStr;
    public String playingVoicePath;

    /** 本界面的消息：在主线程交给 handleMessage */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Forwards to the overridable hook, so subclasses handle messages without their own
            // Handler. Because the handler uses the main looper, the hook runs on the UI thread
            // even for messages sent from worker threads.
            BaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * Opened only by getRealm and closed in onDestroy.
     */
    private Realm realm;
    private Dialog loadingDialog;
    private TextView loadingText;

    /**
     * Used by setContentView before any other hook runs, so every subclass must return a valid
     * layout.
     */
    public abstract int getLayoutId();

    /**
     * Empty hooks for subclasses, called from onCreate in this order after the layout is set, so
     * views exist by the time they run.
     */
    public void readIntentData() {
    }

    public void initData() {
    }

    public void initViews() {
    }

    public void checkLaunchFlag() {
    }

    public void handleMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Pushed first and removed in onDestroy, so the stack holds every screen from creation
        // until it is destroyed.
        ActivityStack.getInstance().pushActivity(this);
        setContentView(getLayoutId());
        readIntentData();
        initData();
        initViews();
        checkLaunchFlag();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 在子类 onCreate 之后注册，子类已自行注册的不再重复注册
        registerEventBus(this, BaseActivity.class);
    }

    /** 银联支付控件的结果（pay_result）交给发起支付的网页 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers only when a UnionPay request is pending and the result carries pay_result; other
        // results pass through untouched. Clearing the callback keeps a later result from
        // answering the same request again.
        if (unionPayCallback != null && data != null && data.hasExtra("pay_result")) {
            WebViewBridge.answerUnionPay(unionPayCallback, data.getStringExtra("pay_result"));
            unionPayCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from reaching a screen that is being torn down.
        unregisterEventBus(this);
        ActivityStack.getInstance().removeActivity(this);
        // Pairs with the lazy open in getRealm. Nulling the field means a later getRealm call
        // would open a fresh instance instead of returning a closed one.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    /** 本界面的 Realm，首次使用时打开，界面销毁时关闭 */
    public Realm getRealm() {
        if (realm == null) {
            realm = Realm.getInstance(KeyValueStore.configuration);
        }
        return realm;
    }

    /** 有 @Subscribe 方法(基类以下声明)且尚未注册的对象注册到 EventBus */
    static void registerEventBus(Object subscriber, Class<?> baseClass) {
        // Skipping subscribers that are already registered avoids EventBus's exception on double
        // registration, for example when a subclass registered itself in onCreate.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        // Walks from the runtime class up to, but not including, baseClass, so @Subscribe methods
        // in BaseActivity or above are not counted. For a direct subclass, only that subclass's
        // own declared methods are checked.
        for (Class<?> c = subscriber.getClass(); c != baseClass; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    EventBus.getDefault().register(subscriber);
                    return;
                }
            }
        }
    }

    static void unregisterEventBus(Object subscriber) {
        // Only registered subscribers are unregistered, so screens that never registered pass
        // through without a call.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    //===============加载中对话框==================
    public void showLoading(String message) {
        // Built once on first use and reused; later calls only change the text and show the dialog
        // again.
        if (loadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // 16dp converted to pixels with the screen density, for example 32 px at density 2.0.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            loadingText = new TextView(this);
            loadingText.setPadding(padding, 0, 0, 0);
            layout.addView(loadingText);
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(layout);
        }
        // A null or empty message falls back to the default loading string.
        loadingText.setText(TextUtils.isEmpty(message) ? getString(R.string.loading) : message);
        loadingDialog.show();
    }

    public void updateLoading(String message) {
        // Before the first showLoading there is no text view, so updates are ignored.
        if (loadingText != null) {
            loadingText.setText(message);
        }
    }

    public void hideLoading() {
        // Does nothing if the dialog was never built.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** 文字识别结果交给网页的 ocr 回调 */
    public class OcrHelper {
        public void handleOcrResult(String result) {
            ocrCallback.onResult(result);
        }
    }
}
