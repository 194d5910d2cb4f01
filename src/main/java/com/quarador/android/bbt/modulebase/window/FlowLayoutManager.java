/*
 * Arranges RecyclerView items in left-to-right rows that wrap at the content width, and scrolls
 * them vertically. onLayoutChildren measures every adapter item in one pass, gives each a frame in
 * content coordinates, groups the frames into Line objects and sums the line heights into
 * totalHeight. commitLine closes a row and pushes shorter items down toward its vertical middle.
 * layoutLines attaches the items of lines that overlap the window shifted by scrollOffset and
 * recycles the rest. scrollVerticallyBy clamps scrollOffset, shifts the children and repeats that
 * pass, while each full layout rebuilds lines, itemRects and currentLine.
 */
package com.quarador.android.bbt.modulebase.window;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * scrollOffset is how far the content is scrolled down, kept between 0 and totalHeight minus
     * the visible height; totalHeight is the sum of line heights, raised to at least the visible
     * height.
     */
    private int scrollOffset = 0, totalHeight = 0;
    /**
     * Content box taken from width and padding at the start of a full layout; frames are placed
     * relative to contentLeft and contentTop.
     */
    private int contentWidth, contentLeft, contentTop;
    private Line currentLine = new Line();
    private final List<Line> lines = new ArrayList<Line>();
    /**
     * Frame of each laid-out position in unscrolled content coordinates, keyed by adapter
     * position.
     */
    private final SparseArray<Rect> itemRects = new SparseArray<Rect>();

    public FlowLayoutManager() {
        this.setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getItemCount() == 0) {
            this.detachAndScrapAttachedViews(recycler);
            this.scrollOffset = 0;
            return;
        }

        // A pre-layout with no attached views has nothing to animate from, so it is skipped.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        this.detachAndScrapAttachedViews(recycler);
        if (getChildCount() == 0) {
            int width = this.getWidth();
            int insetRight = this.getPaddingRight();
            int contentLeft = this.getPaddingLeft();
            int contentTop = this.getPaddingTop();
            this.contentWidth = width - contentLeft - insetRight;
            this.contentLeft = contentLeft;
            this.contentTop = contentTop;
        }

        // Each full layout rebuilds lines and frames from scratch, and removeAllViews empties the
        // parent so that layoutLines adds only the visible rows.
        this.totalHeight = 0;
        int yOffset = this.contentTop;
        int xOffset = 0;
        int lineHeight = 0;
        currentLine = new Line();
        lines.clear();
        itemRects.clear();
        removeAllViews();

        int childCount = this.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View scrap = recycler.getViewForPosition(i);
            // GONE items take no space and are never added to any line. If the last position is
            // GONE, the line built so far is committed here instead of by the check below.
            if (View.GONE == scrap.getVisibility()) {
                if (i == childCount - 1) {
                    commitLine();
                    totalHeight += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(scrap, 0, 0);
            int dw = this.getDecoratedMeasuredWidth(scrap);
            int dh = this.getDecoratedMeasuredHeight(scrap);

            // An item stays on the current row while its decorated width fits. For example, with
            // contentWidth 300 and xOffset 250, a 60-wide item gives 310 and moves to a new row.
            if (xOffset + dw <= contentWidth) {
                int left = this.contentLeft + xOffset;
                Rect frame = itemRects.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(left, yOffset, left + dw, yOffset + dh);
                itemRects.put(i, frame);
                xOffset += dw;
                lineHeight = Math.max(lineHeight, dh);
                currentLine.addItem(new Item(dh, scrap, frame));
                currentLine.setTop(yOffset);
                currentLine.setHeight(lineHeight);
            } else {
                // The row is closed before yOffset grows, so its items are centered against its
                // own top and height; the new row then starts with this item at contentLeft.
                commitLine();
                yOffset += lineHeight;
                totalHeight += lineHeight;
                lineHeight = dh;
                xOffset = 0;
                int left = this.contentLeft;
                Rect frame = itemRects.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                frame.set(left, yOffset, left + dw, yOffset + dh);
                itemRects.put(i, frame);
                xOffset += dw;
                currentLine.addItem(new Item(dh, scrap, frame));
                currentLine.setTop(yOffset);
                currentLine.setHeight(lineHeight);
            }
            // The last position closes the final row and adds its height, so that row is included
            // in lines and totalHeight.
            if (i == getItemCount() - 1) {
                commitLine();
                totalHeight += lineHeight;
            }
        }
        // Raising totalHeight to the visible height keeps the scroll range at zero or above, and
        // the saved offset is then cut to fit that range, for example after items shrink.
        this.totalHeight = Math.max(totalHeight, getVisibleHeight());
        this.scrollOffset = Math.min(scrollOffset, totalHeight - getVisibleHeight());
        this.layoutLines(recycler, state);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        // Travel is clamped so that scrollOffset stays within its range. At offset 10, a dy of -30
        // becomes -10, and the clamped amount is returned as the distance consumed.
        int travel = dy;
        if (scrollOffset + dy < 0) {
            travel = -scrollOffset;
        } else if (scrollOffset + dy > totalHeight - getVisibleHeight()) {
            travel = totalHeight - getVisibleHeight() - scrollOffset;
        }
        scrollOffset += travel;
        this.offsetChildrenVertical((-travel));
        layoutLines(recycler, state);
        return travel;
    }

    //commit line and center items vertically within it
    private void commitLine() {
        List<Item> lineItems = currentLine.items;
        int count = lineItems.size();
        for (int i = 0; i < count; i++) {
            Item item = lineItems.get(i);
            View view = item.view;
            int position = getPosition(view);
            Rect frame = itemRects.get(position);
            if (frame == null) {
                frame = new Rect();
            }
            // The target top is the line top plus half the spare height. With top 100, height 60
            // and item height 40, the target is 110. Only frames sitting above the target are
            // moved, and their bottom is recomputed from the decorated height.
            if (frame.top < currentLine.top + (currentLine.height - item.height) / 2f) {
                frame.set(
                        frame.left,
                        (int) (currentLine.top + (currentLine.height - item.height) / 2f),
                        frame.right,
                        (int) (currentLine.top + (currentLine.height - item.height) / 2f +
                                this.getDecoratedMeasuredHeight(view))
                );
                itemRects.put(position, frame);
                item.setRect(frame);
                lineItems.set(i, item);
            }
        }
        currentLine.items = lineItems;
        // The finished row is stored and a fresh Line is started, so later items never join a
        // committed row.
        lines.add(currentLine);
        currentLine = new Line();
    }

    //layout view
    private void layoutLines(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) return;

        // This window is in content coordinates: it is the padded viewport moved down by
        // scrollOffset.
        Rect displayFrame = new Rect(
                this.getPaddingLeft(),
                this.getPaddingTop() + scrollOffset,
                getWidth() - this.getPaddingRight(),
                scrollOffset + (getHeight() - this.getPaddingBottom())
        );

        int lineSize = lines.size();
        for (int i = 0; i < lineSize; i++) {
            Line line = lines.get(i);
            float topOffset = line.top;
            float lineTop = topOffset;
            float lineBottom = topOffset + line.height;

            // A line is shown if it overlaps the window at all. Its views are placed at the frame
            // minus scrollOffset, so scrolled content moves up on screen.
            if (lineTop < displayFrame.bottom && displayFrame.top < lineBottom) {//view visible
                List<Item> lineItems = line.items;
                int itemNums = lineItems.size();
                for (int j = 0; j < itemNums; j++) {
                    Item item = lineItems.get(j);
                    View view = item.view;
                    measureChildWithMargins(view, 0, 0);
                    addView(view);
                    Rect frame = item.rect;
                    this.layoutDecoratedWithMargins(view, frame.left, frame.top - scrollOffset,
                            frame.right,
                            frame.bottom - scrollOffset);
                }
            } else {//view invisible
                List<Item> lineItems = line.items;
                int itemNums = lineItems.size();
                for (int j = 0; j < itemNums; j++) {
                    View scrap = lineItems.get(j).view;
                    this.removeAndRecycleView(scrap, recycler);
                }
            }
        }
    }

    //available height
    private int getVisibleHeight() {
        return this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
    }

    /**
     * A row, whose top and height are in content coordinates; height is the height of its tallest
     * item.
     */
    public static final class Line {
        float top, height;
        private List<Item> items = new ArrayList<Item>();

        private void addItem(Item item) {
            this.items.add(item);
        }

        private void setTop(float top) {
            this.top = top;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * One placed view with its decorated height and its frame, which is the same Rect object that
     * itemRects holds.
     */
    public static final class Item {

        private int height;
        protected View view;
        private Rect rect;

        private Item(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }

}
