/*
 * Header above FLListView: it wraps an inflated layout added at zero height, which FLListView
 * grows as the user drags down. Its state byte follows the footer's scheme, where 1 means past the
 * trigger and 2 means refreshing, and the label names the previous page only in state 1.
 */
package com.quarador.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部刷新UI
 */
public class FLListViewHeaderView extends LinearLayout {
	private LinearLayout	linearLayout;
	private byte			state	= 0;
	private TextView pageNumText;

	public FLListViewHeaderView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The new state is stored even when the switch has no case for it; states 0 and 2 clear the
	 * label, so pageNum 2 reads 第2页 only in state 1.
	 */
	public void updateState(byte state,int pageNum) {
		switch (state) {
		case 0:
			this.pageNumText.setText("");
			if (this.state != 0) {
			}
			break;
		case 1:
			this.pageNumText.setText("第"+pageNum+"页");
			if (this.state != 1) {
			}
			break;
		case 2:
			this.pageNumText.setText("");
			if (this.state != 2) {
			}
			break;
		default:
			break;
		}
		this.state = state;
	}

	public void initView(Context context) {
		this.linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
			R.layout.framework_quarador_listview_header,
			null);
		// Starting at zero height hides the header until a drag resizes it.
		this.addView(this.linearLayout , new LayoutParams(LayoutParams.MATCH_PARENT , 0));
		this.pageNumText = (TextView) linearLayout.findViewById(R.id.framework_quarador_listview_header_pageNum_tv);
	}

	/**
	 * Returns the inner layout's laid-out height, not this wrapper's.
	 */
	public int getHeadHeight() {
		return linearLayout.getHeight();
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public byte getSTATE() {
		return state;
	}

	/**
	 * Values below 0 become 0, so a collapse request can never give a negative height.
	 */
	public void setHeaderViewHeight(int h) {
		LayoutParams lp = null;
		if (h < 0) {
			h = 0;
		}
		lp = (LayoutParams) linearLayout.getLayoutParams();
		lp.height = h;
		linearLayout.setLayoutParams(lp);
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	public void setSTATE(byte state) {
		this.state = state;
	}
}
