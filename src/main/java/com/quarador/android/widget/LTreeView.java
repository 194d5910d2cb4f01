/*
 * Shows a scrollable tree of checkable, collapsible nodes. Each node is one flat row, and nesting
 * comes only from each ListItem's depth and from the row order. Rows are built by addItem, the
 * OptionListener callback that setAdapter hands to the adapter. Taps return through onClick, which
 * routes them to toggleItem, toggleExpand or setItemChecked according to the view tapped. Checking
 * cascades down to a branch's descendants and, while checkedByChild is set, climbs to ancestors
 * through syncParentCheck. Selection is a separate ListItem flag shown by background colour, and
 * the style setters only store fields that addItem reads.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarador.android.R;
import com.quarador.android.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling tree whose rows are kept flat in one vertical container, in display order. Each row
 * is an LBorderLinearLayout whose first child carries a ListItem tag, and a row's depth is the
 * item's getDepth(). A node's descendants are the rows right after it with a greater depth,
 * so every walk below depends on that order. The rows are the nodes the adapter hands over, in
 * that order (AbstractOptions.addItem).
 */
public class LTreeView extends ScrollView
		implements android.view.View.OnClickListener, OptionListener
{

	//上下文对象
	private Context						context					= null;
	//布局容器
	private LBorderLinearLayout			container				= null;
	//数据持有适配器 
	private AbstractOptions				adapter					= null;

	/**
	 * Across every path it hears only about rows whose isBranch() is false, and it receives the
	 * item's getTag() data rather than the ListItem.
	 */
	private OnCheckedListener			checkedListener			= null;		//勾选事件监听接口
	/**
	 * Called by setSelectedById at most once per call, with the data of the last row whose title
	 * matched.
	 */
	private OnSelectedListener			selectedListener		= null;		//选择事件监听接口
	/**
	 * Consulted only when toggleExpand runs with isExpand false, which is the tap path;
	 * setExpandById bypasses it.
	 */
	private OnBeforeExpandListener		beforeExpandListener	= null;		//节点展开前事件监听接口
	private OnExpandListener			expandListener			= null;		//节点展开后事件监听接口

	/**
	 * When set, checking a leaf first clears every other box in the tree, branches included.
	 */
	private boolean						singleSelect			= false;	//是否单选
	/**
	 * Read by addItem for each row it builds, and copied into the adapter by setAdapter.
	 */
	private boolean						hasCheckBox				= true;		//是否有复选框
	private int							expansionLevel			= -1;		//展开层级

	private int							openExpImageResource	= R.drawable.treeview_opened;
	private int							closeExpImageResource	= R.drawable.treeview_closed;
	private int							orgImageResource		= R.drawable.treeview_org;
	private int							manImageResource		= R.drawable.treeview_man;

	private boolean						canClick				= true;								//是否能点击
	private boolean						lateLoad				= false;							//延迟加载
	private boolean						checkedByChild			= true;								//是否根据子节点的勾选状态同步父节点

	/**
	 * Per-level indent before scaling; addItem multiplies it by scale, truncates to int, then
	 * multiplies by the row's depth.
	 */
	private int							indent					= 23;								//节点缩进距离
	private ArrayList<View> items;
	/**
	 * Replaced in init by the ScreenInfo scale before any row can be built.
	 */
	private float						scale					= 1.0f;

	private boolean						showSplitLine			= false;							//显示节点的分割线
	private int							splitLineColor			= Color.parseColor("#996B1F");		//分割线颜色


	private int							topfloorBackgroundColor	= 0x00000000;
	private int							itemBackgroundColor		= Color.WHITE;
	private int							selectedBackgroundColor	= 0x00000000;					//节点选中的背景颜色

	public LTreeView(Context arg0, AttributeSet arg1, int arg2)
	{
		super(arg0, arg1, arg2);
		// context is assigned before init because init builds the container from it; each
		// constructor keeps that order.
		context = arg0;
		init();
	}

	public LTreeView(Context context)
	{
		super(context, null);
		this.context = context;
		init();
	}

	public LTreeView(Context arg0, AttributeSet set)
	{
		super(arg0, set);
		context = arg0;
		init();

	}


	//根据条目标题查找条目
	private View findItemById(String id)
	{
		try
		{
			if (id == null || "".equals(id))
			{
				return null;
			}
			if (container == null)
			{
				return null;
			}
			if (container != null)
			{
				// Titles serve as keys: the first row in display order whose title equals id is
				// returned, so a later row with the same title cannot be reached through this
				// lookup.
				int nSize = container.getChildCount();
				for (int i = 0; i < nSize; i++)
				{
					View itemLayout = container.getChildAt(i);
					if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
					{
						// The row itself carries no tag; its first child, the inner layout built
						// in addItem, holds the ListItem, and every walk below reads it the same
						// way.
						View item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
						if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
						{
							ListItem treeItem = (ListItem) item.getTag();
							if (treeItem != null && treeItem.getTitle().equals(id))
							{
								return itemLayout;
							}
						}
					}
				}
			}

		} catch (Exception e)
		{
		} finally
		{
		}

		return null;
	}

	/**
	 * Returns null, not an empty list, when nothing matches or an exception occurs. With
	 * includeBranches false, only rows whose isBranch() is false are collected, so rows with
	 * isBranch() true are skipped in that case.
	 */
	private ArrayList<Object> collectChecked(boolean includeBranches)
	{
		try
		{
			if (container == null)
			{
				return null;
			}
			ArrayList<Object> list = null;
			int nSize = container.getChildCount();
			for (int i = 0; i < nSize; i++)
			{
				View itemLayout = container.getChildAt(i);
				if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
				{
					View item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
					if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
					{
						ListItem treeItem = (ListItem) item.getTag();
						// Only rows with hasCheckBox() true and a checkbox are counted. Rows
						// failing that test are ignored in every check walk below.
						if (treeItem != null && treeItem.hasCheckBox() && treeItem.getCheckBox() != null && treeItem.getCheckBox().isChecked())
						{
							if (list == null)
							{
								list = new ArrayList<>();
							}
							if (includeBranches)
							{
								list.add(treeItem.getTag());
							} else if (!treeItem.isBranch())
							{
								list.add(treeItem.getTag());
							}
						}
					}
				}
			}
			return list;
		} catch (Exception e)
		{
			return null;
		} finally
		{
		}
	}

	private void init()
	{
		scale = ScreenInfo.getInstance().getScale();
		// Fill viewport stretches the container to at least the visible height when there are few
		// rows.
		setFillViewport(true);
		setVerticalScrollBarEnabled(false);
		setPadding(1, 1, 1, 1);
		if (container == null)
		{
			container = new LBorderLinearLayout(context);
			if (container != null)
			{
				container.setPadding(1, 1, 1, 1);
				container.setBorderVisibility(false, false, false, false);
				container.setBorderColor(Color.parseColor("#c7c7c7"));
				container.setOrientation(LBorderLinearLayout.VERTICAL);
				container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// ScrollView hosts one direct child, so rows go into container rather than into
				// this view.
				addView(container);
			}
		}

	}

	/**
	 * Brings ancestor checkboxes in line with the box at pIndex. An ancestor at depth d is the
	 * nearest row above with depth d. When the row is checked, each ancestor gets checked. When it
	 * is unchecked, each ancestor is cleared unless another of its descendants is still checked,
	 * and the climb stops at the first such ancestor. Index 0 has nothing above it, and a row
	 * without a box changes nothing.
	 */
	private void syncParentCheck(int pIndex)
	{
		try
		{
			if (container == null)
			{
				return;
			}
			if (pIndex <= 0)
			{
				return;
			}
			int position = -1;
			boolean isChecked = false;
			View itemLayout = container.getChildAt(pIndex);
			View item = null;
			if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
			{
				item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
			}
			if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
			{
				ListItem treeItem = (ListItem) item.getTag();
				if (treeItem != null && treeItem.getCheckBox() != null && treeItem.hasCheckBox())
				{
					position = treeItem.getDepth();
					isChecked = treeItem.getCheckBox().isChecked();
				}
			}
			if (position < 0)
			{
				return;
			}
			// From here position is the depth of the next ancestor to look for; rows between
			// belong to siblings and are deeper, so the nearest row above at that depth is the
			// ancestor.
			position--;
			//计算父节点
			int nSize = pIndex - 1;
			if (isChecked)
			{
				// Example with depths 0, 1, 2 and the row at index 2 checked: position starts at
				// 1, row 1 matches and is checked, position becomes 0, row 0 matches and is
				// checked, then position drops to -1 and the loop ends.
				for (int i = nSize; i >= 0; i--)
				{
					itemLayout = container.getChildAt(i);
					item = null;
					if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
					{
						item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
					}
					if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
					{
						ListItem treeItem = (ListItem) item.getTag();
						if (treeItem != null && treeItem.getCheckBox() != null && treeItem.hasCheckBox())
						{
							int pPosition = treeItem.getDepth();
							CheckBox parentCheckBox = treeItem.getCheckBox();
							if (position == pPosition)
							{
								position--;
								if (!parentCheckBox.isChecked())
								{
									parentCheckBox.setChecked(true);
								}
								if (position < 0)
								{
									break;
								}
							}
						}
					}
				}

			} else
			{
				//计算是否到根节点
				boolean b = false;
				for (int i = nSize; i >= 0; i--)
				{
					itemLayout = container.getChildAt(i);
					item = null;
					if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
					{
						item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
					}
					if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
					{
						ListItem treeItem = (ListItem) item.getTag();
						if (treeItem != null && treeItem.getCheckBox() != null && treeItem.hasCheckBox())
						{
							int pPosition = treeItem.getDepth();
							if (position == pPosition)
							{

								// Scans this ancestor's subtree, the rows after it that are deeper
								// than position, and the first row at its depth or shallower ends
								// the scan. Example: a parent with two checked children keeps its
								// box when one of them is cleared, because the other is found
								// checked and b stops the climb.
								for (int j = i + 1; j < container.getChildCount(); j++)
								{
									itemLayout = container.getChildAt(j);
									item = null;
									if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
									{
										item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
									}
									if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
									{
										ListItem childItem = (ListItem) item.getTag();
										if (childItem != null && childItem.getCheckBox() != null && childItem.hasCheckBox())
										{
											if (position < childItem.getDepth())
											{
												if (childItem.getCheckBox().isChecked())
												{
													b = true;
													break;
												}

											} else
											{
												break;
											}
										}
									}
								}
								if (b)
								{
									break;
								}
								// No descendant is checked, so this ancestor is cleared, with no
								// listener call, and the climb moves one level up.
								treeItem.getCheckBox().setChecked(false);
								position--;

							}
						}
					}
				}
			}
		} catch (Exception e)
		{

		} finally
		{
		}

	}

	/**
	 * A row click expands or collapses when isBranch() is true, and otherwise selects the row and
	 * flips its checkbox.
	 */
	private void toggleItem(int index, boolean clickItemSelected)
	{
		try
		{
			if (container == null)
			{
				return;
			}

			if (index < 0)
			{
				return;
			}
			View itemLayout = container.getChildAt(index);
			View item = null;
			if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
			{
				item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
			}
			if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
			{
				ListItem treeItem = (ListItem) item.getTag();
				if (treeItem != null)
				{
					if (treeItem.isBranch())
					{
						// A click on a branch row never flips its box; it toggles expansion
						// instead, and the before-expand listener is consulted.
						toggleExpand(index, false, clickItemSelected);
					} else
					{
						if (clickItemSelected)
						{
							setSelectedById(treeItem.getTitle());
						}
						// Rows built with hasCheckBox false have no box, so a leaf click then only
						// selects.
						if(treeItem.getCheckBox()!=null) {
							
							// click 0 tells setItemChecked to set the box itself, since a row tap
							// has not touched it.
							setItemChecked(index, !treeItem.getCheckBox().isChecked(), 0);
						}

					}

				}
			}

		} catch (Exception e)
		{

		} finally
		{
		}

	}

	//click 为0时由本方法设置复选框状态，为1时复选框已经被点击改变
	private void setItemChecked(int index, boolean isChecked, int click)
	{
		try
		{
			if (container == null)
			{
				return;
			}

			if (index < 0)
			{
				return;
			}
			View itemLayout = container.getChildAt(index);
			View item = null;
			if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
			{
				item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
			}
			if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
			{
				ListItem treeItem = (ListItem) item.getTag();
				// Rows without a box are left unchanged, and nothing cascades from them.
				if (treeItem != null && treeItem.hasCheckBox() && treeItem.getCheckBox() != null)
				{
					if (treeItem.isBranch())
					{
						//获取本节点的位置
						int position = treeItem.getDepth();
						// The branch's own box is not set here; onClick passes click 1 with the
						// state the tap already gave it, and that state is pushed to every
						// descendant.
						for (int i = index + 1; i < container.getChildCount(); i++)
						{
							itemLayout = container.getChildAt(i);
							item = null;
							if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
							{
								item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
							}
							if (item != null && item.getTag() instanceof ListItem)
							{
								treeItem = (ListItem) item.getTag();
								if (treeItem != null)
								{
									// Descendants without a box are passed over rather than taken
									// as the end of the subtree; only leaves whose box actually
									// changes are reported.
									if (treeItem.getDepth() > position && treeItem.hasCheckBox())
									{
										//递归子节点
										CheckBox checkBox = treeItem.getCheckBox();
										if (checkBox != null)
										{
											if (checkBox.isChecked() != isChecked)
											{
												checkBox.setChecked(isChecked);
												if (!treeItem.isBranch())
												{
													if (checkedListener != null)
													{
														checkedListener.onChecked(this, isChecked, treeItem.getTag());
													}
												}
											}
										}
									} else if (treeItem.getDepth() <= position)
									{
										break;
									}
								}
							}
						}
						if (checkedByChild)
						{
							// Runs after the cascade, so ancestors are judged against the final
							// state of this subtree.
							syncParentCheck(index);
						}
					} else
					{
						// Rows that share this leaf's title are spared, because the exception is
						// matched by title.
						if (singleSelect)
						{
							//如果单选，则将所有选中都去掉
							checkAllExcept(false, treeItem.getTitle());
						}
						// With click 1 the tap has already toggled the box, so setting it again is
						// skipped.
						if (click == 0)
						{
							treeItem.getCheckBox().setChecked(isChecked);
						}
						if (checkedByChild)
						{
							syncParentCheck(index);
						}
						if (checkedListener != null)
						{
							checkedListener.onChecked(this, isChecked, treeItem.getTag());
						}
					}
				}
			}
		} catch (Exception e)
		{

		} finally
		{
		}

	}

	/**
	 * Flips the node's open flag via setOpenState (0 means collapsed) and shows or hides the rows
	 * beneath it. isExpand true means the call came from code, which skips the before-expand veto.
	 */
	private void toggleExpand(int index, boolean isExpand, boolean isSelectedNode)
	{
		try
		{
			if (container == null)
			{
				return;
			}
			if (index < 0)
			{
				return;
			}
			//指定节点下面的所有节点展开折叠
			int flag = 0; //表示折叠下面的所有节点
			// 99 acts as no depth cut-off: while the latest direct child is open, the deeper rows
			// after it are shown.
			int position = 99;
			View item = null, item2;
			ListItem treeItem = null;
			boolean isHasSubItem = false;
			View itemLayout = container.getChildAt(index);
			if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
			{
				item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
			}
			if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
			{
				treeItem = (ListItem) item.getTag();
			}
			if (treeItem == null)
			{
				return;
			}
			// The new state; it is stored only once the before-expand listener has let it pass.
			flag = treeItem.getOpenState() == 0 ? 1 : 0;
			//获得下一层级的位置
			int position0 = treeItem.getDepth() + 1;
			Object object = treeItem.getTag();

			// Selection happens before the veto, so a vetoed toggle still selects the node.
			if (isSelectedNode)
			{
				setSelectedById(treeItem.getTitle());
			}

			if (!isExpand)
			{
				if (beforeExpandListener != null)
				{
					// Receives true when the node is about to open; a true return leaves the open
					// state, the icon and the rows untouched.
					if (beforeExpandListener.beforeExpand(this, flag != 0, true, object))
					{
						return;
					}
				}
			}
			treeItem.setOpenState(flag);
			//切换图标
			if (treeItem.getIcon() != null)
			{
				// addItem gives an expand icon to branch rows only, so leaves have none.
				treeItem.getIcon().setImageResource(treeItem.getOpenState() == 0 ? closeExpImageResource : openExpImageResource);
			}
			for (int i = index + 1; i < container.getChildCount(); i++)
			{
				itemLayout = container.getChildAt(i);
				item2 = null;
				if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
				{
					item2 = ((LBorderLinearLayout) itemLayout).getChildAt(0);
				}
				if (item2 == null || !(item2.getTag() instanceof ListItem))
				{
					continue;
				}

				treeItem = (ListItem) item2.getTag();
				if (treeItem == null)
				{
					continue;
				}
				// Rows deeper than the node form its subtree; the first row at the node's depth or
				// shallower ends the walk.
				if (treeItem.getDepth() >= position0)
				{
					// Collapsing hides every descendant but keeps their own open states, which
					// reopening then uses to decide which rows come back.
					if (flag == 0)
					{
						//隐藏所有子节点
						item2.setVisibility(View.GONE);
					} else
					{
						// A direct child always shows; its open state sets how deep the rows after
						// it may show: its own depth when closed, 99 when open.
						if (treeItem.getDepth() == position0)
						{
							if (treeItem.getOpenState() == 0)
							{
								position = treeItem.getDepth();
							} else
							{
								position = 99;
							}
							//如果只是当前节点,则显示
							item2.setVisibility(View.VISIBLE);
						} else
						{
							// Example, opening a depth-0 node: closed child A (depth 1) shows and
							// sets position 1, so A's depth-2 children stay as they are; open
							// child B shows and sets 99; B's closed child C (depth 2) passes, sets
							// 2 and shows; C's child at depth 3 stays hidden.
							if (treeItem.getDepth() <= position)
							{
								if (treeItem.getOpenState() == 0)
								{
									position = treeItem.getDepth();
								} else
								{
									position = 99;
								}
							}
							if (treeItem.getDepth() <= position)
							{
								item2.setVisibility(View.VISIBLE);
							}
						}
					}
					// Set once any row follows inside the subtree, whether or not it ends up
					// visible.
					isHasSubItem = true;
				} else
				{
					break;
				}
			}
			if (expandListener != null)
			{
				expandListener.onExpand(this, flag != 0, isHasSubItem, object);
			}

		} catch (Exception e)
		{

		} finally
		{
		}

	}

	/**
	 * exceptIndexId may be null to affect every row. The listener fires only for rows with
	 * isBranch() false, and only when their state actually changes.
	 */
	private void checkAllExcept(boolean isChecked, String exceptIndexId)
	{
		try
		{
			if (container == null)
			{
				return;
			}

			int nSize = container.getChildCount();
			for (int i = 0; i < nSize; i++)
			{
				View itemLayout = container.getChildAt(i);

				View item = null;
				if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
				{
					item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
				}
				if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
				{
					ListItem treeItem = (ListItem) item.getTag();
					if (treeItem != null && treeItem.getCheckBox() != null && treeItem.hasCheckBox())
					{
						// Only rows whose state differs are touched, so listeners hear real
						// changes only; ancestors are not re-synced here.
						if (isChecked != treeItem.getCheckBox().isChecked())
						{
							if (exceptIndexId != null)
							{
								if (exceptIndexId.equals(treeItem.getTitle()))
								{
									continue;
								}
							}
							treeItem.getCheckBox().setChecked(isChecked);
							if (!treeItem.isBranch())
							{
								if (checkedListener != null)
								{
									checkedListener.onChecked(this, isChecked, treeItem.getTag());
								}
							}
						}
					}
				}
			}

		} catch (Exception e)
		{

		} finally
		{
		}

	}

	//当前选下的节点
	private Object getSelected()
	{
		try
		{
			if (container == null)
			{
				return null;
			}

			int nSize = container.getChildCount();
			for (int i = 0; i < nSize; i++)
			{
				View itemLayout = container.getChildAt(i);

				View item = null;
				if (itemLayout != null && itemLayout instanceof LBorderLinearLayout)
				{
					item = ((LBorderLinearLayout) itemLayout).getChildAt(0);
				}
				if (item != null && item.getTag() != null && item.getTag() instanceof ListItem)
				{
					ListItem treeItem = (ListItem) item.getTag();
					// isChecked() here is the ListItem's selection flag set by setSelectedById,
					// not its checkbox; the first flagged row in display order wins.
					if (treeItem != null && treeItem.isChecked())
					{
						return treeItem.getTag();
					}
				}
			}

		} catch (Exception e)
		{

		} finally
		{
		}
		return null;
	}

	//获得已经勾选的信息数据列表
	public List<Object> getCheckedData()
	{
		// false drops branch rows, so a checked subtree is reported through its leaves alone.
		return collectChecked(false);
	}

	//获得所有属性的勾选列表
	public List<Object> getCheckedDataAll()
	{
		return collectChecked(true);
	}

	//获得当前选中的节点
	public Object getSelectedData()
	{
		return getSelected();
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if (v == null || container == null)
			{
				return;
			}

			// Taps on the row background arrive with the row itself. Taps on the expand icon or
			// the checkbox arrive with that child, whose parent is the tagged inner layout and
			// whose grandparent is the row.
			if (v instanceof LBorderLinearLayout)
			{
				//处理item点击事件
				int currentIndex = container.indexOfChild(v);
				if (currentIndex >= 0)
				{
					//单选或多选
					toggleItem(currentIndex, true);
				}
			} else
			{
				//处理独立按钮点击事件
				//判断点击的是 普通图标、+、-、等等子按钮
				View linearLayout = (View) v.getParent();
				if (linearLayout == null || linearLayout.getTag() == null || !(linearLayout.getTag() instanceof ListItem))
				{
					return;
				}
				int currentIndex = container.indexOfChild((View) linearLayout.getParent());
				ListItem treeItem = (ListItem) linearLayout.getTag();
				// The type checks below are ordered. CheckBox is a TextView subclass, so it is
				// tested before the TextView case. Its tap has already toggled the box, so its
				// current state goes to setItemChecked with click 1. The expand icon is the only
				// ImageView that addItem gives this listener.
				if (treeItem == null || currentIndex < 0)
				{
					return;
				}

				//根据点击分别执行相应动作
				if (v instanceof ImageView)
				{
					//展开节点
					toggleExpand(currentIndex, false, false);

				} else if (v instanceof CheckBox)
				{
					//设置选中
					setItemChecked(currentIndex, treeItem.getCheckBox().isChecked(), 1);
				} else if (v instanceof TextView)
				{
					//与点击整个条目相同
					toggleItem(currentIndex, true);
				}
			}
		} catch (Exception e)
		{

		} finally
		{
		}
	}

	public void setAdapter(AbstractOptions adapter)
	{
		this.adapter = adapter;
		if (this.adapter != null)
		{
			// The flag is copied at bind time; a later setHasCheckBox affects the rows this view
			// builds but not the adapter.
			this.adapter.setHasCheckBox(hasCheckBox);
			//设置监听
			this.adapter.setListener(this);
		}
	}

	/**
	 * Builds the node's row at the end of container: indented by depth, the open/closed icon for
	 * a branch, the org or man icon, a checkbox when hasCheckBox, and the title. Nodes start
	 * closed, so only rows at depth 0 show until their branch opens.
	 */
	@Override
	public void addItem(ListItem treeItem)
	{
		LBorderLinearLayout itemLayout = new LBorderLinearLayout(context);
		itemLayout.setBorderVisibility(false, false, false, showSplitLine);
		itemLayout.setBorderColor(splitLineColor);
		itemLayout.setBackgroundColor(rowColor(treeItem));
		itemLayout.setOnClickListener(this);
		LinearLayout item = new LinearLayout(context);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// Example: indent 23 and scale 1.5 give (int) 34.5 = 34 pixels per level, so a depth-2 row
		// is padded by 68.
		item.setPadding((int) (indent * scale) * treeItem.getDepth(), 0, 0, 0);
		item.setTag(treeItem);
		// Visibility lives on this inner layout, which toggleExpand also changes, while the outer
		// row stays in container so the indexes hold.
		item.setVisibility(treeItem.getDepth() == 0 ? View.VISIBLE : View.GONE);
		ImageView icon = null;
		if (treeItem.isBranch())
		{
			icon = new ImageView(context);
			icon.setImageResource(closeExpImageResource);
			icon.setOnClickListener(this);
			item.addView(icon);
		}
		ImageView nodeIcon = new ImageView(context);
		nodeIcon.setImageResource(treeItem.isBranch() ? orgImageResource : manImageResource);
		item.addView(nodeIcon);
		CheckBox checkBox = null;
		if (hasCheckBox)
		{
			checkBox = new CheckBox(context);
			checkBox.setOnClickListener(this);
			item.addView(checkBox);
		}
		TextView title = new TextView(context);
		title.setText(treeItem.getTitle());
		item.addView(title);
		// Either view may be null: there is no box when hasCheckBox is false and no expand icon
		// for a leaf, which is why other methods test getCheckBox() and getIcon().
		treeItem.setViews(checkBox, icon);
		itemLayout.addView(item);
		container.addView(itemLayout);
	}

	//节点背景色：顶层节点可有自己的颜色
	private int rowColor(ListItem li)
	{
		// Example: with topfloorBackgroundColor left at 0, a depth-0 row gets itemBackgroundColor,
		// white by default; any other value applies to depth-0 rows only.
		return li.getDepth() == 0 ? topfloorBackgroundColor != 0x00000000 ? topfloorBackgroundColor : itemBackgroundColor : itemBackgroundColor;
	}

	public void setCanClick(boolean canClick)
	{
		this.canClick = canClick;
	}

	/**
	 * Every changed leaf is reported to checkedListener; no ancestor sync runs, since all rows end
	 * in one state.
	 */
	public void setCheckedAll(boolean isChecked)
	{
		//将全部节点选中或者取消选中
		checkAllExcept(isChecked, null);
	}

	public void setCheckedByChild(boolean checkedByChild)
	{
		this.checkedByChild = checkedByChild;
	}

	public void setCloseExpImageResource(int closeExpImageResource)
	{
		this.closeExpImageResource = closeExpImageResource;
	}

	//根据条目标题展开或折叠
	public void setExpandById(String id)
	{
		try
		{
			if (id == null || "".equals(id))
			{
				return;
			}
			if (container == null)
			{
				return;
			}
			View item = findItemById(id);
			if (item != null)
			{
				// Toggles rather than opens, so on an open node it collapses it; true skips the
				// before-expand listener, while onExpand still fires.
				toggleExpand(container.indexOfChild(item), true, false);
			}
		} catch (Exception e)
		{
		} finally
		{
		}

	}

	public void setExpansionLevel(int expansionLevel)
	{
		this.expansionLevel = expansionLevel;
	}

	public void setHasCheckBox(boolean hasCheckBox)
	{
		this.hasCheckBox = hasCheckBox;
	}

	public void setIndent(int indent)
	{
		this.indent = indent;
	}

	public void setItemBackgroundColor(int itemBackgroundColor)
	{
		this.itemBackgroundColor = itemBackgroundColor;
	}

	public void setLateLoad(boolean lateLoad)
	{
		this.lateLoad = lateLoad;
	}

	public void setMan(int manImageResource)
	{
		this.manImageResource = manImageResource;
	}

	public void setOnLTreeViewBeforExpandListener(OnBeforeExpandListener beforExpandListener)
	{
		this.beforeExpandListener = beforExpandListener;
	}

	public void setOnLTreeViewCheckedListener(OnCheckedListener checkedListener)
	{
		this.checkedListener = checkedListener;
	}

	public void setOnLTreeViewExpandListener(OnExpandListener expandListener)
	{
		this.expandListener = expandListener;
	}

	public void setOnLTreeViewSelectedListener(OnSelectedListener selectedListener)
	{
		this.selectedListener = selectedListener;
	}

	public void setOpenExpImageResource(int openExpImageResource)
	{
		this.openExpImageResource = openExpImageResource;
	}

	public void setOrg(int orgImageResource)
	{
		this.orgImageResource = orgImageResource;
	}

	public void setSelectedBackgroundColor(int selectedBackgroundColor)
	{
		this.selectedBackgroundColor = selectedBackgroundColor;
	}

	//根据条目标题设置选中节点  item
	public void setSelectedById(String id)
	{
		try
		{
			// With the default transparent colour, selection is switched off entirely: no flag is
			// set, no colour changes and onSelected is not called.
			if (selectedBackgroundColor == 0x00000000)
			{
				return;
			}
			if (container == null)
			{
				return;
			}
			int nSize = container.getChildCount();
			ListItem listItem = null;
			for (int i = 0; i < nSize; i++)
			{
				View linearLayout = container.getChildAt(i);
				if (linearLayout != null && linearLayout instanceof LBorderLinearLayout)
				{
					//获得选择节点
					View item = ((LBorderLinearLayout) linearLayout).getChildAt(0);
					if (item == null || item.getTag() == null || !(item.getTag() instanceof ListItem))
					{
						continue;
					}
					ListItem li = (ListItem) item.getTag();
					if (li == null)
					{
						continue;
					}
					// Every row with a matching title is marked, and all others are cleared and
					// given their rowColor back, so only one title stays selected and onSelected
					// reports the last match.
					if (id.equals(li.getTitle()))
					{
						li.setChecked(true);
						linearLayout.setBackgroundColor(selectedBackgroundColor);
						listItem = li;
					} else
					{
						li.setChecked(false);
						linearLayout.setBackgroundColor(rowColor(li));
					}

				}
			}
			if (listItem != null && selectedListener != null)
			{
				selectedListener.onSelected(this, listItem.getTag());
			}

		} catch (Exception e)
		{
		} finally
		{
		}

	}

	public void setShowSplitLine(boolean showSplitLine)
	{
		this.showSplitLine = showSplitLine;
	}

	public void setSingleSelect(boolean singleSelect)
	{
		this.singleSelect = singleSelect;
	}

	public void setSplitLineColor(int splitLineColor)
	{
		this.splitLineColor = splitLineColor;
	}

	public void setTopfloorBackgroundColor(int topfloorBackgroundColor)
	{
		this.topfloorBackgroundColor = topfloorBackgroundColor;
	}

	//节点展开前监听
	public interface OnBeforeExpandListener
	{
		//返回值为true时不再切换图标和子节点的显示
		boolean beforeExpand(View view, boolean isexpand, boolean clickExpand, Object tag);
	}

	//checkbox 勾选监听
	public interface OnCheckedListener
	{
		void onChecked(View view, boolean ischecked, Object tag);
	}

	//节点展开后监听
	public interface OnExpandListener
	{
		/**
		 * isHasSubItem is true when at least one row lies in the node's subtree, shown or not.
		 */
		void onExpand(View view, boolean isexpand, boolean isHasSubItem, Object tag);
	}

	//selected 选中监听
	public interface OnSelectedListener
	{
		void onSelected(View view, Object tag);
	}

}
