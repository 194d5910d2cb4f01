/*
 * Chapter entry in a multi-type expandable list: item type 20, a title, and child entries held
 * through AbstractExpandableItem.
 */
package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChapterItem extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    private String title;

    public ChapterItem() {}

    @Override public int getItemType() {
        return 20;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
