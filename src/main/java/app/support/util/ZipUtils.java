package app.support.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP 压缩工具类
 */
public class ZipUtils {

    private static void addToZip(File file, ZipOutputStream zos, String baseDir) throws FileNotFoundException, IOException {

        // Top-level entries get no prefix. Nested ones are joined with '/', as ZIP entry names
        // require, giving names like "dir/sub/a.txt" relative to the zipped root. ZipOutputStream
        // writes the names as UTF-8, so they are kept as they are.
        String tempName = baseDir + (baseDir.trim().length() == 0 ? "" : "/") + file.getName();
        // 判断是否文件夹
        if (!file.isDirectory()) { // file 文件对象
            byte[] buffer = new byte[1024 * 1024];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file),
                    1024 * 1024);
            ZipEntry entry = new ZipEntry(tempName);
            // Entries keep the file's modification time.
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);
            int count;
            while ((count = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, count);
            }
            bis.close();
            zos.flush();
            zos.closeEntry();
        } else { // file 文件夹对象
            // Directories add no entry of their own, so empty directories do not appear in the
            // archive.
            File[] files = file.listFiles();
            for (File f : files) {
                addToZip(f, zos, tempName);
            }
        }
    }


    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {

        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1024 * 1024));
        for (File file : files) {
            addToZip(file, zipout, "");
        }

        // Closing writes the archive's central directory; the file is incomplete without it.
        zipout.close();
    }
}
