/*
 * Leaf list entry of type 40 for one downloadable item. It holds identifiers, a label, a type
 * string, a URL and three status flags, all reachable both as public fields and through accessors.
 */
package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Implements MultiItemEntity directly rather than extending AbstractExpandableItem, unlike the
 * chapter, video and document items.
 */
public class DownloadItem implements MultiItemEntity {

    /**
     * The fields are public, so callers can assign them directly without going through the
     * setters, none of which validate.
     */
    public String courseId;
    public String nodeId;
    public String cwId;
    public String label;
    public String pathNo;
    public String cwType;
    public String cwUrl;
    public boolean hasQa;
    public boolean finished;
    public boolean videoPass;

    public DownloadItem() {}

    @Override public int getItemType() {
        // 40 differs from the 10, 20 and 30 returned by the document, chapter and video entries,
        // so a multi-type adapter can tell this leaf apart.
        return 40;
    }

    public void setCourseId(String t) {
        courseId = t;
    }

    public void setHasQa(boolean d) {
        hasQa = d;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * nodeId has a setter but no getter, so it can be read only through the public field.
     */
    public void setNodeId(String u) {
        nodeId = u;
    }

    public void setFinished(boolean l) {
        finished = l;
    }

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String id) {
        cwId = id;
    }

    public void setVideoPass(boolean videoPass) {
        this.videoPass = videoPass;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPathNo() {
        return pathNo;
    }

    public void setPathNo(String pathNo) {
        this.pathNo = pathNo;
    }

    public String getCwType() {
        return cwType;
    }

    public void setCwType(String cwType) {
        this.cwType = cwType;
    }

    public String getCwUrl() {
        return cwUrl;
    }

    public void setCwUrl(String cwUrl) {
        this.cwUrl = cwUrl;
    }

    public boolean isHasQa() {
        return hasQa;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isVideoPass() {
        return videoPass;
    }
}
