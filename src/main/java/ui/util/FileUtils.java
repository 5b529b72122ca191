/*
 * File helpers for script configs and logs. They write a config string as UTF-8 into a per-script
 * folder under external storage, sort log names, read a log as UTF-8 text, and delete a file or a
 * whole folder tree. I/O errors are printed or turned into null rather than thrown.
 */
package ui.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 配置及日志文件操作
 */
public class FileUtils {

    /**
     * 保存下载脚本的html5配置到脚本目录
     */
    public static void saveConfig(String config, String scriptName) {
        File dir = new File(Environment.getExternalStorageDirectory(), StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME + File.separator + scriptName);
        // The result of mkdirs is ignored; if the folder cannot be made, the stream below fails
        // and the IOException is only printed.
        dir.mkdirs();
        // try-with-resources closes the stream even when the write fails; an existing file is
        // overwritten, not appended to.
        try (FileOutputStream fos = new FileOutputStream(new File(dir, StringNamesUtil.SCRIPT_CONFIG_DATES))) {
            fos.write(config.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志按名称（时间）排序，旧的在前
     */
    public static void logsNameSort(String[] names) {
        // This is a plain lexicographic sort done in place. It matches time order only for
        // fixed-width names: "0905" sorts before "1001", but "905" would sort after it.
        Arrays.sort(names);
    }

    /**
     * 读取日志内容，失败返回null
     */
    public static String readLog(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 删除文件，或目录及其所有内容
     */
    public static void deleteAllFilesOfDir(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so a file skips the
        // loop and is simply deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAllFilesOfDir(f);
            }
        }
        // Children go first because File.delete fails on a non-empty folder; a failed delete is
        // ignored.
        file.delete();
    }
}
