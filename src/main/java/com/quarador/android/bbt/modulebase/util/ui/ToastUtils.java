/*
 * Shows toasts through one shared SafeToast and one inflated text layout, both created on first
 * use from the application context and then reused. A new call therefore replaces the view,
 * duration and position of the same toast. Text goes into the layout's TextView, then through
 * showView, which anchors it 64dp above the bottom.
 */
package com.quarador.android.bbt.modulebase.util.ui;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.BaseDialog;
import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.bbt.modulebase.ui.toast.SafeToast;

import java.lang.ref.SoftReference;

public final class ToastUtils {
    private static final ArrayMap<String, SoftReference<BaseDialog>> viewCache = new ArrayMap<>(1);
    private static View toastView;
    private static Toast toast;

    public static void showView(View view, int time) {
        // Negative times become 0. The offset is computed on each call: for example, 64dp at
        // density 3 gives 192 pixels.
        showViewAt(view, (time < 0) ? 0 : time, Gravity.BOTTOM, new int[]{0, ScreenUtils.dpToPx(64.0F)});
    }

    public static void showViewAt(View view, int time, int gravity, int[] offset) {
        if (view == null) {
            return;
        }
        if (time < 0) {
            time = 0;
        }
        if (offset == null) {
            offset = new int[]{0, 0};
        }
        if (toast == null) {
            toast = new SafeToast(AppContextHolder.getContext());
        }

        toast.setView(view);
        // The value is passed straight to Toast, where 0 and 1 are its short and long duration
        // constants.
        toast.setDuration(time);//时间
        toast.setGravity(gravity, offset[0], offset[1]);
        toast.show();
    }

    public static void showText(String text) {
        showTextWithDuration(text, 0);
    }

    public static void showTextWithDuration(String text, int time) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (time < 0) {
            time = 0;
        }
        if (toastView == null) {
            toastView = View.inflate(AppContextHolder.getContext(), R.layout.modulebase_toast_view, null);
        }

        final TextView textView = (TextView) toastView.findViewById(R.id.toast_tv);
        textView.setText(text);
        showView(toastView, time);
    }
}
