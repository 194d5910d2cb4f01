/*
 * Creates a new Weex instance for each render, resolving the bundle location from the stored load
 * type. It swaps either the rendered view or an error text into a single container. It also routes
 * Back to an optional listener and turns takePhoto into the base class's pickImage. Scans run
 * through an external activity, and onActivityResult answers the JS callback.
 */
package com.solmera.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarador.android.util.PreferenceUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.util.Map;

/**
 * Weex page host: renders the "bundleUrl" extra, which with "loadUrlTypeKey" 2 lies under
 * externalFiles/Weex, and shows the page or the render error.
 */
public class QuaradorWeexActivity extends QuaradorWeexFatherActivity implements IWXRenderListener {

    /**
     * Lies outside the base class's album-to-file code range, so its result handling ignores this
     * code.
     */
    private static final int REQUEST_SCAN = 0x5710;

    private FrameLayout container;
    private BackKeyListener backKeyListener;
    private JSCallback scanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        // renderPage must run first: it creates weexInstance, which is null until then.
        renderPage();
        weexInstance.onActivityCreate();
    }

    private void renderPage() {
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
        String url = getIntent().getStringExtra("bundleUrl");
        // With type 2 the extra is a path relative to the app's external "Weex" folder: "index.js"
        // becomes a file URI of that file there. Any other value uses the extra unchanged.
        if (PreferenceUtils.getInt(this, "loadUrlTypeKey", 1) == 2) {
            url = Uri.fromFile(new File(getExternalFilesDir("Weex"), url)).toString();
        }
        weexInstance.renderByUrl(getPackageName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * Renders the page again in a new instance, e.g. after the bundle was updated.
     */
    public void reloadPage() {
        renderPage();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Only the current instance may fill the container, so a late view from a render that
        // reloadPage has replaced is dropped.
        if (instance == weexInstance) {
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        TextView error = new TextView(this);
        error.setText(errCode + ": " + msg);
        // Goes through onViewCreated, so errors pass the same current-instance check.
        onViewCreated(instance, error);
    }

    public void setBackKeyListener(BackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public void onBackPressed() {
        // While a listener is set, the default handling, which may finish the activity, is skipped
        // entirely.
        if (backKeyListener != null) {
            backKeyListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Source 0 takes a photo with the camera, any other picks one from the gallery.
     */
    public void takePhoto(int source, PhotoCallback callback) {
        takePhoto(source, null, callback);
    }

    /**
     * As takePhoto, cropping the centre to a width/height ratio such as "0.75" when one is given.
     */
    public void takePhoto(int source, String scaleWidthHeightRatio, final PhotoCallback callback) {
        // 0 means no crop; a null or non-numeric ratio makes parseFloat throw, which leaves it at
        // 0.
        float ratio = 0;
        try {
            ratio = Float.parseFloat(scaleWidthHeightRatio);
        } catch (Exception ignored) {
        }
        // Source 0 needs a FileProvider declared under "<package>.fileprovider". A sample size of
        // 1 keeps full resolution.
        pickImage(source == 0 ? getPackageName() + ".fileprovider" : null, 1, ratio, new ImageDataCallback() {
            @Override
            public void onImageData(Map<String, String> data) {
                callback.onResult(data);
            }
        });
    }

    /**
     * Scans a code with a scanner app; the callback gets its text, or null.
     */
    public void startScan(JSCallback callback) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        if (intent.resolveActivity(getPackageManager()) == null) {
            callback.invoke(null);
            return;
        }
        // Only one scan is tracked; a second call before its result replaces the first callback.
        scanCallback = callback;
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && scanCallback != null) {
            // Cancelled or empty results give null. The field is then cleared so each callback is
            // invoked once.
            scanCallback.invoke(resultCode == RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null);
            scanCallback = null;
        }
    }
}
