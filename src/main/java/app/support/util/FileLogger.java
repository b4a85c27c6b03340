/*
 * Appends timestamped lines to one of four log files under AppDirs.logDir, echoes every entry to
 * logcat, and moves a file to a single ".1" backup name once it grows past the size cap. Each
 * public entry point passes a fixed type code to the shared private writer. All entry points are
 * synchronized on the class, so writes from different threads, and use of the shared date
 * formatter, happen one at a time. The writer takes no lock of its own and depends on being
 * reached only through those entry points.
 */
package app.support.util;

import android.util.Log;

import com.wellavan.dhcloud.app.AppDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件日志记录
 */
public class FileLogger {
    /**
     * Rollover threshold in bytes: 1024 * 1024 * 2 = 2,097,152. The check below is strictly
     * greater-than, so a file of exactly that size is still appended to.
     */
    private static long maxFileSize = 1024 * 1024 * 2; // 2M
    public static String errorLogName = "errorLog.txt";
    /**
     * Backup names are computed once at class initialisation, e.g. "errorLog.txt" + ".1" gives
     * "errorLog.txt.1". Reassigning the public base name later does not change its backup name.
     */
    private static String errorLogBackupName = errorLogName + ".1";

    public static String tokenLogName = "tokenLog.txt";
    private static String tokenLogBackupName = tokenLogName + ".1";

    public static String liveLogName = "liveLog.txt";
    private static String liveLogBackupName = liveLogName + ".1";

    private static String tfLogName = "TFLog.txt";
    private static String tfLogBackupName = tfLogName + ".1";

    /**
     * One formatter is shared by all writes. SimpleDateFormat is not thread-safe, which is another
     * reason every write must go through a synchronized entry point.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 写入日志文件
     *
     * @param content   日志内容
     */
    private static void writeLog(String content, int type) {
        Log.e("dh_debug", content);
        String logFileName = "";
        String logBackupFileName = "";
        // Type codes map as 1 error, 2 token, 4 live and 5 TF. Any other code, including 3, leaves
        // the name empty, so the method returns after only the logcat output.
        switch (type) {
            case 1:
                logFileName = errorLogName;
                logBackupFileName = errorLogBackupName;
                break;

            case 2:
                logFileName = tokenLogName;
                logBackupFileName = tokenLogBackupName;
                break;
            case 4:
                logFileName = liveLogName;
                logBackupFileName = liveLogBackupName;
                break;

            case 5:
                logFileName = tfLogName;
                logBackupFileName = tfLogBackupName;
                break;
        }

        if (logFileName == null || logFileName.length() == 0) {
            return;
        }

        File folder = new File(AppDirs.logDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Paths are built by plain string concatenation with no separator added, so logDir must
        // already end with one.
        File file = new File(AppDirs.logDir + logFileName);
        boolean exists = file.exists();
        try {
            if (!exists) {
                file.createNewFile();
            } else {
                // Rollover happens before this write, so the line that triggers it lands in the
                // new empty file. The rename's boolean result is ignored, and any failure here is
                // swallowed, so writing goes on against whichever file is present.
                if (file.length() > maxFileSize) {
                    file.renameTo(new File(AppDirs.logDir + logBackupFileName));

                    file = new File(AppDirs.logDir + logFileName);
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            // 不能创建文件，不做操作
        }

        // The file is opened in append mode. Any I/O failure in this block is silently dropped, so
        // logging never throws to the caller.
        try {
            // 通过filename和mode构造的输出对象
            FileOutputStream out = new FileOutputStream(file, true);

            StringBuffer sb = new StringBuffer();

            String time = "";
            try {
                time = timeFormat.format(new Date());
            } catch (Exception e) {
            }

            // Each entry is the formatted time, a colon, the content and CRLF. If formatting
            // fails, the line starts with just the colon.
            sb.append(time);
            sb.append(":");
            sb.append(content);
            sb.append("\r\n");

            try {
                out.write(sb.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) { // 若是字符集不支持，采用默认的方式
                out.write(sb.toString().getBytes());
            }

            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * 直播日志
     *
     * @param content 日志内容
     */
    public synchronized static void logLive(String content) {
        writeLog(content, 4);
    }

    /**
     * TF读卡日志
     *
     * @param content 日志内容
     */
    public synchronized static void logTf(String content) {
        writeLog(content, 5);
    }

    /**
     * token日志
     *
     * @param content 日志内容
     */
    public synchronized static void logToken(String content) {
        writeLog(content, 2);
    }

    /**
     * 错误日志
     *
     * @param content 日志内容
     */
    public synchronized static void logError(String content) {
        writeLog(content, 1);
    }

}
