/*
 * Footer under FLListView: it wraps an inflated layout added at zero height, which FLListView
 * grows as the user drags up. It keeps a state byte, used by FLListView as 0 below trigger, 1 past
 * trigger and 2 loading, and its label shows the target page only in state 1.
 */
package com.quarador.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部加载UI
 */
public class FLListViewFooterView extends LinearLayout {
	private LinearLayout	linearLayout;
	private byte			state	= 0;
	private TextView pageNumText;

	public FLListViewFooterView(Context context) {
		super(context);
		initView(context);
	}

	public void reset() {
	}

	/**
	 * Any byte is stored, even values the switch ignores; only state 1 fills the label, so pageNum
	 * 3 gives 第3页.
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
			R.layout.framework_quarador_listview_footer,
			null);
		// Zero height keeps the footer hidden until setFooterViewHeight grows it.
		this.addView(this.linearLayout , new LayoutParams(LayoutParams.MATCH_PARENT , 0));
		this.pageNumText = (TextView) linearLayout.findViewById(R.id.framework_quarador_listview_footer_pageNum_tv);
	}

	/**
	 * Measures the inner layout, not this wrapper, and is 0 before the first layout pass.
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
	 * Negative heights are clamped to 0; the params changed are the ones given by addView in
	 * initView.
	 */
	public void setFooterViewHeight(int h) {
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
