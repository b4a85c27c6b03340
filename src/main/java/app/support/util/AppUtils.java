/*
 * Collects static helpers: a root check, address formatters for Baidu and AMap location results,
 * empty-string and date normalizers, an MD5 hex digest of a file, and Bluetooth printing. The root
 * check looks for an executable su binary in fixed system directories, then in each PATH
 * directory. connectPrinter is the printing entry point: it lazily creates a shared handler and
 * BluetoothPrinter on DHApplication, then connects, prints at once or prompts, depending on the
 * printer's state. The handler turns printer messages into PrintCallback calls when one is
 * registered through setPrintCallback, otherwise into toasts and the showPrintDialog prompt, which
 * is kept in the static dialog field.
 */
package app.support.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import app.store.keyvalue.KeyValueStore;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.BluetoothPrinter;
import com.wellavan.dhcloud.common.print.PrintSettingActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloudksffbm.R;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * App相关的帮助类
 */
public class AppUtils {

    /**
     * 检查手机是否Root 权限
     */
    public static boolean isRooted() {
        // Short-circuits, so the PATH scan runs only when none of the fixed directories holds an
        // executable su.
        return hasSuInDefaultPaths() || hasSuInPathEnv();

    }

    private static List<String> pathDirs() {
        String pathEnv = System.getenv("PATH");
        // Splits on ':' as the Unix PATH format does, one list entry per directory.
        String[] paths = pathEnv.split(":");
        return Arrays.asList(paths);
    }

    /**
     * hard code su path
     */
    private static boolean hasSuInDefaultPaths() {
        String paths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/",
                "/sbin/", "/vendor/bin/"};
        try {
            for (String path : paths) {
                // Each entry already ends with '/', so plain concatenation yields a full path such
                // as /system/xbin/su; a file that exists but lacks execute permission does not
                // count.
                File su = new File(path + "su");
                if (su.exists() && su.canExecute()) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * find su in path Env
     */
    private static boolean hasSuInPathEnv() {
        List<String> paths = pathDirs();
        try {
            for (int i = 0; i < paths.size(); i++) {
                // The two-argument File constructor inserts the separator, so PATH entries need no
                // trailing slash.
                File file = new File(paths.get(i), "su");
                if (file.exists() && file.canExecute()) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 返回当前网络的状态
     */
    public static String getNetworkStatus() {

        // Returns one of two localized strings chosen by LocationUtil's connectivity check, using
        // the application context so no Activity is required.
        if (LocationUtil.isNetworkAvailable(BaseApplication.getContext())) {
            return BaseApplication.getContext().getString(R.string.net_open);
        } else {
            return BaseApplication.getContext().getString(R.string.net_close);
        }

    }

    /**
     * Builds a display address from the reverse-geocoded text with a leading 中国 removed, followed
     * by the name of the first POI whose name is non-null plus 附近; a location with neither yields
     * an empty string.
     */
    public static String getBaiduAddress(BDLocation location) {

        String address = "";

        if (location.hasAddr()) {

            address = location.getAddrStr();

        }

        if (address == null) {
            address = "";
        }

        if (address.startsWith("中国")) {
            // substring(2) drops exactly the two characters of the prefix; an address equal to the
            // prefix alone becomes empty.
            address = address.substring(2);
        }

        List<Poi> ps = location.getPoiList();

        if (ps != null) {

            for (Poi p : ps) {

                if (p.getName() == null) {
                    continue;
                }

                address += p.getName() + "附近";

                // Only one POI name is appended; POIs with null names are skipped so the next one
                // can be used.
                break;
            }

        }

        return address;

    }

    /**
     * Null, empty and the four-letter literal text null all return "".
     */
    public static String emptyIfNull(String content) {

        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            return "";
        }

        return content;
    }

    public static String formatDateTime(String dateTime) {
        // Only inputs shorter than the 19 characters of the full pattern are touched. A shorter
        // string with single-digit fields parses and is re-emitted zero-padded to 19 characters. A
        // string that fails to parse, a null, or one already 19 or longer comes back unchanged.
        if (dateTime != null && dateTime.length() < 19) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Parsing and formatting share the same fixed GMT+8 zone, so the time is not shifted
            // between input and output.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date date = formatter.parse(dateTime);
                return formatter.format(date.getTime());
            } catch (ParseException e) {
            }
        }
        return dateTime;
    }

    public static String fileMd5(File file) {
        // Directories and missing paths return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
            // final chunk does not hash stale buffer bytes.
            while ((len = in.read(buffer, 0, 1024)) != -1) {

                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure while opening, reading or hashing returns null, the same as a non-file
            // argument.
            return null;
        }
        // Signum 1 makes the 16-byte digest a non-negative number, so toString(16) gives no minus
        // sign but drops leading zeros.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5Str = bigInt.toString(16);
        StringBuilder md5Buf = new StringBuilder();
        // Left-pads to the 32 hex digits of a 128-bit digest; for example a digest whose first
        // byte is 0x0a gives 31 digits, so one '0' is prepended.
        for (int i = 0; i < 32 - md5Str.length(); i++) {
            md5Buf.append("0");
        }
        md5Buf.append(md5Str);

        return md5Buf.toString();

    }

    /**
     * Returns AMap's address text, empty when absent; when it contains 靠近, every occurrence is
     * removed and a single 附近 is appended at the end.
     */
    public static String getAmapAddress(AMapLocation location) {

        String address = location.getAddress();

        if (address == null) {
            address = "";
        }

        if (address.contains("靠近")) {
            address = address.replace("靠近", "") + "附近";
        }

        return address;

    }

    /**
     * Shared by every showPrintDialog call; the isShowing check on it keeps a second prompt from
     * stacking over a visible one.
     */
    public static ConfirmDialog dialog;

    /**
     * 显示打印配置提示
     *
     * @param context
     */
    public static void showPrintDialog(final Context context) {

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The context is cast to Activity in the listener and below, so callers must pass an
        // Activity.
        dialog = new ConfirmDialog(context, "",
                context.getString(R.string.ZKGJ002661), ConfirmDialog.TYPE_TWO_BUTTONS,
                new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button1: {

                                // The back extra and request code 10010 go to
                                // PrintSettingActivity, so the caller's onActivityResult sees
                                // 10010 when the settings screen returns.
                                Intent it = new Intent(context,
                                        PrintSettingActivity.class);
                                it.putExtra("back", true);
                                ((Activity) context).startActivityForResult(it,
                                        10010);
                                ((Activity) context).overridePendingTransition(
                                        R.anim.slide_right_in,
                                        R.anim.slide_left_out);
                                dialog.dismiss();

                                break;
                            }
                            case R.id.button2: {
                                dialog.dismiss();

                                break;
                            }
                            default:
                                break;
                        }

                    }
                });

