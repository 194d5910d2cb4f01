/*
 * Builds a poolable layout made of a toolbar and a FrameLayout content container. initView
 * inflates that layout once, and setContentLayout inflates a caller's layout into the container.
 * The right-hand text and icon buttons are inflated from ViewStubs only on first use. Navigation
 * and right-button clicks are forwarded to a ToolbarCallback. recycle clears the callback, removes
 * the root from its parent and empties the content container, so a later obtain can reuse the
 * already inflated toolbar.
 */
package com.quarador.android.bbt.modulebase.base.delegate;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.delegate.core.ViewDelegate;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.util.LinkedList;

/**
 * A helper class that inflates the content of the Activity with a toolbar and
 * provides the content container view.
 *
 */
public final class Activity2Delegate extends ViewDelegate implements View.OnClickListener {
    /**
     * This is the id of the FrameLayout inside the delegate layout that holds caller content.
     */
    public static final int CONTENT_VIEW_ID = R.id.modulebase_delegate_content_view;

    /**
     * The pool is static and therefore shared by every activity; it holds at most three recycled
     * delegates.
     */
    private static final LinkedList<Activity2Delegate> pool = new LinkedList<>();

    private LinearLayout rootView;
    private FrameLayout contentContainer;
    private Toolbar toolbar;
    private View rightTextContainer;
    private View rightIconContainer;
    private TextView rightText;
    private ImageView rightIcon;
    private ToolbarCallback toolbarCallback;

    /**
     * Takes the first pooled delegate if any, otherwise constructs a new one.
     */
    public static Activity2Delegate obtain() {
        Activity2Delegate delegate = null;
        if (pool.size() > 0) {
            delegate = pool.removeFirst();
        }
        return delegate == null ? new Activity2Delegate() : delegate;
    }

    private Activity2Delegate() {
        Logger.error("Activity2Delegate", "new Activity2Delegate");
    }

    /**
     * Drops the callback and detaches the views; the result is added to the pool only while it
     * holds fewer than three.
     */
    public static void recycle(Activity2Delegate delegate) {
        if(delegate != null){
            delegate.release();
            delegate.detachView();
        }

        if (pool.size() < 3) {
            pool.add(delegate);
        }
    }

    private void ensureRightText() {
        // A ViewStub leaves the hierarchy once inflated, so this check keeps the lookup from
        // running again and finding nothing.
        if (rightTextContainer == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.modulebase_vs_toolbar_right_tv);
            rightTextContainer = stub.inflate();
            rightText = (TextView) rightTextContainer.findViewById(R.id.modulebase_toolbar_right_tv);
            rightTextContainer.setOnClickListener(this);
        }
    }

    private void ensureRightIcon() {
        if (rightIconContainer == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.modulebase_vs_toolbar_right_iv);
            rightIconContainer = stub.inflate();
            rightIcon = (ImageView) rightIconContainer.findViewById(R.id.modulebase_toolbar_right_iv);
            rightIconContainer.setOnClickListener(this);
        }
    }

    /**
     * inflate content widget layout into the content container
     *
     * @param layoutRes resource id
     */
    public void setContentLayout(int layoutRes) {
        // The layout is inflated with the application context and attached directly to the content
        // container.
        LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
        inflater.inflate(layoutRes, contentContainer);
    }

    public void setToolbarCallback(ToolbarCallback cb) {
        toolbarCallback = cb;
    }

    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setRightIcon(int resourceId) {
        Logger.debug("Activity2Delegate", "resourceId: " + resourceId);
        // -1 means no icon: it hides an already inflated container but never inflates the stub
        // just to hide it.
        if (resourceId != -1) {
            ensureRightIcon();
            rightIconContainer.setVisibility(View.VISIBLE);
            if (rightIcon != null) {
                rightIcon.setImageResource(resourceId);
            }
        } else {
            if (rightIconContainer != null) {
                rightIconContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setRightText(String rightText) {
        // Null or empty text hides the container if it exists, without inflating it.
        if (!TextUtils.isEmpty(rightText)) {
            ensureRightText();
            rightTextContainer.setVisibility(View.VISIBLE);
            if (this.rightText != null) {
                this.rightText.setText(rightText);
            }
        } else {
            if (rightTextContainer != null) {
                rightTextContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView() {
        // The layout is inflated only once per instance; rootView is still null here, so it is
        // inflated without a parent.
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
            rootView = (LinearLayout) inflater.inflate(R.layout.modulebase_activity2_delegate_view,rootView, false);

            contentContainer = (FrameLayout) rootView.findViewById(CONTENT_VIEW_ID);
            toolbar = (Toolbar) rootView.findViewById(R.id.modulebase_better_toolbar);
            // A navigation click is reported to the callback as onTitleBack.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toolbarCallback != null) {
                        toolbarCallback.onTitleBack();
                    }
                }
            });
        }
    }

    @Override
    protected void detachView() {
        // Removing the root from its current parent lets a pooled instance be added to another
        // window.
        if(rootView != null){
            ViewParent container = rootView.getParent();
            if(container != null){
                ((ViewGroup)container).removeView(rootView);
            }

        }
        // Clearing the content means a reused delegate starts with an empty container.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
    }

    @Override
    protected void release() {
        toolbarCallback = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; other ids do nothing, as does a missing callback.
        int i = v.getId();
        if (i == R.id.modulebase_bb_toolbar_right_tv_btn) {
            if (toolbarCallback != null) {
                toolbarCallback.onRightTextClick();
            }

        } else if (i == R.id.modulebase_bb_toolbar_right_iv_btn) {
            if (toolbarCallback != null) {
                toolbarCallback.onRightIconClick();
            }
        }
    }

    public interface ToolbarCallback {
        /**
         * callback for close or back.
         */
        void onTitleBack();

        void onRightTextClick();

        void onRightIconClick();
    }

}
