/*
 * Builds a tab bar over a paging container: a row of tab buttons, a sliding underline strip and a
 * BetterViewPager, stacked vertically. Callers fill the live list from getSwitchBtnList and pass
 * pages through setPageItems, one page per tab. The buttons are not created until the first
 * onDraw, when the view's width is split evenly among them. Tapping a button moves the pager. The
 * pager's onPageSelected callback then slides the underline, swaps the old and new buttons'
 * styling, and forwards every pager event to the optional PageChangeCallback. Underline and
 * button-row setters are read during that first draw, so they must be called before it.
 */
package com.quarador.android.widget.lviewpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.widget.batterviewpager.BetterViewPager;
import com.quarador.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip over a BetterViewPager; the buttons are built lazily on the first draw, once the view
 * width is known, one per entry in switchBtnList.
 */
public class LViewPager extends LinearLayout implements ViewPager.OnPageChangeListener
{

	/**
	 * Optional receiver of every pager event; while null, events are handled only here.
	 */
	private PageChangeCallback selectedListener;

	private LinearLayout contentLayout = null;

	private LinearLayout titleLayout = null;

	private LinearLayout btnLayout = null;

	/**
	 * Its horizontal offset comes from animations that keep their end state, not from layout
	 * changes.
	 */
	private TextView moveLine = null;

	private BetterViewPager viewPager = null;

	private LinearLayout headerLayout = null;

	private Context context = null;// 上下文

	private boolean showMoveLine = true;

	/**
	 * Returned live by getSwitchBtnList. Its size at the first draw fixes the number of buttons
	 * and their width, and index i configures button i.
	 */
	private List<SwitchButtonConfig> switchBtnList = null;// 按钮配置

	// 按钮
	private int btnWidth = 0;// 按钮宽度

	private ViewPagerItem[] pageItems = null;

	/**
	 * Starts at 0 to match button 0, which addSwitchButton draws selected. onPageSelected uses it
	 * as the underline's start and as the button to deselect.
	 */
	private int lastPosition = 0;// 上一个选择的按钮

	/**
	 * Stays -1 until the pager reports its first selection.
	 */
	private int currentPosition = -1;// 现在选择的按钮

	private List<SwitchButtonHolder> btnHolders = null;// 按钮集合

	/**
	 * In dp, and read only once, at the first draw.
	 */
	private int moveLineHeight = 3;// 移动分隔线高度

	private int moveLineColor = Color.parseColor("#0000FF");// 移动分隔线颜色

	private int bgColor = Color.parseColor("#77000000");// 背景颜色

	private boolean[] enabledFlags = null;

	private int level = -1;

	private boolean showTitleLayout = true;

	private String btnLayoutBackColor = "#F3F2F2";

	/**
	 * Zero makes each button cell match the row's height; any other value is passed straight to
	 * LayoutParams as a pixel height.
	 */
	private int btnLayoutHeight = 0;

	public LViewPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// ViewGroups skip onDraw unless this flag is cleared, and onDraw is where the buttons get
		// built.
		this.setWillNotDraw(false);// 绘制

		this.context = context;

		if (switchBtnList == null)
			switchBtnList = new ArrayList<SwitchButtonConfig>();
		else
			switchBtnList.clear();

