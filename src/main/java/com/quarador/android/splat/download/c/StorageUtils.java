/*
 * Reports the free space on primary external storage as a short human-readable size, using the
 * platform formatter.
 */
package com.quarador.android.splat.download.c;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.text.format.Formatter;

public class StorageUtils {

    /**
     * 格式化磁盘剩余可用区域为KB、MB或者GB
     */
    @RequiresApi(api = 18)
    public static String formatAvailableSpace(Context context) {
        //磁盘状态类，用于获取存储信息
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free blocks times block size gives bytes, e.g. 1,000 blocks of 4,096 bytes is 4,096,000
        // bytes. Both Long getters need API 18.
        long blocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        //磁盘剩余可用区域
        long availableSize = blocks * blockSize;
        return Formatter.formatFileSize(context, availableSize);
    }
}
