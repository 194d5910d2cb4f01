/*
 * Holds one media folder's image paths, cover path, display name and a hash of the folder path.
 * ImageScanner fills it while reading the cursor, and the activity and adapter read it afterwards.
 */
package com.quarador.android.photowall.album;

import android.text.TextUtils;

import com.quarador.android.photowall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹信息
 */
final class FolderInfo {

    private final ArrayList<String> images = new ArrayList<>(32);
    private String name;
    private String coverPath;
    private int hash;
    private int imageCount;

    private String toDisplayName(String dirPath) {
        // Keeps the text after the last slash, so /storage/emulated/0/DCIM/Camera gives Camera,
        // and two names that match string resources are swapped for their display labels.
        String name = dirPath.substring(dirPath.lastIndexOf("/") + 1);
        int newsRes = R.string.lib_album_string_news_article;

        if (TextUtils.equals(name, UiUtils.getString(R.string.lib_album_string_news_article_key))) {
            //名称
            name = UiUtils.getString(newsRes);
        } else if (TextUtils.equals(name, UiUtils.getString(R.string.lib_album_string_screenshot_key))) {
            //名称
            name = UiUtils.getString(R.string.lib_album_string_screenshot);
        }
        return name;
    }

    String getCoverPath() {
        return coverPath;
    }

    //设置文件夹路径，生成显示名称和哈希值
    void setPath(String path) {
        // A null path leaves name null and hash 0.
        if (path != null) {
            name = toDisplayName(path);
            hash = path.hashCode();
        }
    }

    //显示名称
    String getName() {
        return name;
    }

    void addImage(String image) {
        images.add(image);
    }

    int getImageCount() {
        // Caches the size the first time it is positive, so images added after that are not
        // counted, while an empty folder recomputes on each call.
        if (imageCount <= 0) {
            imageCount = images.size();
        }
        return imageCount;
    }

    void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    List<String> getImages() {
        return images;
    }

    int getHash() {
        return hash;
    }

    void trimImages() {
        images.trimToSize();
    }
}
