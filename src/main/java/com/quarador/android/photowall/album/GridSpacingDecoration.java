/*
 * Sets each grid cell's height and the gaps between cells: rows after the first get topSpacing
 * above them, and columns after the first get leftSpacing on their left.
 */
package com.quarador.android.photowall.album;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 概要： 网格图片的间距和条目高度
 */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  //条目高度
  private final int itemHeight;
  //列数
  private final int spanCount;
  //上间距
  private final int topSpacing;
  //左间距
  private final int leftSpacing;

  GridSpacingDecoration(int spanCount, int topSpacing, int leftSpacing, int screenWidth) {
    this.spanCount = spanCount;
    this.topSpacing = topSpacing;
    this.leftSpacing = leftSpacing;
    // Splits the width left after the gaps evenly, so span 4, gap 6 and a 1080 px screen give
    // (1080 - 18) / 4 = 265 px.
    this.itemHeight = (screenWidth - ((spanCount - 1) * leftSpacing)) / spanCount;
  }
  //图片之间的间隔高度
  @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // Forces the height on the child's layout params so every row shares one height derived from
    // the screen width.
    view.getLayoutParams().height = itemHeight;
    int childPos = parent.getChildAdapterPosition(view);
    if (childPos >= spanCount) {
      outRect.top = topSpacing;
    }
    if (childPos % spanCount >= 1) {
      outRect.left = leftSpacing;
    }
  }
}
