/*
 * Static factory entry points: createUriSession wraps a request Uri and a callback in a
 * UriSession, and createSingleSession wraps a callback in a SingleSession. The three nested
 * interfaces are the callback shapes, each receiving either one nullable Uri or an array of
 * picture strings.
 */
package com.quarador.android.photowall;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quarador.android.photowall.filer.SingleSession;
import com.quarador.android.photowall.filer.UriSession;

/**
 * 创建图片选择会话
 */
public final class FilerFactory {

  /**
   * 根据给定的 Uri 创建会话。
   */
  public static UriSession createUriSession(@NonNull Uri request, PickedUriCallback cb) {
    return new UriSession(request, cb);
  }

  /**
   * 创建单个 Uri 结果的会话。
   */
  public static SingleSession createSingleSession(SingleUriCallback cb) {
    return new SingleSession(cb);
  }

  public interface SingleUriCallback {
    void onResult(@Nullable Uri uri);
  }

  public interface PickedUriCallback {
    void onResult(@Nullable Uri uri);
  }

  public interface StringArrayCallback {
    void onResults(String[] pictures);
  }
}
