/*
 * Animator listener passed in by FolderPopup.dismiss that calls finishDismiss when the exit
 * animation ends, closing the popup for real, while its other callbacks do nothing.
 */
package com.quarador.android.photowall.album;

import android.animation.Animator;

/**
 * 弹窗关闭动画结束后真正关闭弹窗
 */
final class PopupDismissListener implements Animator.AnimatorListener {

  private final FolderPopup popup;

  PopupDismissListener(FolderPopup popup) {
    this.popup = popup;
  }

  @Override public void onAnimationStart(Animator animation) {
  }

  @Override public void onAnimationEnd(Animator animation) {
    popup.finishDismiss();
  }

  @Override public void onAnimationCancel(Animator animation) {
  }

  @Override public void onAnimationRepeat(Animator animation) {
  }
}
