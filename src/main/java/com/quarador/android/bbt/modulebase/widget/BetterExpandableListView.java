/*
 * An ExpandableListView that compares its own item count with the wrapped adapter's before each
 * layout pass. When they differ, it logs the mismatch and calls notifyDataSetChanged on the
 * expandable adapter if that adapter is a BaseExpandableListAdapter. Any exception from the parent
 * layout is then caught and discarded, so it never leaves layoutChildren.
 */
package com.quarador.android.bbt.modulebase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.quarador.android.bbt.modulebase.util.log.Logger;

public class BetterExpandableListView extends ExpandableListView {
  public BetterExpandableListView(Context context) {
    this(context, null);
  }

  public BetterExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returns null for any adapter that is not a BaseExpandableListAdapter, because the
   * ExpandableListAdapter interface has no notifyDataSetChanged.
   */
  private BaseExpandableListAdapter getExpandableAdapter() {
    ExpandableListAdapter adapter = getExpandableListAdapter();
    if (adapter instanceof BaseExpandableListAdapter)
      return ((BaseExpandableListAdapter) adapter);
    return null;
  }

  @Override
  protected void layoutChildren() {
    ListAdapter listAdapter = getAdapter();
    // getCount() is the view's stored count and listAdapter.getCount() the live one. A mismatch,
    // such as the view holding 5 items while the adapter reports 6, means the data changed without
    // a notification.
    if (null != listAdapter && getCount() != listAdapter.getCount()) {
      Logger.error("BetterExpandableListView", "getCount() != listAdapter.getCount()");
      BaseExpandableListAdapter adapter = getExpandableAdapter();
      if (null != adapter)
        adapter.notifyDataSetChanged();
    }
    try {
      super.layoutChildren();
    } catch (Exception ex) {
    }
  }


}
