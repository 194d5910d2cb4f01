/*
 * Builds and manages a reusable web-page frame: a title bar with toolbar, title, close button and
 * lazily inflated right icon or text, a progress bar, and a content container that can also hold
 * an error view from a WebLoadStateDelegate. Instances come from obtain, which reuses a pooled
 * delegate or builds one whose layout is inflated during construction. getView resets the title
 * bar state before handing out the root. Clicks and retries go to one WebTitleListener, and
 * recycle clears that listener, returns the load-state delegate to its own pool and detaches the
 * root before pooling.
 */
package com.quarador.android.bbt.modulebase.base.delegate;

import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.delegate.core.ViewDelegate;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.util.LinkedList;

public final class WebTitleDelegate extends ViewDelegate implements View.OnClickListener, WebLoadStateDelegate.RetryListener {

    /**
     * Id of the content container in the inflated layout, exposed so other code can find it under
     * the activity's content view and inflate into it.
     */
    public static final int contentId = R.id.content_delegate_web_modulebase;

    /**
     * Shared by all instances: recycle adds to it only while it holds fewer than three, and obtain
     * takes from the front.
     */
    private static final LinkedList<WebTitleDelegate> pool = new LinkedList<>();

    private Toolbar toolbar;


    /**
     * The right icon and right text containers stay null until their ViewStubs are first inflated,
     * and ensureRightIcon and ensureRightText use that null as their only-once guard.
     */
    private View rightIconContainer;
    private ImageView rightIcon;

    private View rightTextContainer;
    private TextView rightText;


    private ProgressBar progressBar;

    private LinearLayout rootView;

    private View titleBar;
    private View closeButton;

    private FrameLayout contentContainer;

    private TextView titleText;


    /**
     * Obtained lazily by attach and handed back to WebLoadStateDelegate's pool by release, so it
     * is null until an error view is requested after a recycle.
     */
    private WebLoadStateDelegate contentProvider;

    private WebTitleListener listener;

    /**
     * True while the provider's error view is in the content container; cleared by detach and by
     * resetViews.
     */
    private boolean attached;

    /**
     * Private so instances come only from obtain; initView has already run in the ViewDelegate
     * constructor before this body logs.
     */
    private WebTitleDelegate() {
        Logger.error("WebTitleDelegate", "new WebTitleDelegate");
    }

    public interface WebTitleListener {

        void onNavigationClick();

        void onCloseClick();

        void onRightTextClick();

        void onRightIconClick();

        void onRetry();
    }

    /**
     * Releases the delegate and keeps at most 3 instances for reuse.
     */
    public static void recycle(WebTitleDelegate delegate) {
        // Release runs first to clear the listener and load-state delegate, then the root is
        // removed from its parent and the content container emptied.
        if (delegate != null) {
            delegate.release();
            delegate.detachView();
        }

        // Capping at three limits how many delegates, with their inflated views, the static pool
        // keeps referenced; extra ones are dropped.
        if (pool.size() < 3)
            pool.add(delegate);
    }

    public static WebTitleDelegate obtain() {
        WebTitleDelegate delegate = null;

        if (pool.size() > 0)
            delegate = pool.removeFirst();

        return null == delegate ? new WebTitleDelegate() : delegate;
    }


