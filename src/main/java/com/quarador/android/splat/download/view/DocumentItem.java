/*
 * Document entry in a multi-type expandable list: item type 10, a title, and child entries held
 * through AbstractExpandableItem.
 */
package com.quarador.android.splat.download.view;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DocumentItem extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    private String title;

    public DocumentItem() {}

    @Override public int getItemType() {
        return 10;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getTitle() {
        return title;
    }
}
