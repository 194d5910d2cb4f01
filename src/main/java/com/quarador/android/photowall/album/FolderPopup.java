/*
 * Bottom popup listing the scanned folders, shown over the activity's decor view. The constructor
 * inflates the layout, builds the folder RecyclerView and posts the popup itself as a Runnable, so
 * run executes only after the caller's current code, including setMaxHeight, showAtLocation and
 * setFolders, has finished. run then plays the enter animation, caps the height and reports
 * onPopupShown. dismiss is replaced by an exit animation whose end calls finishDismiss, which
 * performs the real PopupWindow dismissal and reports onPopupDismissed.
 */
package com.quarador.android.photowall.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import com.quarador.android.photowall.R;

import java.util.List;

/**
 * 弹窗
 */
final class FolderPopup extends PopupWindow
    implements FolderAdapter.OnFolderClickListener, Runnable {

  private final ViewGroup decorView;
  private final LayoutInflater inflater;
  private View rootView;
  /**
   * Height limit applied in run, and PhotosActivity sets it from the content area height minus 93
   * dp.
   */
  private int maxHeight;
  private FolderAdapter adapter;
  private PopupListener listener;
  private Context context;

  public FolderPopup(Activity context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    decorView = (ViewGroup) context.getWindow().getDecorView();
    // An Activity that implements PopupListener is wired up automatically, while any other caller
    // must use setListener.
    if (context instanceof PopupListener) {
      setListener((PopupListener) context);
    }
    initContentView();
    scheduleShow();
  }

  private void animateTransition(boolean enter, Animator.AnimatorListener listener) {
    // On enter the content fades from 0 to 1 while sliding up from its own height to 0, and on
    // exit it fades from 1 to 0.5 while sliding down by its height, all over 200 ms.
    ObjectAnimator a =
        ObjectAnimator.ofFloat(getContentView(), "alpha", enter ? 0.0F : 1F, enter ? 1F : 0.5F);
    ObjectAnimator b = ObjectAnimator.ofFloat(getContentView(), "translationY",
        enter ? getContentHeight() : 0f, enter ? 0f : getContentHeight());
    AnimatorSet anim = new AnimatorSet();
    anim.setDuration(200);
    anim.playTogether(a, b);
    anim.setInterpolator(new LinearInterpolator());
    if (listener != null) {
      anim.addListener(listener);
    }
    anim.start();
  }

  private <T extends View> T findViewById(@IdRes int id) {
    //返回rootView中所选id的视图
    return rootView.findViewById(id);
  }

  private void initContentView() {
    //初始化弹窗内容
    rootView = inflater.inflate(R.layout.window_folder, decorView, false);
    setContentView(rootView);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setFocusable(true);
    setOutsideTouchable(true);
    //透明背景
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    initRecyclerView();
  }

  private void initRecyclerView() {
    //初始化文件夹列表
    RecyclerView recyclerView = findViewById(R.id.rv_folder);
    adapter = new FolderAdapter(context);
    adapter.setOnFolderClickListener(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(adapter);
  }

  //概要：显示pop
  private void scheduleShow() {
    // Removing first keeps at most one pending run for this popup.
    rootView.removeCallbacks(this);
    //布局完成后执行显示动画
    rootView.post(this);
  }

  private int getContentHeight() {
    return getContentView().getHeight();
  }

  //关闭动画结束后真正关闭弹窗
  void finishDismiss() {
    try {
      // This is the real PopupWindow dismissal, and exceptions are caught and logged so the
      // listener below is still notified.
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (listener != null) {
      listener.onPopupDismissed();
    }
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  @Override public void onFolderClick(FolderInfo folder) {
    //关闭弹框
    dismiss();
    if (listener != null) {
      //窗口文件夹选择后调用
      listener.onFolderPicked(folder);
    }
  }

  /******************************
   * PopupListener
   ******************************/

  public void setListener(PopupListener listener) {
    this.listener = listener;
  }

  /**
   * 添加文件夹
   */
  public void setFolders(List<FolderInfo> folders) {
    if (adapter != null) {
      adapter.addFolders(folders);
    }
  }

  @Override public void dismiss() {
    // Does not close immediately, because PopupDismissListener calls finishDismiss when the
    // animation ends.
    animateTransition(false, new PopupDismissListener(this));
  }

  @Override public void run() {
    //播放显示动画
    animateTransition(true, null);
    //介绍：获取内容高度
    if (getContentHeight() > maxHeight) {
      //内容超过最大高度时限制弹窗高度
      getContentView().getLayoutParams().height = maxHeight;
    }
    if (listener != null) {
      listener.onPopupShown();
    }
  }

  //弹框
  public interface PopupListener {

    void onPopupShown();

    //选择了文件夹
    void onFolderPicked(FolderInfo folder);

    //弹框消失
    void onPopupDismissed();
  }
}
