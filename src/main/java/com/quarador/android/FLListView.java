/*
 * Turns pull gestures on a ListView into page turns. Dragging down while the first row shows grows
 * the header, and dragging up while the last row shows grows the footer, each by finger travel
 * divided by pullRatio. The resize methods set a view's state to 1 once its height passes
 * headTriggerHeight, and to 0 otherwise. On release, state 1 moves pageNum by one, snaps that view
 * into state 2 and calls the listener, while state 0 collapses it. Nothing in this class moves a
 * view out of state 2, which blocks further drags on that side.
 */
package com.quarador.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的ListView
 */
public class FLListView extends ListView {
	/**
	 * Finger travel is divided by this, so a 23 px drag changes the header or footer height by 10
	 * px.
	 */
	private float				pullRatio		= 2.3f;
	/**
	 * Height in pixels above which a released drag turns the page; a refresh also snaps the view
	 * to exactly this height.
	 */
	private int					headTriggerHeight	= 60;
	private float				lastY;
	private FLListViewHeaderView	headerView;
	private FLListViewFooterView	footerView;
	private OnRefreshListener	onRersh;
	/**
	 * Static, so every FLListView shares it; it records which side was resized last and so picks
	 * the view that ACTION_UP acts on.
	 */
	private static boolean		headMode			= true;
	/**
	 * Header drags need pageNum > 1 and footer drags need pageNum < pageCount, so with both left
	 * at 0 neither side can be pulled.
	 */
	private int					pageCount	= 0;
	private int					pageNum		= 0;

	public FLListView(Context context) {
		super(context);
		initViews(context);
	}

	public FLListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void refreshHead() {
		headerView.updateState((byte) 2, pageNum - 1);
		// Adds trigger minus current height, leaving the header at exactly headTriggerHeight: 90
		// px gets -30 and ends at 60.
		setHeadViewHeight(headTriggerHeight - headerView.getHeadHeight());
		if (onRersh != null)
			onRersh.onRefresh(this, headerView);
	}

	public void initViews(Context context) {
		footerView = new FLListViewFooterView(context);
		addFooterView(footerView);

		headerView = new FLListViewHeaderView(context);
		addHeaderView(headerView);
	}

	public void refreshFoot() {
		footerView.reset();
		footerView.updateState((byte) 2, pageNum + 1);
		setFooterViewHeight(headTriggerHeight - footerView.getHeadHeight());
		if (onRersh != null)
			onRersh.onLoadMore(this, footerView);
	}

	public FLListViewHeaderView getHeaderView() {
		return headerView;
	}

	public OnRefreshListener getOnRersh() {
		return onRersh;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	// 下拉翻到上一页，上拉翻到下一页
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float delY = ev.getY() - lastY;
			float delY1 = lastY - ev.getY();
			lastY = ev.getY();
			// delY is positive for a downward drag; the last test refuses a move that would push
			// the header below zero height.
			if (headerView.getSTATE() != 2 && getFirstVisiblePosition() == 0
				&& (delY / pullRatio + headerView.getHeadHeight() >= 0)) {
				if (1 < pageNum) {
					headMode = true;
					setHeadViewHeight(delY / pullRatio);
				}
			} else if (footerView.getSTATE() != 2 && getCount() - 1 == getLastVisiblePosition()
				&& (delY1 / pullRatio + footerView.getHeadHeight() >= 0)) {
				if (pageNum < pageCount) {
					headMode = false;
					setFooterViewHeight(delY1 / pullRatio);
				}
			}
			break;
		case MotionEvent.ACTION_UP: {
			// Only the side from the last accepted move is handled on release; state 2 does
			// nothing, so a running refresh is left alone.
			if (!headMode) {
				switch (footerView.getSTATE()) {
				case 0:
					setFooterViewHeight(-footerView.getHeight());
					break;
				case 1:
					pageNum = pageNum + 1;
					refreshFoot();
					break;
				case 2:
					break;
				}
			} else {
				switch (headerView.getSTATE()) {
				case 0:
					setHeadViewHeight(-headerView.getHeight());
					break;
				case 1:
					pageNum = pageNum - 1;
					refreshHead();
					break;
				case 2:
					break;
				}
			}
			break;
		}
		default:
			break;
		}
		// The event is always passed on, so the list still scrolls as usual.
		return super.onTouchEvent(ev);
	}

	public void setFooterViewHeight(float higth) {
		footerView.setFooterViewHeight((int) (footerView.getHeadHeight() + higth));
		if (footerView.getSTATE() != 2) {
			// getHeight reports the size from the last layout pass, so the state follows the
			// height before this change is laid out.
			if (footerView.getLinearLayout().getHeight() > headTriggerHeight) {
				footerView.updateState((byte) 1, pageNum + 1);
			} else if (footerView.getLinearLayout().getHeight() > 0) {
				footerView.updateState((byte) 0, pageNum + 1);
			}
		}
	}

	public void setHeadViewHeight(float hight) {
		headerView.setHeaderViewHeight((int) (headerView.getHeadHeight() + hight));
		if (headerView.getSTATE() != 2) {
			if (headerView.getLinearLayout().getHeight() > headTriggerHeight) {
				headerView.updateState((byte) 1, pageNum - 1);
			} else if (headerView.getLinearLayout().getHeight() > 0) {
				headerView.updateState((byte) 0, pageNum - 1);
			}
		}
	}

	public void setHeaderView(FLListViewHeaderView headerView) {
		this.headerView = headerView;
	}

	public void setOnRersh(OnRefreshListener onRersh) {
		this.onRersh = onRersh;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
