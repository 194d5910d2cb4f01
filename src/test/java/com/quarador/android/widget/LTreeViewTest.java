package com.quarador.android.widget;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LTreeViewTest {
	@Test
	public void nodesFromTheAdapterOpenCheckAndSelect() {
		LTreeView tree = new LTreeView(RuntimeEnvironment.getApplication());
		tree.setSelectedBackgroundColor(Color.YELLOW);
		final List<Object> expanded = new ArrayList<>();
		tree.setOnLTreeViewExpandListener(new LTreeView.OnExpandListener() {
			@Override
			public void onExpand(View view, boolean isexpand, boolean isHasSubItem, Object tag) {
				expanded.add(tag + " " + isexpand);
			}
		});
		AbstractOptions options = new AbstractOptions() {};
		tree.setAdapter(options);
		options.addItem(new ListItem("d", "部门", 0, true));
		options.addItem(new ListItem("z", "张三", 1, false));
		options.addItem(new ListItem("l", "李四", 1, false));
		ViewGroup rows = (ViewGroup) tree.getChildAt(0);
		View lisi = ((ViewGroup) rows.getChildAt(2)).getChildAt(0);
		assertEquals(View.GONE, lisi.getVisibility());

		rows.getChildAt(0).performClick(); // a branch's row opens it
		assertEquals(View.VISIBLE, lisi.getVisibility());
		rows.getChildAt(2).performClick(); // a leaf's row selects and checks it, and its parent
		assertEquals("李四", tree.getSelectedData());
		assertEquals(Arrays.asList("部门", "李四"), tree.getCheckedDataAll());
		assertEquals(Arrays.asList("李四"), tree.getCheckedData());

		((ListItem) lisi.getTag()).getCheckBox().performClick(); // unchecking the last child
		assertEquals(null, tree.getCheckedDataAll());
		tree.setExpandById("d");
		assertEquals(View.GONE, lisi.getVisibility());
		assertEquals(Arrays.asList("部门 true", "部门 false"), expanded);
	}

	@Test
	public void checkingANestedBranchChecksItsChildrenAndItsParent() {
		LTreeView tree = new LTreeView(RuntimeEnvironment.getApplication());
		AbstractOptions options = new AbstractOptions() {};
		tree.setAdapter(options);
		options.addItem(new ListItem("d", "部门", 0, true));
		options.addItem(new ListItem("g", "小组", 1, true));
		options.addItem(new ListItem("z", "张三", 2, false));
		ViewGroup rows = (ViewGroup) tree.getChildAt(0);
		((ListItem) ((ViewGroup) rows.getChildAt(1)).getChildAt(0).getTag()).getCheckBox().performClick();
		assertEquals(Arrays.asList("部门", "小组", "张三"), tree.getCheckedDataAll());
	}
}
