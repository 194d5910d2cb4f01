// Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter (com.chad.library.adapter.base):
// one layout per item type, and expandable items whose sub-items are inserted into or removed from the
// shown list.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    /** Shows the sub-items of the expandable item at position, and theirs where expanded; returns their count. */
    public int expand(int position) {
        AbstractExpandableItem<T> item = expandable(getItem(position));
        if (item == null || item.isExpanded()) {
            return 0;
        }
        item.setExpanded(true);
        int count = insertSubItems(item, position + 1);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    /** Removes every shown descendant of the expandable item at position; returns their count. */
    public int collapse(int position) {
        AbstractExpandableItem<T> item = expandable(getItem(position));
        if (item == null || !item.isExpanded()) {
            return 0;
        }
        int count = countShown(item);
        mData.subList(position + 1, position + 1 + count).clear();
        item.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    public void expandAll() {
        // Expands each shown item by one level, plus any sub-items already marked expanded, unlike
        // the library's expandAll, which expands every level below each item; here collapsed
        // sub-items stay collapsed.
        for (int i = mData.size() - 1; i >= 0; i--) {
            expand(i);
        }
    }

    private int insertSubItems(AbstractExpandableItem<T> item, int at) {
        int count = 0;
        if (item.getSubItems() != null) {
            for (T sub : item.getSubItems()) {
                mData.add(at + count++, sub);
                AbstractExpandableItem<T> child = expandable(sub);
                if (child != null && child.isExpanded()) {
                    count += insertSubItems(child, at + count);
                }
            }
        }
        return count;
    }

    private int countShown(AbstractExpandableItem<T> item) {
        int count = 0;
        if (item.getSubItems() != null) {
            for (T sub : item.getSubItems()) {
                AbstractExpandableItem<T> child = expandable(sub);
                count += 1 + (child != null && child.isExpanded() ? countShown(child) : 0);
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private AbstractExpandableItem<T> expandable(Object item) {
        return item instanceof AbstractExpandableItem ? (AbstractExpandableItem<T>) item : null;
    }
}
