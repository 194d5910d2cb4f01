package com.quarador.android.widget;

/**
 * What an AbstractOptions reports to; LTreeView is one.
 */
public interface OptionListener {
	/**
	 * Takes one node, in display order: a branch's nodes follow it, one level deeper.
	 */
	void addItem(ListItem item);
}
