/*
 * A vertical scroll view acting as a one-column picker. The caller's strings are padded with
 * offset blank rows at each end, stacked as equal-height rows, and the view is resized to show
 * 2*offset+1 rows so the middle one marks the choice. While scrolling, the row nearest the middle
 * is recoloured. After the finger lifts, a runnable polls until scrolling stops, snaps to a row
 * boundary, stores the padded index and tells the WheelViewListener. setOffset must come before
 * setItems.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StandardWheelView extends ScrollView {

    private LinearLayout itemContainer;
    int scrollCheckDelay = 50;
    /**
     * Measured once, from the first row created, then reused. While it is 0 the stop check does
     * nothing.
     */
    int itemHeight = 0;
    List<String> items;
    public static final String TAG = "StandardWheelView";
    Runnable scrollChecker;
    int offset = 1;
    /**
     * Index into the padded list, not the caller's list; it starts at offset, the first real
     * entry.
     */
    int selectedIndex = 1;
    private WheelViewListener wheelViewListener;
    private Context context;
    private float textSize = 15;
    int visibleItemCount;
    int viewWidth;
    private int scrollDirection = -1;
    int lastScrollY;

    public StandardWheelView(Context context) {
        super(context);
        initView(context);
    }

    public StandardWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StandardWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private int dipToPx(float dipValue) {
        float scale = this.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, plus 0.5 truncates to 11.
        return (int) (dipValue * scale + 0.5f);
    }

    private int measureItemHeight(View itemView){
        /** 计算视图高度，但此时还是看不到的 */
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits, so it serves as a very
        // large but valid bound.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        itemView.measure(widthMeasureSpec, heightMeasureSpec);
        return itemView.getMeasuredHeight();
    }

    private TextView createItemView(String itemString){
        TextView itemView = new TextView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        itemView.setSingleLine(true);
        itemView.setTextSize(this.textSize);
        itemView.setText(itemString);
        itemView.setTextColor(Color.parseColor("#666666"));
        itemView.setGravity(Gravity.CENTER);
        int padding = dipToPx(8);
        itemView.setPadding(padding, padding, padding, padding);

        // Only the first row is measured, so a later setTextSize leaves the row height unchanged.
        // The container and this view are set to itemHeight * visibleItemCount, for example 40 px
        // with offset 2 gives 200. This view must already hold LinearLayout.LayoutParams, because
        // they are cast.
        if(0 == this.itemHeight){
            this.itemHeight = measureItemHeight(itemView);
            Log.d(TAG, "itemHeight: " + this.itemHeight);
            this.itemContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.itemHeight * this.visibleItemCount));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, this.itemHeight * this.visibleItemCount));
        }
        return itemView;
    }

    private void highlightSelectedItem(int scrollY){
        int workingIndex = 0;

        // Rounds the scroll position to the nearest row, then adds offset to reach the middle
        // slot. With itemHeight 40 and offset 2, scrollY 65 leaves 25 > 20 and highlights row
        // 1+2+1 = 4, while scrollY 50 gives row 3.
        if((scrollY % itemHeight) == 0){
            workingIndex = scrollY / itemHeight + offset;
        }else if((scrollY % itemHeight) > (itemHeight / 2)){
            workingIndex = scrollY / itemHeight + offset + 1;
        }else{
            workingIndex = scrollY / itemHeight + offset;
        }

        int itemViewCount = itemContainer.getChildCount();
        for(int itemIndex=0; itemIndex<itemViewCount; itemIndex++){
            TextView itemView = (TextView)itemContainer.getChildAt(itemIndex);
            if( null == itemView){
                return;
            }
            if(workingIndex == itemIndex){
                itemView.setTextColor(Color.parseColor("#2296E7"));
            }else{
                itemView.setTextColor(Color.parseColor("#666666"));
            }
        }

    }

    private void initView(Context context) {
        this.setVerticalScrollBarEnabled(false);
        this.context = context;
        Log.d(TAG, "parent: " + this.getParent());
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        this.addView(itemContainer);

        // Polls instead of waiting for a scroll-end event. While the position keeps changing it
        // resamples and reposts itself. Once two samples match, it snaps: with itemHeight 40 and
        // offset 1, lastScrollY 70 leaves 30 > 20, so it scrolls to 80 and selects 1+1+1 = 3.
        scrollChecker = new Runnable() {

            public void run() {
                int newY = getScrollY();
                if (lastScrollY - newY == 0) { // stopped
                    if (itemHeight == 0) {
                        return;
                    }
                    final int remainder = lastScrollY % itemHeight;
                    final int div = lastScrollY / itemHeight;
                    if (remainder == 0) {
                        selectedIndex = div + offset;
                        notifyListener();
                    } else {
                        if (remainder > itemHeight / 2) {
                            // The snap scroll only recolours rows; it does not restart polling.
                            StandardWheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    StandardWheelView.this.smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                    selectedIndex = div + offset + 1;
                                    notifyListener();
                                }
                            });
                        } else {
                            StandardWheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    StandardWheelView.this.smoothScrollTo(0, lastScrollY - remainder);
                                    selectedIndex = div + offset;
                                    notifyListener();
                                }
                            });
                        }
                    }
                } else {
                    lastScrollY = getScrollY();
                    StandardWheelView.this.postDelayed(scrollChecker, scrollCheckDelay);
                }
            }
        };
    }

    private void fillItems(){
        // Offset 2 gives 5 visible rows. Old rows are removed before rebuilding, and the highlight
        // is reset to the top position.
        visibleItemCount = offset * 2 + 1;
        itemContainer.removeAllViews();
        for(String item: items){
            View itemView = this.createItemView(item);
            itemContainer.addView(itemView);
        }

        highlightSelectedItem(0);
    }

    private void notifyListener(){
        if( null == this.wheelViewListener){
            return;
        }

        // Passes the padded index and its string. An index past the end falls back to entry 0,
        // which is blank whenever offset > 0.
        this.wheelViewListener.onItemSelected(this, this.selectedIndex, this.items.size() > this.selectedIndex? this.items.get(this.selectedIndex): this.items.get(0));
    }

    private List<String> getItems() {
        return items;
    }

    public void checkScrollStop(){
        lastScrollY = getScrollY();
        this.postDelayed(scrollChecker, scrollCheckDelay);
    }

    @Override
    public void fling(int velocityY) {
        // A third of the velocity shortens each fling, e.g. 3000 becomes 1000.
        super.fling(velocityY / 3);
    }

    public int getOffset() {
        return offset;
    }

    public WheelViewListener getOnWheelViewListener() {
        return wheelViewListener;
    }

    public int getSeletedIndex() {
        // Maps the padded index back to the caller's list: padded 3 with offset 2 is caller index
        // 1.
        return selectedIndex - offset;
    }

    public String getSeletedItem() {
        // Indexes the padded list directly, so this is the caller's item at selectedIndex -
        // offset.
        return items.get(selectedIndex);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        this.highlightSelectedItem(t);
        scrollDirection = t > oldt ? 1 : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        this.viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP){
            this.checkScrollStop();
        }

        return super.onTouchEvent(ev);
    }

    public void setItems(List<String> list) {
        if(null == items){
            items = new ArrayList<String>();
        }

        items.clear();
        items.addAll(list);

        // The caller's list is copied into this view's own list, with offset blanks added at each
        // end. ["A","B"] with offset 1 becomes ["","A","B",""], so both real ends can reach the
        // middle row.
        for(int itemIndex = 0; itemIndex<offset; itemIndex++){
            items.add(0, "");
            items.add("");
        }
        fillItems();
    }

    public void setOffset(int offset) {
        // Also resets the selection to the first real entry. Existing rows are not rebuilt here.
        this.offset = offset;
        this.selectedIndex = offset;
    }

    public void setOnWheelViewListener(WheelViewListener onWheelViewListener) {
        this.wheelViewListener = onWheelViewListener;
    }

    public void setSeletion(final int position) {
        // position is in the caller's list. selectedIndex changes at once, while the scroll to
        // position * itemHeight is posted to the view's queue; the listener is not called from
        // here.
        selectedIndex = offset + position;
        this.post(new Runnable() {

            @Override
            public void run() {
                StandardWheelView.this.smoothScrollTo(0, position * itemHeight);
            }

        });
    }

    public void setTextSize(float size){
        this.textSize = size;
    }

    /**
     * A concrete class with an empty callback, so subclasses override only what they use. The
     * selectedIndex passed to it is the padded index.
     */
    public static class WheelViewListener{

        public void onItemSelected(StandardWheelView wheelView, int selectedIndex, String item){

        }
    }

}