		initViews();
	}

	public LViewPager(Context context) {
		super(context);

		this.setWillNotDraw(false);// 绘制

		this.context = context;

		if (switchBtnList == null)
			switchBtnList = new ArrayList<SwitchButtonConfig>();
		else
			switchBtnList.clear();

		initViews();

	}

	public LViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setWillNotDraw(false);// 绘制

		this.context = context;

		if (switchBtnList == null)
			switchBtnList = new ArrayList<SwitchButtonConfig>();
		else
			switchBtnList.clear();

		initViews();

	}

	/**
	 * Builds one tab cell from btnConfig at index position and appends it to btnLayout. Position 0
	 * starts in its selected styling, matching lastPosition's initial 0. The holder is added to
	 * btnHolders even when it holds no views, which keeps holder index equal to button index for
	 * updateSwitchButton.
	 */
	private void addSwitchButton(final SwitchButtonConfig btnConfig, int position)// tv2:背景
	{
		if (btnConfig == null) return;

		SwitchButtonHolder btnHolder = new SwitchButtonHolder();

		TextView tv1 = null, tv2 = null;

		int btnStyle = btnConfig.getGravity();

		LinearLayout mLayout = new LinearLayout(context);
		mLayout.setGravity(Gravity.CENTER);

		// TOP and BOTTOM stack background and text vertically, LEFT and RIGHT place them side by
		// side; other gravities keep LinearLayout's default horizontal orientation.
		if (btnStyle == Gravity.TOP || btnStyle == Gravity.BOTTOM)
			mLayout.setOrientation(VERTICAL);
		else if (btnStyle == Gravity.LEFT || btnStyle == Gravity.RIGHT) mLayout.setOrientation(HORIZONTAL);

		// A background view is made only when both the normal and selected resources are positive
		// ids, so updateSwitchButton always has both to swap between.
		if (btnConfig.getBackgroundResource() > 0 && btnConfig.getSelectedBackgroundResource() > 0)// 默认/选中背景
		{
			tv2 = new TextView(context);
			tv2.setBackgroundResource(position == 0 ? btnConfig.getSelectedBackgroundResource() : btnConfig.getBackgroundResource());// 第一项默认选中
			btnHolder.setBackgroundView(tv2);// 设置背景
		}
		if (btnConfig.getText() != null && !"".equals(btnConfig.getText()))// 有文字
		{
			tv1 = new TextView(context);
			// Each padding side goes through FileUtils.dipToPx only when positive; zero or
			// negative gives no padding on that side.
			tv1.setPadding(
					btnConfig.getPaddingLeft() > 0 ? FileUtils.dipToPx(context, btnConfig.getPaddingLeft()) : 0,
					btnConfig.getPaddingTop() > 0 ? FileUtils.dipToPx(context, btnConfig.getPaddingTop()) : 0,
					btnConfig.getPaddingRight() > 0 ? FileUtils.dipToPx(context, btnConfig.getPaddingRight()) : 0,
					btnConfig.getPaddingBottom() > 0 ? FileUtils.dipToPx(context, btnConfig.getPaddingBottom()) : 0
					);
			tv1.setText(btnConfig.getText());
			tv1.setTextSize(btnConfig.getTextSize());
			tv1.setTextColor(position == 0 ? btnConfig.getSelectedTextColor() : btnConfig.getTextColor());// 选中/默认
			btnHolder.setTextView(tv1);// 设置文字
		}

		// Gravity sets the order: LEFT and TOP put the background first, RIGHT and BOTTOM put the
		// text first. Any other gravity adds neither view and leaves an empty clickable cell.
		switch (btnStyle)
		{
			case Gravity.LEFT:
			case Gravity.TOP:

				if (tv2 != null)// 显示背景的
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(//
							btnConfig.getBackgroundWidth() > 0 ? FileUtils.dipToPx(context, btnConfig.getBackgroundWidth()) : LayoutParams.WRAP_CONTENT,
							btnConfig.getBackgroundHeight() > 0 ? FileUtils.dipToPx(context, btnConfig.getBackgroundHeight()) : LayoutParams.WRAP_CONTENT);
					lp.setMargins(btnConfig.getMarginLeft() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginLeft()) : 0,
							btnConfig.getMarginTop() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginTop()) : 0,
							btnConfig.getMarginRight() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginRight()) : 0,
							btnConfig.getMarginBottom() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginBottom()) : 0);
					mLayout.addView(tv2, lp);
				}

				if (tv1 != null) mLayout.addView(tv1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				break;

			case Gravity.RIGHT:
			case Gravity.BOTTOM:

				if (tv1 != null) mLayout.addView(tv1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				if (tv2 != null)// 显示背景的
				{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(//
							btnConfig.getBackgroundWidth() > 0 ? FileUtils.dipToPx(context, btnConfig.getBackgroundWidth()) : LayoutParams.WRAP_CONTENT,
							btnConfig.getBackgroundHeight() > 0 ? FileUtils.dipToPx(context, btnConfig.getBackgroundHeight()) : LayoutParams.WRAP_CONTENT);
					lp.setMargins(
							btnConfig.getMarginLeft() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginLeft()) : 0,
							btnConfig.getMarginTop() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginTop()) : 0,
							btnConfig.getMarginRight() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginRight()) : 0,
							btnConfig.getMarginBottom() > 0 ? FileUtils.dipToPx(context, btnConfig.getMarginBottom()) : 0);
					mLayout.addView(tv2, lp);

				}

				break;

			default:
				break;
		}

		if (btnHolders != null) btnHolders.add(btnHolder);

		// The tag carries the index so the click listener can move the pager to it. The pager's
		// selection callback then restyles the buttons and moves the underline.
		mLayout.setTag(position);

		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag() != null) viewPager.setCurrentItem((Integer) view.getTag());
			}
		});

		if (btnLayout != null)
		{
			// btnWidth is the even share computed in onDraw.
			if (this.btnLayoutHeight == 0)
			{
				btnLayout.addView(mLayout, new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT));
			} else
			{

				btnLayout.addView(mLayout, new LayoutParams(btnWidth, this.btnLayoutHeight));
			}

			// Parsed again for every button; Color.parseColor throws IllegalArgumentException on a
			// string it cannot read.
			btnLayout.setBackgroundColor(Color.parseColor(btnLayoutBackColor));// #F3F2F2

		}
	}

	/**
	 * Clears the holders and adds a fresh content layout (tab row, underline strip, pager) each
	 * time it runs, so a second call stacks another content layout.
	 */
	public void initViews()
	{

		if (btnHolders == null)
			btnHolders = new ArrayList<SwitchButtonHolder>();
		else
			btnHolders.clear();

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		this.addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		btnLayout = new LinearLayout(context);
		contentLayout.addView(btnLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The underline is sized and coloured on the first draw, once the tab width is known.
		RelativeLayout lineLayout = new RelativeLayout(context);
		moveLine = new TextView(context);
		lineLayout.addView(moveLine);
		contentLayout.addView(lineLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		viewPager = new BetterViewPager(context);
		// Registers this view so that page changes drive the underline, the button styling and the
		// callback.
		viewPager.addOnPageChangeListener(this);
		// Height 0 with weight 1 gives the pager all the height left after the button row and the
		// underline strip.
		contentLayout.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * @Abstract 设置页面，与按钮配置一一对应
	 * @param pageItems
	 */
	public void setPageItems(final ViewPagerItem[] pageItems)
	{
		this.pageItems = pageItems;
		// The adapter reads the array captured here, so its length sets the page count. Each
		// page's view is also its key, which isViewFromObject compares by identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageItems.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// getView is called each time the pager instantiates this position, and the result
				// is added to the container.
				View page = pageItems[position].getView();
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Applies the selected or normal styling of config position to holder position. An index past
	 * either list, a null config or a null holder changes nothing. Holders exist only after the
	 * first draw, so earlier calls do nothing.
	 */
	public void updateSwitchButton(int position, boolean selected)
	{
		if (this.btnHolders == null) return;

		if (this.switchBtnList == null) return;

		if (this.switchBtnList.size() > position && this.switchBtnList.get(position) != null && this.btnHolders.size() > position)
		{
			SwitchButtonHolder btnHolder = this.btnHolders.get(position);

			if (btnHolder != null)
			{
				if (btnHolder.getBackgroundView() != null)
				{
					btnHolder.getBackgroundView().setBackgroundResource(
							selected ? this.switchBtnList.get(position).getSelectedBackgroundResource() : this.switchBtnList.get(position).getBackgroundResource());// 选中/默认
				}
				if (btnHolder.getTextView() != null)
				{
					btnHolder.getTextView().setTextColor(selected ? this.switchBtnList.get(position).getSelectedTextColor() : this.switchBtnList.get(position).getTextColor());// 选中/默认
				}
			}
		}
	}

	/**
	 * @Abstract 获取背景颜色
	 * @return
	 */
	public int getBgColor()
	{
		return bgColor;
	}

	/**
	 * @Abstract 获取容器
	 * @return
	 */
	public BetterViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * @Abstract 获取分隔线颜色
	 * @return
	 */
	public int getMoveLineColor()
	{
		return moveLineColor;
	}

	/**
	 * @Abstract 获取分隔线高度
	 * @return
	 */
	public int getMoveLineHeght()
	{
		return moveLineHeight;
	}

	/**
	 * @Abstract 获取按钮配置
	 * @return
	 */
	public List<SwitchButtonConfig> getSwitchBtnList()
	{
		return switchBtnList;
	}

	// 画
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{
		// Once btnWidth is positive, later draws skip this block; with no configs it is retried on
		// every draw. Example: a 1080px-wide view with 3 configs gives btnWidth 360, while a
		// 1000px view gives 333 by integer division.
		if (btnWidth <= 0 && switchBtnList.size() > 0)
		{
			btnWidth = this.getWidth() / switchBtnList.size();// 按钮宽度

			if (showMoveLine && moveLine != null)
			{
				// The underline is one button wide and moveLineHeight dp tall, or 3 dp tall when
				// that value is not positive.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWidth,
						FileUtils.dipToPx(context, moveLineHeight > 0 ? moveLineHeight : 3.0F));
				moveLine.setLayoutParams(lp);
				moveLine.setBackgroundColor(moveLineColor);
			}

			if (this.switchBtnList != null && this.switchBtnList.size() > 0)
			{
				for (int i = 0; i < this.switchBtnList.size(); i++)
				{
					// Buttons are appended in list order, so button i, holder i and config i share
					// an index.
					addSwitchButton(this.switchBtnList.get(i), i);
				}
			}

		}

		super.onDraw(canvas);
	}

	// 页面改变时触发
	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (selectedListener != null) selectedListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (selectedListener != null) selectedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		currentPosition = position;// 获取现在选择的position

		if (selectedListener != null) selectedListener.onPageSelected(position);

		if (showMoveLine && moveLine != null)
		{
			// Slides from the old tab's left edge to the new one's. Fill-after keeps the line at
			// the end offset, because the animation, not the layout, holds its position. Example:
			// with btnWidth 360, moving from tab 0 to tab 2 slides from 0 to 720px in 10 ms.
			Animation animation = new TranslateAnimation(lastPosition * btnWidth, currentPosition * btnWidth, 0, 0);
			animation.setDuration(10);
			animation.setFillAfter(true);
			moveLine.startAnimation(animation);// 播放移动
		}

		// Must run before lastPosition is updated, because setSelectedItem deselects the button at
		// lastPosition.
		setSelectedItem(currentPosition);

		lastPosition = currentPosition;// 改变上一个选择项position
	}

	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}

	/**
	 * @Abstract 按钮容器背景色
	 * @param bgBtnLayout
	 */
	public void setBtnLayoutBackColor(String bgBtnLayout)
	{
		this.btnLayoutBackColor = bgBtnLayout;
	}

	public void setBtnLayoutHeight(int btnLayoutHeight)
	{
		this.btnLayoutHeight = btnLayoutHeight;
	}

	/**
	 * @Abstract 页面切换监听.
	 * @param listener
	 */
	public void setCurrentViewPagerSelectedListener(PageChangeCallback listener)
	{
		this.selectedListener = listener;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * @Abstract 设置分隔线颜色
	 * @param color
	 */
	public void setMoveLineColor(int color)
	{
		this.moveLineColor = color;
	}

	/**
	 * @Abstract 设置分隔线高度
	 * @param heght
	 */
	public void setMoveLineHeght(int heght)
	{
		this.moveLineHeight = heght;
	}

	/**
	 * Deselects the button at lastPosition and selects selectedIndex. It does not move the pager
	 * or the underline, and it leaves lastPosition unchanged.
	 */
	public void setSelectedItem(Integer selectedIndex)
	{
		if (selectedIndex == null) return;

		this.updateSwitchButton(lastPosition, false);
		this.updateSwitchButton(selectedIndex, true);
	}

	/**
	 * @Abstract 是否显示移动分隔线
	 * @param isShow
	 */
	public void setShowMoveLine(boolean isShow)
	{
		showMoveLine = isShow;
	}

	public void setShowTitleLayout(boolean showTitleLayout)
	{
		this.showTitleLayout = showTitleLayout;
	}

	/**
	 * Moves the pager with no range check, unlike setViewPagerCurrentItem.
	 */
	protected void setViewPageCurrentItem(Integer currentPosition)
	{
		if (currentPosition == null) return;

		if (viewPager != null) viewPager.setCurrentItem(currentPosition);
	}

	/**
	 * 设置当前选择项
	 * 
	 * @param currentPosition
	 */
	public void setViewPagerCurrentItem(int currentPosition)
	{
		// Negative indexes and indexes at or past the page count are ignored, and nothing happens
		// before pages are set.
		if (currentPosition < 0) return;

		if (pageItems != null && pageItems.length > currentPosition)
		{
			if (viewPager != null) viewPager.setCurrentItem(currentPosition);
		}

	}

}
