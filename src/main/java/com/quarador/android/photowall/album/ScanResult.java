/*
 * Accumulator that ImageScanner fills with every kept image path and one FolderInfo per folder,
 * and the lists are returned directly to the activity.
 */
package com.quarador.android.photowall.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果
 */
final class ScanResult {

  private final List<FolderInfo> folders = new ArrayList<>();
  private final List<String> paths;

  /**
   * Capacity is the cursor's row count, so the list does not grow during the scan, though skipped
   * rows can leave it shorter.
   */
  ScanResult(int capacity) {
    paths = new ArrayList<>(capacity);
  }

  List<FolderInfo> getFolders() {
    return folders;
  }

  void addFolder(FolderInfo folderInfo) {
    folders.add(folderInfo);
  }

  void addPath(String path) {
    paths.add(path);
  }

  List<String> getPaths() {
    return paths;
  }

  int getPathCount() {
    return paths.size();
  }

  void trimFolders() {
    for (FolderInfo info : folders) {
      info.trimImages();
    }
  }
}
