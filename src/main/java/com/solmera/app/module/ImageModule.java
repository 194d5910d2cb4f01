/*
 * Shows a full-screen dialog from script: a vertical layout holds a close button above a zoomable
 * image view, and Glide loads the given url into that view before the dialog appears. Nothing is
 * kept on the module; the dialog exists only while it is on screen.
 */
package com.solmera.app.module;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quarador.android.bbt.modulebase.widget.view.ZoomImageView;
import com.quarador.android.util.FileUtils;
import com.quarador.longriseweexlibrary.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class ImageModule extends WXModule {

    @JSMethod(uiThread = true)
    public void showImageDialog(String url) {
        // The dialog is final so that the anonymous click listener below can dismiss it.
        final Dialog dialog = new Dialog(mWXSDKInstance.getContext(), R.style.framework_quarador_alertdialog);
        LinearLayout linearLayout = new LinearLayout(mWXSDKInstance.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Right gravity pins the wrap-sized close button to the right edge, while the image view
        // under it still fills the full width.
        linearLayout.setGravity(Gravity.RIGHT);
        Button closeBtn = new Button(mWXSDKInstance.getContext());
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        closeBtn.setText("关闭");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setBackgroundColor(Color.parseColor("#ff0000"));
        closeBtn.setTextSize(16f);
        linearLayout.addView(closeBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ZoomImageView photoView = new ZoomImageView(mWXSDKInstance.getContext());
        linearLayout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content size is set to the screen's pixel dimensions from FileUtils, so the dialog
        // covers the screen instead of wrapping the image.
        dialog.setContentView(linearLayout, new ViewGroup.LayoutParams(FileUtils.getScreenWidth(mWXSDKInstance.getContext()), FileUtils.getScreenHeight(mWXSDKInstance.getContext())));
        // Glide loads asynchronously, so the dialog is shown at once and the image fills in when
        // loading ends.
        Glide.with(mWXSDKInstance.getContext())
                .load(url)
                .into(photoView);
        dialog.show();
    }

}
