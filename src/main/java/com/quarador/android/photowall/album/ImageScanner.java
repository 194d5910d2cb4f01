/*
 * Background thread that reads the JPEG and PNG entries of the external MediaStore image table,
 * newest first, and groups their file paths by parent directory. buildFolders turns the cursor
 * into a ScanResult holding all paths in query order plus one FolderInfo per directory, whose
 * cover is the first and so most recently added image met. The result, or null when the cursor is
 * null or empty or the scan throws, goes to the ScanListener on this thread. The listener is held
 * weakly, so one that has been collected receives nothing.
 */
package com.quarador.android.photowall.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片扫描
 */
final class ImageScanner extends Thread {

  private final WeakReference<ScanListener> listener;
  private final ContentResolver resolver;

  public ImageScanner(Context context, ScanListener listener) {
    this.resolver = context.getContentResolver();
    this.listener = new WeakReference<>(listener);
  }

  /**
   * Returns null for a null or empty cursor, which the activity handles the same way as a failure.
   */
  private ScanResult buildFolders(Cursor cursor) {
    if (cursor != null) {
      int count = cursor.getCount();
      if (count > 0) {
        //声明一个map
        ArrayMap<String, FolderInfo> folderMap = new ArrayMap<>();
        //扫描结果
        ScanResult result = new ScanResult(count);
        while (cursor.moveToNext()) {
          int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
          String imagePath = cursor.getString(columnIndex);
          File imageFile = new File(imagePath);
          //文件夹路径
          File parent = imageFile.getParentFile();
          // A path with no parent is skipped entirely, so it is neither listed nor assigned to a
          // folder.
          if (parent == null) {
            continue;
          }
          result.addPath(imagePath);
          String parentPath = parent.getAbsolutePath();
          //文件夹
          FolderInfo folderInfo = folderMap.get(parentPath);
          if (folderInfo != null) {
            //该文件夹已记录，直接添加图片
            folderInfo.addImage(imagePath);
            continue;
          }
          /**
           * 首次出现的文件夹：新建并放入map，
           * 以当前图片作为封面，之后的图片直接添加到该文件夹
           */
          folderInfo = new FolderInfo();
          folderMap.put(parentPath, folderInfo);
          // The map key is the parent's absolute path, and setPath derives the display name and
          // hash from that same string.
          folderInfo.setPath(parentPath);
          folderInfo.setCoverPath(imagePath);
          folderInfo.addImage(imagePath);
          result.addFolder(folderInfo);
        }
        return result;
      }
    }
    return null;
  }

  private void deliverResult(ScanResult result) {
    ScanListener l = listener.get();
    if (l != null) {
      l.onScanned(result);
    }
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      try {
        cursor.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The three MIME types are bound to the placeholders, and DATE_ADDED desc puts the newest images
   * first, so they also become the folder covers.
   */
  @Override public void run() {
    //查询 jpeg/png 图片，按添加时间倒序
    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
        MediaStore.Images.Media.MIME_TYPE
                + " = ? or "
            + MediaStore.Images.Media.MIME_TYPE
            + " = ? or "
            + MediaStore.Images.Media.MIME_TYPE
            + " = ?",
        new String[] {"image/jpeg", "image/png", "image/jpg"},
        MediaStore.Images.Media.DATE_ADDED + " desc");
    try {
      ScanResult result = buildFolders(cursor);
      deliverResult(result);
    } catch (Exception e) {
      // Any failure while building is reported as a null result so the screen can leave its
      // loading state.
      deliverResult(null);
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
  }

  public interface ScanListener {
    void onScanned(@Nullable ScanResult result);
  }
}
