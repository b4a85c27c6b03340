/*
 * Chooses a single vendor push channel for the device and forwards register and unregister to it.
 * register applies the disabled flag and logger settings, lets initChannel pick a channel from
 * RomUtil.getRomType, then delegates to that channel. The chosen channel sits in a static field
 * and is kept for the life of the process.
 */
package zk.push.dispatch;

import android.content.Context;

import com.zk.push.emui.HuaweiPushPlatform;
import com.zk.push.miui.MiuiPushChannel;
import com.zk.push.oppo.OppoPushChannel;
import com.zk.push.vivo.VivoPushChannel;

import zk.push.util.PushLogger;
import zk.push.util.RomUtil;

public class PushManager {

    /**
     * Stays null when no vendor matches, which turns register and unregister into no-ops.
     */
    private static PushChannel impl;

    public static void register(Context context, boolean debug, String logDir, boolean pushDisabled, PushCallback callback) {
        if (context == null) {
            return;
        }
        // This must run before initChannel, because getRomType reads the flag during detection.
        RomUtil.setDisabled(pushDisabled);
        PushLogger.configure(debug, logDir);
        initChannel();
        if (impl != null) {
            impl.register(context, debug, callback);
        }
    }

    /**
     * Runs only while impl is null. A rom type of -1, or any code outside 1 to 4, matches no case
     * and leaves impl null, so the next register tries again.
     */
    private static void initChannel() {
        if (impl != null) {
            return;
        }
        switch (RomUtil.getRomType()) {
            case 1: // MIUI
                impl = new MiuiPushChannel();
                break;
            case 2: // EMUI
                impl = new HuaweiPushPlatform();
                break;
            case 3: // VIVO
                impl = new VivoPushChannel();
                break;
            case 4: // OPPO
                impl = new OppoPushChannel();
                break;
        }
    }

    /**
     * Only reaches a channel after a successful register has set impl.
     */
    public static void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (impl != null) {
            impl.unregister(context);
        }
    }


}
