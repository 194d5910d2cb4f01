/*
 * Image view that also carries a string flag and an int position, which this class only stores for
 * the code that sets and reads them.
 */
package com.quarador.android.photowall.album;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 照片
 */
public final class PhotoView extends AppCompatImageView {
  
  private String flag;
  private int position;

  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public String getFlag() {
    return flag;
  }

  public int getPosition() {
    return position;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