        dialog.setButtonText(context.getString(R.string.ZKGJ000450), R.id.button1);

        // The dialog is built and stored even when this check skips showing it, for example on the
        // settings screen itself.
        if (!((Activity) context).isFinishing()
                && !(context instanceof PrintSettingActivity)) {

            dialog.show();

        }

    }

    /**
     * When non-null, the connectPrinter handler reports states and errors through it instead of
     * toasts and dialogs; being static, it stays registered until replaced or set to null.
     */
    public static PrintCallback printCallback;

    public static void setPrintCallback(PrintCallback printCallback) {

        AppUtils.printCallback = printCallback;
    }

    /**
     * Each method matches one handler case: waiting for states 0 and 1, connecting for 2,
     * connected for 3, and print error, device unavailable, paper out and offline for message
     * codes 5 to 8.
     */
    public interface PrintCallback {

        public void onWaitingForConnection();

        public void onConnecting();

        public void onConnected();

        public void onDeviceUnavailable();

        public void onPrintError();

        public void onPaperOut();

        public void onPrinterOffline();
    }

    /**
     * Written on each connectPrinter call and read by the shared handler, so only the most recent
     * caller's screen and content are used.
     */
    private static Context printContext;
    private static String printContent;

    /**
     * 蓝牙打印
     *
     * @param context
     * @param startPrintContent 启动时就打印的内容
     */
    @SuppressLint("HandlerLeak")
    public static void connectPrinter(final Context context,
                                      final String startPrintContent) {

        // The handler is created once; it reads the context and startPrintContent of the latest
        // call, so a reconnect prints that call's content and shows its messages on its screen.
        printContext = context;
        printContent = startPrintContent;
        // The null check makes the handler a one-time singleton; as a plain Handler it binds to
        // the Looper of the thread that first calls this method.
        if (DHApplication.handler == null)
            DHApplication.handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    Context context = printContext;
                    String startPrintContent = printContent;
                    // A what of 1 carries a connection state in arg1, and 5 to 8 are error
                    // reports; any other code is ignored.
                    switch (msg.what) {
                        case 1: // 连接状态变化
                            switch (msg.arg1) {
                                case 3:

                                    if (msg.obj != null) {

                                        // A non-null obj comes from the already-connected branch
                                        // below. A real connect event carries no obj and prints
                                        // the latest call's start content. Text is passed with the
                                        // GBK charset name.
                                        DHApplication.printer.print(
                                                String.valueOf(msg.obj),
                                                "GBK");

                                    } else {

                                        if (!TextUtils
                                                .isEmpty(startPrintContent)) {

                                            DHApplication.printer.print(
                                                    startPrintContent,
                                                    "GBK");

                                        }

                                    }

                                    Log.d("蓝牙调试", "已连接.....");

                                    // The callback or toast fires both for real connections and
                                    // for the message posted from the already-connected branch, so
                                    // printing while already connected also notifies the caller.
                                    if (printCallback != null) {
                                        printCallback.onConnected();
                                    } else if (context != null
                                            && !((Activity) context)
                                            .isFinishing())
                                        Toast.makeText(context,
                                                context.getString(R.string.ZKGJ001247),
                                                Toast.LENGTH_SHORT).show();

                                    break;
                                case 2:

                                    Log.d("蓝牙调试", "正在连接.....");

                                    if (printCallback != null) {
                                        printCallback.onConnecting();
                                    }

                                    break;
                                case 1:
                                case 0:

                                    Log.d("蓝牙调试", "等待连接.....");

                                    if (printCallback != null) {
                                        printCallback.onWaitingForConnection();
                                    }

                                    break;
                            }
                            break;
                        case 5:
                            if (printCallback != null) {
                                printCallback.onPrintError();
                            } else if (context != null
                                    && !((Activity) context).isFinishing()) {
                                Toast.makeText(context,
                                        context.getString(R.string.ZKGJ001252),
                                        Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case 6:
                            if (printCallback != null) {
                                printCallback.onDeviceUnavailable();
                            } else if (context != null
                                    && !((Activity) context).isFinishing()) {
                                Toast.makeText(context,
                                        context.getString(R.string.ZKGJ002725),
                                        Toast.LENGTH_SHORT).show();

                                // Unavailable device here and offline printer in case 8 also open
                                // the settings prompt so another printer can be chosen; paper out
                                // and print errors only show a toast.
                                showPrintDialog(context);

                            }

                            break;

                        case 7:
                            if (printCallback != null) {
                                printCallback.onPaperOut();
                            } else if (context != null
                                    && !((Activity) context).isFinishing()) {
                                Toast.makeText(context,
                                        context.getString(R.string.ZKGJ000460),
                                        Toast.LENGTH_SHORT).show();
                            }

                            break;

                        case 8:
                            if (printCallback != null) {
                                printCallback.onPrinterOffline();
                            } else if (context != null
                                    && !((Activity) context).isFinishing()) {

                                Toast.makeText(context,
                                        context.getString(R.string.ZKGJ000468),
                                        Toast.LENGTH_SHORT).show();
                                showPrintDialog(context);

                            }

                            break;
                    }
                }
            };

        // 如果蓝牙服务未初始化，这初始化蓝牙打印
        if (DHApplication.printer == null) {
            // Built with the application context so it outlives the Activity that first triggered
            // printing, and it reports to the shared handler.
            DHApplication.printer = new BluetoothPrinter(BaseApplication.getContext(),
                    DHApplication.handler);
        }

        // The branches are tried in order: printer not available, connected, idle with a saved
        // device, other enabled states, Bluetooth off and requestable, and finally a plain toast.
        if (!DHApplication.printer.isAvailable()) {

            if (context != null && !((Activity) context).isFinishing())
                Toast.makeText(context,
                        context.getString(R.string.ZKGJ001250),
                        Toast.LENGTH_SHORT).show();

        } else if (DHApplication.printer.isEnabled()
                && DHApplication.printer.getState() == BluetoothPrinter.STATE_CONNECTED) {

            //如果已经连接上了，直接发送打印内容
            if (!TextUtils.isEmpty(startPrintContent)) {
                // Rather than printing directly, a state-3 message carrying the content in obj
                // goes through the handler, so printing runs on the handler's thread and takes the
                // obj branch there.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 3;
                msg.obj = startPrintContent;
                DHApplication.handler.sendMessage(msg);

                if (context != null && !((Activity) context).isFinishing())
                    Toast.makeText(context,
                            context.getString(R.string.ZKGJ003215),
                            Toast.LENGTH_SHORT).show();
            }

        } else if (DHApplication.printer.isEnabled()
                && (DHApplication.printer.getState() == 0
                || DHApplication.printer.getState() == 1)) {

            // Idle states 0 and 1 try to reconnect to the address saved under
            // print_paired_address; an empty address or one that finds no device falls back to the
            // settings prompt.
            String lastAddress = KeyValueStore.getString(
                    "print_paired_address", "");

            BluetoothDevice device = null;

            if (!TextUtils.isEmpty(lastAddress))
                device = DHApplication.printer.findDevice(lastAddress);

            if (device != null) {

                // connect only starts the attempt; the content in printContent is printed later,
                // when the handler receives state 3 with no obj.
                DHApplication.printer.connect(device);

                if (context != null && !((Activity) context).isFinishing())
                    Toast.makeText(context,
                            context.getString(R.string.ZKGJ003236),
                            Toast.LENGTH_SHORT).show();

            } else {

                showPrintDialog(context);

            }

        } else if (DHApplication.printer.isEnabled()) {

            // Enabled but in any other state, for example mid-connection, only shows the prompt.
            showPrintDialog(context);

        } else if (!(((Activity) context).isFinishing() || context instanceof PrintSettingActivity)) {
            // Asks the system to turn Bluetooth on, with request code 0; skipped when the Activity
            // is finishing or is the settings screen.
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);

            ((Activity) context).startActivityForResult(enableIntent, 0);

        } else {

            // Of the cases reaching here, only a settings screen that is not finishing gets this
            // toast.
            if (context != null && !((Activity) context).isFinishing())
                Toast.makeText(context,
                        context.getString(R.string.ZKGJ001251),
                        Toast.LENGTH_SHORT).show();

        }

    }

}
