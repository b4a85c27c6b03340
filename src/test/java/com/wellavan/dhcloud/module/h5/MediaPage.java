/*
 * Starts a backend, signs in, opens H5ContentActivity on a page, and drives the JS bridge as the
 * page script does. send hands handleMessages a one-message queue, and reply polls the last
 * JavaScript the web view evaluated for the matching responseId. Helpers cover the activity the
 * app started, shooting with the camera, pictures served by the backend, and a SQLite-backed media
 * provider. waitUntil pumps the main looper while polling. Opened ties one page to each test, and
 * close resets the JsAuth state that config changes.
 */
package com.wellavan.dhcloud.module.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.handlers.JsAuth;
import com.wellavan.dhcloudksffbm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;

import app.support.util.CommonUtil;
import backend.BackendServer;

/**
 * A backend page open in H5ContentActivity, signed in against the backend stand-in, calling the
 * bridge as its script does (the fetched queue handed to handleMessages); replies are read from
 * what the bridge sends back to the page.
 */
public class MediaPage {
    /**
     * Replies reach the page as a call to this function with the message JSON as its argument.
     * reply strips the prefix and the two trailing characters to get the JSON back.
     */
    private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer server;
    public final H5ContentActivity activity;
    public final BridgeWebView webView;
    /**
     * Counts sends on this page so callback ids stay distinct even when two sends fall in the same
     * millisecond.
     */
    private int callbackSeq;

    public MediaPage() throws Exception {
        server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        CommonUtil.setUploadUrl(server.url());
        // The session token comes from the backend, so the page's later backend calls are signed
        // in.
        CommonUtil.setToken(server.issueSession("13900001111").token);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, H5ContentActivity.class)
                .putExtra("url", server.url() + "/h5fw/#/_react_/visitPhotos").putExtra("title", "拜访拍照");
        activity = Robolectric.buildActivity(H5ContentActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.h5_webView);
        // Robolectric's WebView loads nothing, so page-finished is delivered by hand before the
        // first bridge call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // The JS-API check is turned off before any test call; close turns it back on.
        call("config", "{\"auth\":\"false\",\"jsApiList\":[]}");
    }

    /** Sends a page's call; returns its callback id. */
    public String send(String handler, String data) throws Exception {
        // For example "cb_1_" followed by the current millis for the first send.
        String id = "cb_" + (++callbackSeq) + "_" + System.currentTimeMillis();
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", id)
                .put("data", new JSONObject(data));
        // The page script hands over a queue of messages, so even a single call is wrapped in a
        // JSON array.
        webView.handleMessages("[" + message + "]");
        return id;
    }

    /** The reply to a call, waiting up to 10 s. */
    public JSONObject reply(String callbackId) throws Exception {
        String[] data = new String[1];
        // Each round looks only at the last evaluated script. Scripts without the prefix, or
        // replies for another id, mean keep waiting.
        waitUntil(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js == null || !js.startsWith(PREFIX)) {
                return false;
            }
            JSONObject message = new JSONObject(js.substring(PREFIX.length(), js.length() - 2));
            // optString gives an empty string when responseId is missing, so messages that are not
            // replies never match.
            data[0] = callbackId.equals(message.optString("responseId")) ? message.getString("responseData") : null;
            return data[0] != null;
        });
        return new JSONObject(data[0]);
    }

    public JSONObject call(String handler, String data) throws Exception {
        return reply(send(handler, data));
    }

    /** Shows the screen the app started last, which must be of the given type. */
    public <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue. Robolectric records the start
        // without launching, so the activity is built from that intent here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The camera screen the app started, with the camera allowed and started. */
    public CameraShootActivity camera() {
        // Granting CAMERA before the screen is created means it never waits on a prompt. The 200
        // ms idle lets the camera bind.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraShootActivity camera = started(CameraShootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return camera;
    }

    /** Taps the shutter (multi-photo mode) and waits until the photo is counted. */
    public static void shoot(CameraShootActivity camera, int taken, int count) {
        camera.findViewById(R.id.takePhoto).performClick();
        // Waits until the counter reads "taken/count", e.g. "2/3", and the shutter is enabled
        // again, so the next tap is not dropped.
        waitUntil(() -> (taken + "/" + count).contentEquals(((TextView) camera.findViewById(R.id.pic_size)).getText())
                && camera.findViewById(R.id.takePhoto).isEnabled());
    }

    /** chooseImage from the camera: takes the photos and returns the page's local ids. */
    public JSONArray takePhotos(int count) throws Exception {
        String callbackId = send("chooseImage", "{\"sourceType\":\"camera\",\"count\":" + count + "}");
        CameraShootActivity camera = camera();
        for (int i = 1; i <= count; i++) {
            shoot(camera, i, count);
        }
        // usePhoto confirms the photos taken, and the reply to chooseImage carries their local
        // ids.
        camera.findViewById(R.id.usePhoto).performClick();
        return reply(callbackId).getJSONArray("localIds");
    }

    /** The bytes of a picture the backend serves. */
    public byte[] picture(String path) throws Exception {
        // Reads the whole response body into memory.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Stops the backend; the next page starts with the JS-API check on again. */
    public void close() {
        server.stop();
        // config with auth "false" changes these statics, so they are put back for the next page.
        JsAuth.enabled = true;
        JsAuth.authList = null;
    }

    /** The device's media store ("media" authority): an image table in SQLite. */
    public static class Gallery extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " description TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, is_pending INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        /** A row's image is written to the provider's folder, under the row's id. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row URI carries the id SQLite assigned. An output stream supplier is
            // registered for that URI, so opening an output stream on the row writes to
            // gallery/<id>.jpg.
            Uri row = ContentUris.withAppendedId(uri, db.insert("images", null, values));
            File file = file(getContext(), row);
            file.getParentFile().mkdirs();
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        public static File file(Context context, Uri row) {
            return new File(context.getFilesDir(), "gallery/" + ContentUris.parseId(row) + ".jpg");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The selection and its arguments are ignored; update and delete act only on the id at
            // the end of the URI.
            return db.update("images", values, "_id=" + ContentUris.parseId(uri), null);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", "_id=" + ContentUris.parseId(uri), null);
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as JPEG, whatever its URI.
            return "image/jpeg";
        }
    }

    /**
     * Unlike a plain supplier, a Check may throw, and waitUntil turns that into a test failure.
     */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs posted work until the check holds, for at most 10 s. */
    public static void waitUntil(Check check) {
        try {
            // At most 500 rounds with 20 ms sleeps, about 10 s plus the time spent idling. An
            // exception from the check fails at once rather than being retried.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (check.holds()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** For a test class: a page opened before each test and closed after it. */
    public abstract static class Opened {
        protected MediaPage page;

        @Before
        public void openPage() throws Exception {
            page = new MediaPage();
        }

        @After
        public void closePage() {
            page.close();
        }
    }
}
