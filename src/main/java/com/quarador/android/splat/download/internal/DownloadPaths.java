/*
 * Derives the on-disk locations for one download from a name and an extension. Files live under
 * rootDir plus the extension as a subdirectory. A partial file named name.ext.temp is written
 * during transfer and renamed to name.ext by commitTemp. getTempPosition gives a resume offset
 * from the partial file, isComplete checks for the finished file, and getTempFile makes sure the
 * directory exists before writing.
 */
package com.quarador.android.splat.download.internal;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.splat.download.c.IoUtils;
import com.quarador.android.splat.download.c.Logger;
import com.quarador.android.splat.download.c.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 下载路径
 */
final class DownloadPaths {
    /**
     * Shared by every instance; set by the service, or from the app context by the first
     * DownloadPaths built before it.
     */
    private static String rootDir;

    private final String dirPath;
    private final String tempName;
    private final String durName;
    private final String finalName;

    static void setRootDir(String path) {
        // The trailing slash means dirPath is rootDir followed directly by the extension.
        rootDir = path + "/lr_res_downloader/";
    }

    DownloadPaths(String name, String expand) {
        // The app context's root is used only when no root has been set yet.
        if (rootDir == null) {
            setRootDir(PathUtils.getRootDir(AppContextHolder.getContext()));
        }
        // Example: name "a" and expand "mp4" give dirPath rootDir+"mp4", durName "a.dur",
        // finalName "a.mp4" and tempName "a.mp4.temp".
        StringBuilder builder = new StringBuilder();
        builder.append(rootDir).append(expand);
        dirPath = builder.toString();

        builder.setLength(0);
        builder.append(name).append(".dur");
        durName = builder.toString();

        builder.setLength(0);
        builder.append(name).append(".").append(expand);
        finalName = builder.toString();

        // The builder still holds finalName here, so the temp name is finalName plus ".temp".
        tempName = builder.append(".temp").toString();
    }

    /**
     * 完成文件路径
     */
    String getFilePath() {
        return new File(dirPath, finalName).getAbsolutePath();
    }

    /**
     * 临时文件已下载位置（长度减一）
     */
    int getTempPosition() {
        File durFile = new File(dirPath, tempName);
        if (durFile.exists()) {
            FileInputStream input = null;
            int position;
            try {
                input = new FileInputStream(durFile);
                // available() on a freshly opened stream is taken as the length of the partial
                // file.
                position = input.available();
                if (position == 0) {
                    return 0;
                }
                // The result is one less than the length. For example, a 100-byte partial file
                // yields 99, while an empty, missing or unreadable one yields 0.
                position--;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            } finally {
                IoUtils.close(input);
            }
            return position;
        }
        return 0;
    }

    /**
     * 判断完成文件存不存在
     */
    boolean isComplete() {
        File completeFile = new File(dirPath, finalName);
        return completeFile.exists();
    }

    /**
     * 创建临时缓存文件
     */
    File getTempFile() {
        File file = new File(dirPath, tempName);
        File parent = file.getParentFile();
        // If mkdirs fails, the failure is only logged and the File is returned anyway.
        if (!parent.exists()) {
            boolean result = parent.mkdirs();
            Logger.debug(this, "getTempCacheFilePath: " + result);
        }
        return file;
    }

    /**
     * 临时转完成文件
     */
    boolean commitTemp() {
        File completeFile = new File(dirPath, finalName);
        File tempFile = new File(dirPath, tempName);
        // Success is reported only through renameTo's boolean result.
        return tempFile.renameTo(completeFile);
    }
}
