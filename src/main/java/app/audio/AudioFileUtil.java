/*
 * Builds absolute paths for raw PCM recording segments and final WAV files, each in its own app
 * directory that is created on demand, and checks or requests the microphone permission. The path
 * helpers add the file extension only when it is missing, and neither of them reads its context
 * argument.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloudksffbm.R;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class AudioFileUtil {

    /**
     * 返回pcm文件的路径(录音中间结果形式获取的原始文件)
     *
     * @param context context
     * @param path    文件名
     * @return path
     */
    public static String getPcmPath(Context context, String path) {
        File file = new File(AppDirs.pcmDir);
        ensureDirectory(file);
        // An empty name gets no extension, and a name that already ends in the extension is kept.
        // For example, "take" becomes "take.pcm" and "take.pcm" stays as it is.
        if (!TextUtils.isEmpty(path) && !path.endsWith(".pcm")) {
            path += ".pcm";
        }
        return new File(file, path).getAbsolutePath();
    }

    /**
     * 返回wav文件的路径 (最终结果)
     *
     * @param context context
     * @param path    path
     * @return path
     */
    public static String getWavPath(Context context, String path) {
        File fileDir = new File(AppDirs.voiceDir);
        ensureDirectory(fileDir);

        if (!TextUtils.isEmpty(path) && !path.endsWith(".wav")) {
            path += ".wav";
        }
        return new File(fileDir, path).getAbsolutePath();
    }

    /**
     * Returns true when the directory already exists or was created. A plain file at that path is
     * deleted first so mkdirs can create the directory in its place. Both callers ignore the
     * result.
     */
    private static boolean ensureDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            } else {
                dir.delete();
            }
        }
        return dir.mkdirs();
    }

    /**
     * 申请录音权限
     *
     * @param activity activity
     * @return 已有权限时返回true
     */
    public static boolean requestRecordPermission(Activity activity) {
        // Runtime permissions apply only from Android 6.0 (M), so older versions return true
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.audio_permission_hint),
                    34, Manifest.permission.RECORD_AUDIO);
            // False means a request was started. The grant or denial is reported later, not by
            // this return value.
            return false;
        }
        return true;
    }
}
