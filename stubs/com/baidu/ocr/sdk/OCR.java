// Stand-in for the Baidu AI OCR SDK (not served): the cloud recognition service is not rebuilt,
// a test plays it. acceptKeys(ak, sk) makes an API key pair one the service knows; deliverText(text)
// hands over the text the service recognises in the next picture sent to it.
// initAccessTokenWithAkSk issues an access token only for a known key pair. recognizeAccurateBasic
// needs that token and a readable image file, and answers with the delivered text, one word entry
// per line (none when nothing was delivered: nothing recognised). Answers arrive on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class OCR {
    private static OCR instance;
    private static final Set<String> acceptedKeys = new HashSet<>();
    private static final Deque<String> recognisedTexts = new ArrayDeque<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Test hook: the service knows this API key / secret key pair. */
    public static synchronized void acceptKeys(String ak, String sk) {
        acceptedKeys.add(ak + "\n" + sk);
    }

    /** Test hook: the text the service recognises in the next picture. */
    public static synchronized void deliverText(String text) {
        recognisedTexts.add(text);
    }

    private static synchronized boolean isAccepted(String ak, String sk) {
        return acceptedKeys.contains(ak + "\n" + sk);
    }

    private static synchronized String nextText() {
        return recognisedTexts.poll();
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            fail(listener, new OCRError(1, "API Key 或 Secret Key 为空"));
        } else if (!isAccepted(ak, sk)) {
            fail(listener, new OCRError(2, "API Key 或 Secret Key 无效"));
        } else {
            accessToken = new AccessToken(UUID.randomUUID().toString());
            succeed(listener, accessToken);
        }
    }

    public void recognizeAccurateBasic(GeneralParams params, OnResultListener<GeneralResult> listener) {
        File image = params.getImageFile();
        if (accessToken == null) {
            fail(listener, new OCRError(3, "未获取 access token"));
        } else if (image == null || !image.isFile() || !image.canRead() || image.length() == 0) {
            fail(listener, new OCRError(4, "图片文件无法读取"));
        } else {
            List<WordSimple> words = new ArrayList<>();
            String text = nextText();
            if (text != null) {
                for (String line : text.split("\n")) {
                    words.add(new WordSimple(line));
                }
            }
            succeed(listener, new GeneralResult(words));
        }
    }

    private <T> void succeed(final OnResultListener<T> listener, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private void fail(final OnResultListener<?> listener, final OCRError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