    /**
     * Shows the bar before updating it, so any update, including the reset with -1, makes it
     * visible; on API 24 and later the primary value animates, while earlier versions set it
     * directly.
     */
    private void applyProgress(int currentProgress, int secondaryProgress) {
        if (null != progressBar) {

            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(currentProgress, true);
            } else {
                progressBar.setProgress(currentProgress);
            }

            progressBar.setSecondaryProgress(secondaryProgress);
        }
    }


    /**
     * A ViewStub can be inflated only once and then leaves the hierarchy, so the container
     * reference is the guard; the icon itself is then looked up from the root.
     */
    private void ensureRightIcon() {
        if (null == rightIconContainer) {
            View rightIconStub = rootView.findViewById(R.id.modulebase_web_vs_toolbar_right_iv);
            rightIconContainer = ((ViewStub) rightIconStub).inflate();
            rightIcon = rootView.findViewById(R.id.modulebase_toolbar_right_iv);
            rightIconContainer.setOnClickListener(this);
        }
    }


    /**
     * Same one-time stub inflation as ensureRightIcon, but the text view is looked up inside the
     * inflated container.
     */
    private void ensureRightText() {
        if (null == rightTextContainer) {
            View rightTextStub = rootView.findViewById(R.id.modulebase_web_vs_toolbar_right_tv);
            rightTextContainer = ((ViewStub) rightTextStub).inflate();
            rightText = rightTextContainer.findViewById(R.id.modulebase_toolbar_right_tv);
            rightTextContainer.setOnClickListener(this);
        }
    }


    /**
     * The retry callback is wired only when the provider is first obtained, so onRetry reaches
     * this delegate's listener.
     */
    private WebLoadStateDelegate ensureContentProvider() {
        if (null == contentProvider) {
            contentProvider = WebLoadStateDelegate.obtain();
            contentProvider.setRetryListener(this);
        }
        return contentProvider;
    }


    /**
     * Clears the retry listener before recycling so a pooled provider cannot call back into this
     * delegate; nulling the field makes the next attach obtain a fresh one.
     */
    private void releaseContentProvider() {
        if (null != contentProvider) {
            contentProvider.setRetryListener(null);
            WebLoadStateDelegate.recycle(contentProvider);
            contentProvider = null;
        }
    }


    /**
     * Restores the default look for reuse: title bar shown, progress reset (which leaves the bar
     * visible), title emptied, close button and right controls hidden, attached flag cleared.
     */
    private void resetViews() {
        attached = false;

        if (null != titleBar && titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
        }


        if (null != progressBar) {
            applyProgress(-1, -1);
        }


        if (null != titleText) {
            titleText.setText("");
        }


        if (null != closeButton && closeButton.getVisibility() != View.GONE) {
            closeButton.setVisibility(View.GONE);
        }


        if (null != rightIconContainer && rightIconContainer.getVisibility() != View.GONE) {
            rightIconContainer.setVisibility(View.GONE);
        }

        if (null != rightTextContainer && rightTextContainer.getVisibility() != View.GONE) {
            rightTextContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRetry() {
        if (null != listener) {
            listener.onRetry();
        }
    }

    public void inflateContent(int layoutId) {
        // Uses the application context and attaches the inflated layout to the content container,
        // so each call appends to what is already there.
        LayoutInflater.from(AppContextHolder.getContext()).inflate(layoutId, contentContainer);
    }

    public void setProgress(int currentProgress, int secondaryProgress) {
        applyProgress(currentProgress, secondaryProgress);
        // For example, setProgress(100, 0) draws a full bar, then 300 ms later resets and hides
        // it; the reset must come before GONE because applyProgress makes the bar visible again.
        if (currentProgress >= 100) {
            if (null != progressBar) {
                // hide the progress bar shortly after loading completes
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyProgress(-1, -1);
                        progressBar.setVisibility(View.GONE);
                    }
                }, 300l);
            }
        }
    }


    public void addContentView(View view) {
        if (null != contentContainer && null != view)
            contentContainer.addView(view);
    }

    public void setListener(WebTitleListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        if (null != titleText) {
            titleText.setText(title);
        }
    }


    public void setTitleBarVisible(boolean visible) {
        // Title bar and progress bar share one visibility and change only when the title bar's
        // current visibility differs; if either view is missing the call does nothing.
        if (null != titleBar && null != progressBar) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            if (visibility != titleBar.getVisibility()) {
                titleBar.setVisibility(visibility);
                progressBar.setVisibility(visibility);
            }
        }
    }


    public void setRightIcon(int iconId) {
        // A value of -1 means no icon and leaves the current state untouched; this method only
        // shows the icon, and hiding is left to resetViews.
        if (iconId != -1) {
            ensureRightIcon();
            if (null != rightIcon) {
                rightIcon.setImageResource(iconId);
            }
            if (rightIconContainer.getVisibility() != View.VISIBLE) {
                rightIconContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    public void removeContentView(View view) {
        if (null != contentContainer) {
            contentContainer.removeView(view);
        }
    }


    public void setRightText(String rightTextString) {

        // Null or empty text is ignored rather than hiding an existing label.
        if (!TextUtils.isEmpty(rightTextString)) {
            ensureRightText();
            if (null != rightText) {
                rightText.setText(rightTextString);
            }
            if (rightTextContainer.getVisibility() != View.VISIBLE) {
                rightTextContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
        // rootView is still null here, so the layout is inflated without a parent; because this
        // runs from the superclass constructor, giving these fields initializers would overwrite
        // the views set here.
        rootView = (LinearLayout) inflater.inflate(R.layout.modulebase_activity_web_delegate_view, rootView, false);
        titleBar = rootView.findViewById(R.id.ll_title_bar_web_modulebase);
        contentContainer = rootView.findViewById(R.id.content_delegate_web_modulebase);

        toolbar = rootView.findViewById(R.id.bb_toolbar);
        closeButton = rootView.findViewById(R.id.bb_toolbar_iv_close);
        closeButton.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.bb_toolbar_middle_title);
        progressBar = rootView.findViewById(R.id.pb_progress_web_base_modulebase);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onNavigationClick();
                }
            }
        });
    }

    @Override
    public void detachView() {
        // Removing the root from its parent lets it be added elsewhere later; removeAllViews also
        // drops any attached error view and inflated content.
        if (null != rootView) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }

        if (null != contentContainer) {
            contentContainer.removeAllViews();
        }
    }

    @Override
    protected void release() {
        listener = null;
        releaseContentProvider();
    }


    /**
     * Every call resets the title bar state, so title, icons and close button should be set after
     * getting the view.
     */
    public View getView() {
        resetViews();
        return rootView;
    }


    public void attach() {
        // Adds the provider's error view to the content container once; skipped when already
        // attached or when the provider already reports an error showing.
        if (!attached && !isErrorShowing()) {
            View errorView = ensureContentProvider().getErrorView();
            addContentView(errorView);
            attached = true;
        }
    }

    public void detach() {
        // Does nothing unless a provider exists and attach succeeded, so a second call is
        // harmless.
        if (null != contentProvider && attached) {
            View errorView = contentProvider.getErrorView();
            removeContentView(errorView);
            attached = false;
        }
    }

    public void showCloseButton() {
        if (null != closeButton) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isErrorShowing() {
        // False whenever no provider has been obtained.
        return contentProvider != null && contentProvider.isErrorShowing();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching listener callback; other ids, and clicks while no
        // listener is set, are ignored.
        final int id = v.getId();
        if (id == R.id.bb_toolbar_iv_close) {
            if (null != listener) {
                listener.onCloseClick();
            }

        } else if (id == R.id.modulebase_bb_toolbar_right_tv_btn) {
            if (null != listener) {
                listener.onRightTextClick();
            }

        } else if (id == R.id.modulebase_bb_toolbar_right_iv_btn) {
            if (null != listener) {
                listener.onRightIconClick();
            }
        }
    }
}
