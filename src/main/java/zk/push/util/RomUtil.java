/*
 * Detects which vendor ROM the device runs and turns it into a numeric type that PushManager uses
 * to pick a push channel. isRom probes system properties through the getprop command and caches
 * the first name it finds. getRomType maps that name to 1 to 4, or -1 when detection is disabled
 * or no vendor matches. getRomName only reads the cached type.
 */
package zk.push.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {
    private static boolean disabled;
    private static String cachedRomName;
    private static int cachedRomType = -1;

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    /**
     * Probes in a fixed order (MIUI, EMUI, OPPO, VIVO), and the first property that is non-empty
     * wins. If none is found, the uppercased manufacturer is used, so a device reporting "vivo"
     * becomes "VIVO". The name is computed once and then reused for every query.
     */
    public static boolean isRom(String romName) {
        if (cachedRomName != null) {
            return cachedRomName.equals(romName);
        }

        String name = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(name)) {
            cachedRomName = "MIUI";
        } else {
            name = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(name)) {
                cachedRomName = "EMUI";
            } else {
                name = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(name)) {
                    cachedRomName = "OPPO";
                } else {
                    name = getSystemProperty("ro.vivo.os.version");

                    if (!TextUtils.isEmpty(name)) {
                        cachedRomName = "VIVO";
                    } else {
                        cachedRomName = Build.MANUFACTURER.toUpperCase();
                    }
                }
            }
        }
        return cachedRomName.equals(romName);
    }


    /**
     * read the system property
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            PushLogger.write("Unable to read prop " + propName + " exception:" + ex.getMessage());
            return null;
        } finally {
            if (input != null) {
                try {

                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    // 1 = MIUI, 2 = EMUI, 3 = VIVO, 4 = OPPO, -1 = none or disabled
    public static int getRomType() {
        // Only values of 0 or more count as cached. A stored -1 fails this test, so a disabled or
        // unmatched result is worked out again on the next call. Once a vendor code is cached,
        // setDisabled no longer has any effect.
        if (cachedRomType >= 0) {
            return cachedRomType;
        }

        if (disabled) {
            return (cachedRomType = -1);
        }

        if (isMiui()) {
            return (cachedRomType = 1);
        }
        if (isEmui()) {
            return (cachedRomType = 2);
        }
        if (isVivo()) {
            return (cachedRomType = 3);
        }
        if (isOppo()) {
            return (cachedRomType = 4);
        }
        return (cachedRomType = -1);
    }

    /**
     * Reads only the cache, so it returns "NOPUSH" until getRomType has found a vendor.
     */
    public static String getRomName() {
        switch (cachedRomType) {
            case 1:
                return "MIUI";
            case 2:
                return "EMUI";
            case 3:
                return "VIVO";
            case 4:
                return "OPPO";
            default:
                return "NOPUSH";
        }
    }

    public static void setDisabled(boolean disabled) {
        RomUtil.disabled = disabled;
    }
}
