/*
 * Resolves files in an album directory, preferring the app-specific external files directory when
 * storage is mounted and falling back to the internal files directory. getAlbumFile removes any
 * existing file with the requested name, and getFileUri wraps that file as a file Uri.
 */
package com.quarador.android.photowall.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件处理
 */
public final class FileUtils {

  /**
   * 返回相册目录下指定文件的 Uri
   */
  public static Uri getFileUri(Context context, String fileName) {
    File file = getAlbumFile(context, fileName);
    return Uri.fromFile(file);
  }

  /**
   * 获取相册目录。
   */
  @NonNull
  static File getAlbumDir(Context context) {
    if (isStorageMounted()) {
      //优先使用外部存储中的应用私有目录
      File outDir = context.getApplicationContext().getExternalFilesDir("album");
      // getExternalFilesDir returns null when the storage is not available, hence the internal
      // fallback below.
      if (outDir != null) {
        return outDir;
      }
    }
    //否则使用内部存储目录
    return new File(context.getApplicationContext().getFilesDir(), "album");
  }
  /**
   * 外部存储是否已挂载
   */
  private static boolean isStorageMounted() {
    return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
  }

  /**
   * 返回相册目录下的文件，已存在则先删除
   */
  public static File getAlbumFile(Context context, String fileName) {
    File file = new File(getAlbumDir(context), fileName);
    if (file.exists()) {
      // A same-named file left by an earlier call is removed, so the returned path starts out
      // empty.
      file.delete();
    }
    return file;
  }
}
