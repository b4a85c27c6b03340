/*
 * Resolves app-relative paths against CommonUtil.getAppRootDir() and reads, writes, copies and
 * deletes single files and whole trees. openStream looks on disk first and falls back to bundled
 * assets for certain paths, and readString builds on it. writeText and writeBytes go through
 * prepareFile, which recreates the target file and, if needed, its parent directories. Errors are
 * mostly swallowed and surface as null, false or no effect.
 */
package app.support.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * @param path   文件路径,可以是绝对路径,如/data/sys/com/xxx.png.也可以是相对路径
     */
    public static InputStream openStream(String path, Context handle) {

        // A null or empty path returns null; later failures also end as null.
        if (path == null || path.length() == 0) {
            return null;
        }

        try {

            // Backslashes become '/' so Windows-style paths resolve the same way.
            path = path.replace('\\', '/');

            // 排除以“./”开头的路径
            if (!path.startsWith("/data/") && !path.startsWith(CommonUtil.getDataPath())) {

                // Paths outside /data/ and the app data path count as relative: a leading ./ or /
                // is dropped and the rest is appended to the app root, so ./img/a.png and
                // /img/a.png both become root + img/a.png.
                if (path.startsWith("./")) {

                    path = path.substring(2);

                } else if (path.startsWith("/")) {

                    path = path.substring(1);

                }

                path = CommonUtil.getAppRootDir() + path;
            }

            // Collapses doubled slashes left by joining the root and the relative part.
            path = path.replace("//", "/");

            File file = new File(path);

            try {

                // A regular file on disk always takes precedence over the asset fallback.
                if (file.exists() && !file.isDirectory()) {

                    return new FileInputStream(file);

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            if (CommonUtil.getAppRootDir() != null) {

                // Only paths containing sys, preload or wrapper anywhere fall back to assets. The
                // asset name is the path with the app root prefix cut off, and a leading data/sys
                // loses its first five characters, so root + data/sys/a.png opens the asset
                // sys/a.png.
                if (path.contains("sys") || path.contains("preload")
                        || path.contains("wrapper")) {

                    String filepath = path.substring(CommonUtil.getAppRootDir()
                            .length());

                    if (filepath.startsWith("data/sys")) {

                        filepath = filepath.substring(5);
                    }

                    if (filepath != null && filepath.length() > 0) {
                        // A missing asset throws IOException, which the outer catch turns into a
                        // null return.
                        return handle.getAssets().open(filepath);
                    }
                }

            }

        } catch (IOException e) {

        }

        return null;
    }

    /**
     * 读取字符串
     */
    public static String readString(String path, Context ctx) {

        try {

            InputStream byteIn = openStream(path, ctx);

            if (byteIn == null) {
                return null;
            }

            // The buffer is sized from available() and filled by one read call; the bytes are
            // decoded with the platform default charset.
            int size = byteIn.available();

            byte[] buffer = new byte[size];

            byteIn.read(buffer);

            byteIn.close();

            return new String(buffer);
        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }

    /**
     * 将字符串写入到文件
     */
    public static boolean writeText(String path, String content) {

        // Encodes with the platform default charset; a null content throws before writeBytes runs.
        return writeBytes(path, content.getBytes());
    }

    /**
     * 删除文件夹,包括里面的子文件
     */
    public static boolean deleteTree(String filePath) {

        // For a directory, everything inside is deleted, then the directory itself. The result is
        // true only if every deletion succeeded, and a missing path returns false.
        boolean result = true;

        File file = new File(filePath);

        if (file.exists()) {

            if (file.exists()) {
                if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (!deleteTree(files[i].getPath())) {
                            result = false;
                        }
                    }
                    result = file.delete() && result;
                } else {
                    result = file.delete();
                }
            }
            return result;
        } else {
            return false;
        }

    }

    /**
     * 向指定文件写入数据
     */
    public static boolean writeBytes(String path, byte[] bytes) {

        // A null or empty path returns false, and so does any failure while creating or writing
        // the file.
        if (path != null && path.length() > 0) {

            try {

                // prepareFile deletes an existing file first, so the write replaces the old
                // content rather than appending to it.
                File file = prepareFile(path);

                FileOutputStream fos = new FileOutputStream(file);

                fos.write(bytes);

                fos.flush();

                fos.close();

                return true;
            } catch (Exception e) {

            }

        }

        return false;
    }

    /**
     * 自动创建目录
     */
    public static File prepareFile(String path) {

        // After a leading ./ is dropped, relative paths are concatenated directly onto the root
        // with no separator added; absolute paths are used as given.
        String rootdir = CommonUtil.getAppRootDir();

        // 排除以“./”开头的路径
        if (path.startsWith("./")) {

            path = path.substring(2);
        }

        if (path.startsWith("/")) {

            path = new File(path).toString();

        } else {

            path = new File(rootdir + path).toString();

        }

        File file = new File(path);

        if (file.exists()) {

            // Existing content is discarded so the caller starts from a new, empty file.
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (Exception e) {
            // createNewFile throws when the parent directory is missing, so the retry builds the
            // parent tree first. If that also fails, an empty-path File is returned, and
            // writeBytes then fails to open it and returns false.
            try {
                String dirPath = file.getParent() + "/";
                File dir = new File(dirPath);
                dir.mkdirs();

                file.createNewFile();

            } catch (Exception e2) {
                file = new File("");
            }

        }

        return file;
    }

    public static void copyRecursively(String source, String dest,
                                       Context context) {

        String[] files;

        try {

            // Listed up front; a regular file lists as null here and takes the copy branch below.
            files = new File(source).list();

        } catch (Exception e) {
            files = null;
        }

        File srcFile = new File(source);

        if (srcFile.isFile()) {

            try {

                File destFile = new File(dest);

                if (!destFile.exists()) {
                    // Creates missing parent directories for the destination before the output
                    // stream opens it.
                    prepareFile(dest);
                }

                InputStream in = new FileInputStream(srcFile);

                OutputStream out = new FileOutputStream(destFile);

                byte[] buf = new byte[1024];

                int count = 0;

                while ((count = in.read(buf)) > 0) {

                    out.write(buf, 0, count);

                }

                in.close();

                out.close();

            } catch (Exception e) {

            }

            return;
        }

        // For a directory, the destination directory is created and each child is copied by
        // recursing with '/'-joined paths.
        File dir = new File(dest + "/");

        if (!dir.exists()) {

            dir.mkdirs();
        }

        for (int i = 0; files != null && i < files.length; i++) {

            String srcFilePath = source + "/" + files[i];
            String destFilePath = dest + "/" + files[i];

            copyRecursively(srcFilePath, destFilePath, context);

        }

    }

    public static void deleteRecursively(File file) {
        deleteFileTree(file, true);
    }

    /**
     * With includeSelf false, the directory's contents are removed but the directory itself stays;
     * nested directories are always removed entirely through deleteRecursively. Delete results are
     * ignored.
     */
    public static void deleteFileTree(File file, boolean includeSelf) {

        File files[];

        if (file.isFile()) {

            if (includeSelf) {
                file.delete();
            }

            return;
        }

        if ((files = file.listFiles()) != null) {

            for (File f : files) {

                if (f.isDirectory()) {

                    deleteRecursively(f);

                } else {

                    f.delete();

                }

            }

        }

        if (includeSelf) {
            file.delete();
        }

    }

    /**
     * Copies in 4096-byte chunks, overwriting newPath. Failures are printed, and each stream that
     * was opened is closed in finally.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldPath); // 读入原文件
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[4096];
            int byteread = 0;
            while ((byteread = inStream.read(buffer, 0, 4096)) != -1) {

                fs.write(buffer, 0, byteread);
            }
        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (inStream != null) {

                try {

                    inStream.close();
                } catch (IOException e) {
                }
            }

            if (fs != null) {

                try {

                    fs.close();
                } catch (IOException e) {

                }
            }

        }

    }

}
