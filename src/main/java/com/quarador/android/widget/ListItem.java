/*
 * Holds one tree node's state. The constructor fixes the title, data, depth and branch flag, while
 * the checked and open states change as the tree is used. The tree attaches the row's checkbox and
 * icon later through setViews. Until then hasCheckBox is false and the view getters return null.
 */
package com.quarador.android.widget;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * One node of an LTreeView, kept as the tag of its row's first child.
 */
public class ListItem {
	private String title = null;
	private boolean hasCheckBox = false;
	private CheckBox checkBox = null;
	private boolean checked = false;
	private Object tag = null;
	private boolean branch = false;
	private int depth = 0;
	private int openState = 0;
	private ImageView icon = null;

	/**
	 * A node as the caller hands it to its tree's adapter: title as id, the caller's data, depth
	 * (0 at the top) and whether it is a branch.
	 */
	public ListItem(String title, Object tag, int depth, boolean branch) {
		this.title = title;
		this.tag = tag;
		this.depth = depth;
		this.branch = branch;
	}

	/**
	 * The row's checkbox (null without one, so the node takes no part in checking) and open/closed
	 * icon, given by the tree that builds the row.
	 */
	void setViews(CheckBox checkBox, ImageView icon) {
		this.checkBox = checkBox;
		// Set from the view rather than passed separately, so passing null turns checking off for
		// this node.
		this.hasCheckBox = checkBox != null;
		this.icon = icon;
	}

	/**
	 * The node's id, looked up by the tree's *ById calls.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Whether the node takes part in checking.
	 */
	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * Whether the node is the selected one.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Only the flag changes; the row's checkbox view is not touched here.
		this.checked = checked;
	}

	/**
	 * The caller's data for the node.
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * True for a branch, false for a leaf.
	 */
	public boolean isBranch() {
		return branch;
	}

	/**
	 * Depth, 0 at the top.
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * 1 open, 0 closed.
	 */
	public int getOpenState() {
		return openState;
	}

	public void setOpenState(int openState) {
		// Stores the value only: the icon is not redrawn here, and nothing limits the value to 0
		// or 1.
		this.openState = openState;
	}

	/**
	 * The open/closed icon.
	 */
	public ImageView getIcon() {
		return icon;
	}
}
