/*
 * Writes push diagnostics to logcat and, when a log directory is configured, appends them to a
 * text file that rolls over to one backup once it passes 2 MiB. configure sets both the switch and
 * the directory. Until configure is called, logging is on and logDir is null, so messages reach
 * logcat only. All file errors are swallowed, so a failed write never reaches the caller.
 */
package zk.push.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushLogger {

    private static boolean enable = true;
    /**
     * The directory and file name are joined without a separator, so logDir must end in "/":
     * "/data/log/" gives "/data/log/zkpushLog.txt", while "/data/log" gives
     * "/data/logzkpushLog.txt".
     */
    public static String fileName = "zkpushLog.txt";
    private static String backupFileName = "zkpushLog.txt.1";
    private static String logDir;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void configure(boolean enabled, String dir) {
        enable = enabled;
        logDir = dir;
    }

    /**
     * Each entry is written as "timestamp:content" followed by CRLF, in UTF-8.
     */
    public static void write(String content) {
        if (enable) {
            Log.i("zkpush", content);
            if (TextUtils.isEmpty(logDir)) {
                return;
            }
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File logFile = new File(logDir + fileName);
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                } else if (logFile.length() > 2 * 1024 * 1024) {
                    logFile.renameTo(new File(logDir + backupFileName));
                    logFile = new File(logDir + fileName);
                    logFile.createNewFile();
                }
            } catch (Exception e) {
            }

            try {
                FileOutputStream fos = new FileOutputStream(logFile, true);
                StringBuffer buffer = new StringBuffer();
                String date = "";
                try {
                    date = dateFormat.format(new Date());
                } catch (Exception e) {
                }
                buffer.append(date).append(":").append(content).append("\r\n");
                try {
                    fos.write(buffer.toString().getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // This fallback only runs if UTF-8 is reported as unsupported, and it then
                    // uses the platform default charset.
                    fos.write(buffer.toString().getBytes());
                }
                fos.close();
            } catch (Exception e) {

            }

        }

    }


}
