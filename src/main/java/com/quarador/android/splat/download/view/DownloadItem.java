package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Implements MultiItemEntity directly rather than extending AbstractExpandableItem, unlike the
 * chapter, video and document items.
 */
public class DownloadItem implements MultiItemEntity {

    public String title;
    public String url;
    public String courseId;
    public String cwId;
    public String localPath;
    public String label;
    /**
     * Kept as text, not a number.
     */
    public String progress;
    public boolean downloaded;
    public boolean paused;
    public boolean selected;

    public DownloadItem() {}

    @Override public int getItemType() {
        // Returns 40; keep distinct from the other items' 10, 20 and 30.
        return 40;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setDownloaded(boolean d) {
        downloaded = d;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String u) {
        url = u;
    }

    public void setPaused(boolean l) {
        paused = l;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String id) {
        courseId = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String cwId) {
        this.cwId = cwId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isSelected() {
        return selected;
    }
}
