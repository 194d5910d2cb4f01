/*
 * Flows items into wrapping left-to-right rows and fills them lazily while scrolling. fillLayout
 * first recycles the children that the pending dy moves out of view. It then either continues rows
 * after the last attached child, when dy is zero or positive, or re-adds earlier items above the
 * first child from their saved frames, when dy is negative. Frames are saved in itemRects as
 * screen position plus scrollOffset when items are placed going downward. scrollVerticallyBy
 * clamps dy, calls fillLayout before shifting the children, and updates scrollOffset. Any adapter
 * change resets scrollOffset and the saved frames.
 */
package com.quarador.android.bbt.modulebase.window;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public final class FlowLayoutManager2 extends RecyclerView.LayoutManager {

    /**
     * Frame per adapter position in content coordinates. The upward fill reads these, so a
     * position must have been placed by the downward fill before it can be restored above.
     */
    private final SparseArray<Rect> itemRects =
            new SparseArray<Rect>();
    /**
     * Total distance scrolled down from the top of the content; the clamp in scrollVerticallyBy
     * keeps it at zero or above.
     */
    private int scrollOffset = 0;

    public FlowLayoutManager2() {
        this.setAutoMeasureEnabled(true);
    }

    /**
     * Has the constructor signature RecyclerView looks up when a layout manager is named in XML;
     * the arguments are not read.
     */
    public FlowLayoutManager2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each adapter change callback below drops the saved frames and the scroll position, so the
     * next layout refills from the first item.
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        scrollOffset = 0;
        itemRects.clear();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount, Object payload) {
        scrollOffset = 0;
        itemRects.clear();
    }

    private int getContentWidth() {
        return this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * dy is the pending scroll. Each visibility test subtracts it because views are placed at
     * their current positions and are only shifted by -dy after this method returns.
     */
    private int fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state, int dy) {
        int topOffset = this.getPaddingTop();
        int leftOffset = this.getPaddingLeft();

        // just recycle when scroll
        int childCount = this.getChildCount();
        if (childCount > 0) {
            if (dy > 0) {
                // to end
                int anchorIndex = 0;
                // Index 0 is read on every pass because removing the first child moves the next
                // one into that slot. Removal stops at the first child whose bottom, after the
                // shift, stays at or below the top padding.
                for (int i = anchorIndex; i < childCount; ) {
                    View scrap = this.getChildAt(anchorIndex);
                    if (this.getDecoratedBottom(scrap) - dy < topOffset) {
                        this.removeAndRecycleView(scrap, recycler);
                        childCount--;
                    } else {
                        break;
                    }
                }
            } else if (dy < 0) {
                // to top
                int anchorIndex = childCount - 1;
                // When scrolling up, children are recycled from the end for as long as their top,
                // after the shift, would fall below the bottom padding edge.
                for (int i = anchorIndex; i >= 0; i--) {
                    View scrap = this.getChildAt(i);
                    if (this.getDecoratedTop(scrap) - dy > this.getHeight() - this.getPaddingBottom()) {
                        this.removeAndRecycleView(scrap, recycler);
                    } else {
                        break;
                    }
                }
            }
        }

        if (dy >= 0) {
            // append from bottom to end
            int anchorItemPos;
            int maxLineItemHeight = 0;
            // Layout resumes on the row of the last child. Its top and right edge, with margins,
            // become the cursor, and the tallest item among the children sharing that top sets the
            // current row height.
            if (this.getChildCount() > 0) {
                View bottomView = this.getChildAt(this.getChildCount() - 1);
                RecyclerView.LayoutParams bottomLp = (RecyclerView.LayoutParams) bottomView.getLayoutParams();
                topOffset = this.getDecoratedTop(bottomView) - bottomLp.topMargin;
                leftOffset = this.getDecoratedRight(bottomView) + bottomLp.rightMargin;
                anchorItemPos = this.getPosition(bottomView) + 1;
                maxLineItemHeight = Math.max(0, getItemHeight(bottomView));
                for (int i = this.getChildCount() - 2; i >= 0; i--) {
                    View scrap = this.getChildAt(i);
                    RecyclerView.LayoutParams scrapLp = (RecyclerView.LayoutParams) scrap.getLayoutParams();
                    if (this.getDecoratedTop(scrap) - scrapLp.topMargin != topOffset) {
                        break;
                    }
                    maxLineItemHeight = Math.max(maxLineItemHeight, this.getItemHeight(scrap));
                }
            } else {
                anchorItemPos = 0;
            }

            for (int i = anchorItemPos; i < this.getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                this.addView(view);
                this.measureChildWithMargins(view, 0, 0);

                int measuredW = this.getItemWidth(view);
                int measuredH = this.getItemHeight(view);

                // An item that would pass the content width starts a new row one row height lower.
                // If that row would start below the visible area after the shift, the view just
                // added is recycled and filling stops.
                if (leftOffset + measuredW > getContentWidth()) {
                    topOffset += maxLineItemHeight;
                    leftOffset = this.getPaddingLeft();
                    maxLineItemHeight = 0;
                    if (topOffset - dy > this.getHeight() - this.getPaddingBottom()) {
                        this.removeAndRecycleView(view, recycler);
                        break;
                    }
                }

                int right = leftOffset + measuredW;
                int bottom = topOffset + measuredH;
                this.layoutDecoratedWithMargins(view, leftOffset, topOffset, right, bottom);
                // The saved frame adds scrollOffset so it holds content coordinates. For example,
                // an item placed at top 120 with scrollOffset 300 is saved at 420.
                Rect itemFrame = new Rect(leftOffset, topOffset + scrollOffset, right, bottom + scrollOffset);
                itemRects.put(i, itemFrame);
                maxLineItemHeight = Math.max(maxLineItemHeight, measuredH);
                leftOffset += measuredW;
            }
        } else {
            // append from top to start
            int anchorTopItemPos = this.getItemCount() - 1;
            if (this.getChildCount() > 0) {
                View topView = this.getChildAt(0);
                anchorTopItemPos = this.getPosition(topView) - 1;
            }

            // Every earlier position is checked, and only those whose saved bottom reaches the top
            // padding or lower after the shift are added. Inserting at index 0 keeps the children
            // in ascending position order.
            for (int i = anchorTopItemPos; i >= 0; i--) {
                Rect frame = itemRects.get(i);
                if (frame.bottom - scrollOffset - dy >= this.getPaddingTop()) {
                    View view = recycler.getViewForPosition(i);
                    this.addView(view, 0);
                    this.measureChildWithMargins(view, 0, 0);
                    this.layoutDecoratedWithMargins(view, frame.left, frame.top - scrollOffset, frame.right, frame.bottom - scrollOffset);
                }
            }
        }

        // dy is returned unchanged, because scrollVerticallyBy has already done the clamping.
        return dy;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            this.detachAndScrapAttachedViews(recycler);
            return;
        }

        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        // clear, refill from the top and scroll back to where the user was
        int offset = scrollOffset;
        scrollOffset = 0;
        this.detachAndScrapAttachedViews(recycler);
        this.fillLayout(recycler, state, 0);
        // The fill with dy 0 lays out from the top padding. This scroll then replays the old
        // offset, for example 200, filling and recycling as a normal scroll would, and it may
        // travel less if the content has shrunk.
        this.scrollVerticallyBy(offset, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With nothing attached there is no last child to check for the bottom limit, so no scroll
        // is consumed.
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        }

        int realOffset = dy;
        // Upward travel is cut so that scrollOffset stops at zero. At 50, a dy of -80 becomes -50.
        if (scrollOffset + realOffset < 0) {
            realOffset = -scrollOffset;
        } else if (realOffset > 0) {
            // prevent over scroll
            View lastChild = getChildAt(getChildCount() - 1);
            // The downward limit applies only once the last adapter item is attached. The loop
            // then raises childBottom to the lowest bottom among the children sharing that item's
            // top, which is its row.
            if (this.getPosition(lastChild) == this.getItemCount() - 1) {
                int parentBottom = this.getHeight() - this.getPaddingBottom();
                int childBottom = this.getDecoratedBottom(lastChild);
                int childTop = this.getDecoratedTop(lastChild);
                int lastLineIdx = this.getChildCount() - 2;
                for (int i = lastLineIdx; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (this.getDecoratedTop(child) == childTop) {
                        childBottom = Math.max(childBottom, this.getDecoratedBottom(getChildAt(i)));
                    } else {
                        break;
                    }
                }
                // A positive gap means the content already ends above the bottom edge, so the
                // scroll is refused. Otherwise travel is capped at the
                // remaining overflow, -gap.
                int gap = parentBottom - childBottom;
                if (gap > 0) {
                    realOffset = 0;
                } else if (gap == 0) {
                    realOffset = 0;
                } else {
                    realOffset = Math.min(realOffset, -gap);
                }
            }
        }

        // fillLayout runs before the shift, so the views it adds at unshifted positions move
        // together with the rest.
        realOffset = this.fillLayout(recycler, state, realOffset);
        scrollOffset += realOffset;
        this.offsetChildrenVertical(-realOffset);
        return realOffset;
    }

    /**
     * The width a child takes in a row is its decorated measured width plus its horizontal
     * margins; getItemHeight does the same vertically.
     */
    private int getItemWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return this.getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int getItemHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return this.getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

}
