/*
 * Callback pair for the pull-to-refresh list; each call passes the list and the header or footer
 * that was pulled.
 */
package com.quarador.android;

/**
 * Told by FLListView when a pull turns the page: back through the header, on through the footer.
 * The listener loads that page, then sets the view's state and height back to 0.
 */
public interface OnRefreshListener {
	void onRefresh(FLListView listView, FLListViewHeaderView headerView);

	void onLoadMore(FLListView listView, FLListViewFooterView footerView);
}
