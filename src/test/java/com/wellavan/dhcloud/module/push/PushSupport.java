/*
 * PushSupport builds on HomeTestSupport's backend server. Its constructor grants the lease, sets
 * user 30001, points the push URL at that server and empties the activity stack, then rom() resets
 * every static piece of push state. That state is RomUtil's caches, PushManager's impl, the
 * reported flag, SDK tokens and receiver callbacks. Tests read the server's requests through
 * calls() and the log through logFile(). stop() runs rom(null) before stopping home, so no ROM,
 * token or callback carries into the next test.
 */
package com.wellavan.dhcloud.module.push;

import com.huawei.hms.aaid.HmsInstanceId;
import com.wellavan.dhcloud.app.ActivityStack;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.main.HomeTestSupport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zk.push.emui.EMHuaWeiPushService;
import com.zk.push.miui.MiuiReceiver;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import app.support.util.CommonUtil;
import backend.BackendServer;
import zk.push.dispatch.PushManager;
import zk.push.util.PushLogger;
import zk.push.util.RomUtil;

/**
 * The signed-in state the push jobs start from (the home screen's, user 30001, lease granted, the
 * push API URL stored as the login reply's pns_url stores it), on a device whose ROM RomUtil has
 * found as it would from getprop; nothing registered with any push service yet.
 */
public class PushSupport {
    /**
     * Path prefixes that calls() matches against the server's recorded request paths.
     */
    public static final String REGISTER = "/api/v2/pushRegister/";
    public static final String UNREGISTER = "/api/v2/pushUnRegister/";

    public final HomeTestSupport home;
    public final BackendServer server;

    public PushSupport(String romName) throws Exception {
        home = new HomeTestSupport();
        server = home.server;
        server.grants.put("lease", true);
        CommonUtil.setUserId(30001);
        CommonUtil.setPnsUrl(server.url());
        // Activities left on the ActivityStack by an earlier test are finished, so the home screen
        // starts alone.
        ActivityStack.getInstance().finishAll();
        rom(romName);
    }

    /** RomUtil as after probing a device of this ROM (null: none probed yet); no channel chosen, no token. */
    public static void rom(String romName) {
        // Writing RomUtil's private caches skips probing, which would need getprop that the host
        // JVM lacks.
        ReflectionHelpers.setStaticField(RomUtil.class, "cachedRomName", romName);
        ReflectionHelpers.setStaticField(RomUtil.class, "cachedRomType", -1);
        RomUtil.setDisabled(false);
        // Clearing impl drops the implementation an earlier test's registration chose.
        ReflectionHelpers.setStaticField(PushManager.class, "impl", null);
        DHApplication.pushTokenReported = false;
        // Clears any token an earlier test issued, so the EMUI tests decide when one exists.
        HmsInstanceId.issueToken(null);
        // Null callbacks detach both receivers from the previous test's PushManager.
        MiPushClient.unregisterPush(null);
        MiuiReceiver.setCallback(null);
        EMHuaWeiPushService.setCallback(null);
    }

    /** The requests the push API received on this path. */
    public List<BackendServer.Call> calls(String prefix) {
        // The copy is taken under the list's lock and returned as a snapshot; requests recorded
        // later don't show up in it.
        synchronized (server.calls) {
            return server.calls.stream().filter(c -> c.path.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    /** The push log file as PushLogger writes it for MainActivity. */
    public static String logFile() throws Exception {
        File file = new File(AppDirs.logDir + PushLogger.fileName);
        // A missing file reads as empty text, so logged() gives false instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public void stop() {
        rom(null);
        home.stop();
    }
}
