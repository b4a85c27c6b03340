/*
 * Static helpers shared by the login tests. startServer starts BackendServer, points CommonUtil at
 * it and wipes the stored credentials, the cache files and DHApplication's static flags, because
 * these outlive a single test in one JVM. signedIn then stores a session on top of that clean
 * state, so it must run after startServer. waitFor and nextStarted drive the Robolectric main
 * looper while background requests finish. Served ties startServer and stop to each test's @Before
 * and @After.
 */
package com.wellavan.dhcloud.module.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.store.keyvalue.KeyValueStore;
import app.support.util.CommonUtil;

import backend.BackendServer;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.DHApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Shared setup of the way-in tests: the backend stand-in the app points at, and no login stored yet. */
final class WayIn {
    /** Users of stubs/backend/data.json ("login"): twelve suppliers and none chosen; a default supplier; none. */
    static final String MOBILE_MANY = "13800138000";
    static final String MOBILE_DEFAULT = "13900139000";
    static final String MOBILE_NONE = "13700137000";

    /**
     * Only static members; not meant to be instantiated.
     */
    private WayIn() {
    }

    static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        CommonUtil.setServerUrl(server.url());
        CommonUtil.clearLoginData();
        CommonUtil.setMobile("");
        CommonUtil.savePassword("");
        CommonUtil.setHashCode("");
        // A dialog left over from an earlier test would satisfy the wait in the unauthorized-reply
        // test at once.
        CommonUtil.loginDialog = null;
        KeyValueStore.putLong("login_errorcount", 0L);
        linkCacheFolder();
        // delete returns false when the file is absent, which is ignored; with both files gone,
        // cache login works only after a test writes them again.
        new File(AppDirs.autoCacheDir + "login").delete();
        new File(AppDirs.autoCacheDir + "supplier").delete();
        // Static application state persists across tests in one JVM, so it is reset to a first
        // launch with no activities and no recent unauthorized reply.
        DHApplication.activityCount = 0;
        DHApplication.firstLaunch = true;
        DHApplication.lastUnauthorizedTime = 0;
        return server;
    }

    /**
     * AppDirs is fixed by the first test of the JVM, while each test has its own data folder, and
     * FileUtils reads an absolute path outside the data folder as relative to the files folder: there,
     * link to the one cache folder, so the cache files are read where they are written, as on a device.
     */
    private static void linkCacheFolder() throws Exception {
        // Runs only when the fixed cache folder lies outside this test's data folder. For example,
        // an autoCacheDir of "/x/cache/" gives a link at the app root dir plus "x/cache/", because
        // substring(1) drops the leading slash before the path is appended.
        if (!AppDirs.autoCacheDir.startsWith(CommonUtil.getDataPath())) {
            File seen = new File(CommonUtil.getAppRootDir() + AppDirs.autoCacheDir.substring(1));
            // createSymbolicLink needs the parent folder of the link to exist.
            seen.getParentFile().mkdirs();
            // The link target is created too, so writes through either path land in one folder.
            new File(AppDirs.autoCacheDir).mkdirs();
            Files.createSymbolicLink(seen.toPath(), new File(AppDirs.autoCacheDir).toPath());
        }
    }

    /** A user signed in earlier: the server's session and the token family the app stored for it. */
    static BackendServer.Session signedIn(BackendServer server, String mobile, long uid) {
        BackendServer.Session session = server.issueSession(mobile);
        CommonUtil.setToken(session.token);
        CommonUtil.setRefreshToken(session.refreshToken);
        CommonUtil.setTokenExpireTime(session.expireTime);
        CommonUtil.setRefreshTokenExpireTime(session.refreshExpireTime);
        // Refresh decisions compare the time left with half of this value, so it is set to the
        // full lifetime the server issues.
        CommonUtil.setTokenValidTime(BackendServer.TOKEN_LIFETIME);
        CommonUtil.setUserId(uid);
        return session;
    }

    /** Runs posted work and waits (at most ten seconds) for background requests until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each come to about ten seconds, plus the time the idling
        // takes.
        for (int i = 0; i < 500; i++) {
            // Idling runs the main-thread work that background replies have posted before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the next activity the app starts and returns its intent, or null. */
    static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A lambda can only capture effectively final locals, so the result is passed out through
        // a one-element array.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // after a timeout the result is null.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static String started(Intent intent) {
        // Null-safe, so a missing start compares as null in an assertion instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** For a test class: the backend stand-in started before each test and stopped after it. */
    public abstract static class Served {
        protected BackendServer server;

        @Before
        public void startServer() throws Exception {
            server = WayIn.startServer();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }
}
