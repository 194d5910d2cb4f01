/*
 * Video entry in a multi-type expandable list: item type 30, a title, and child entries held
 * through AbstractExpandableItem.
 */
package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoItem extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    private String title;

    public VideoItem() {}

    @Override public int getItemType() {
        return 30;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
