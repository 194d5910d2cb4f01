/*
 * Keeps the checkbox flag and the listener that a tree sets, and forwards each added node to that
 * listener. Nodes added before any listener is set are dropped without notice.
 */
package com.quarador.android.widget;

/**
 * The data side of an LTreeView. The tree hands it whether rows carry a checkbox and itself as
 * the listener.
 */
public abstract class AbstractOptions {
	protected boolean hasCheckBox = false;
	protected OptionListener listener = null;

	public void setHasCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setListener(OptionListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands a node to the tree this adapter is set on, in display order (see OptionListener).
	 */
	public void addItem(ListItem item) {
		if (listener != null) listener.addItem(item);
	}
}
