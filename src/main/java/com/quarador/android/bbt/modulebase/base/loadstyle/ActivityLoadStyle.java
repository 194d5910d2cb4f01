/*
 * Attaches loading, error and empty state views to an activity and switches between them. obtain
 * reuses the instance ActivityBinder.lookup returns for the activity or builds one. bind inflates
 * a layout of ViewStubs into a container chosen by activity type and records the activity as
 * reload listener when it implements Listener. The stubs are inflated only when a state is first
 * shown, and a tap on the error image triggers a reload after a network check.
 */
package com.quarador.android.bbt.modulebase.base.loadstyle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.TitleBarActivity;
import com.quarador.android.bbt.modulebase.base.delegate.Activity2Delegate;
import com.quarador.android.bbt.modulebase.base.delegate.WebTitleDelegate;
import com.quarador.android.bbt.modulebase.base.binder.activity.ActivityBinder;
import com.quarador.android.bbt.modulebase.base.binder.activity.ActivityCallbacks.Listener;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;

/**
 * <p>
 * 使用继承的方式实现列表的加载 , 状态提示等 .
 */
public class ActivityLoadStyle extends ActivityBinder {


    private View loadingView;
    private ViewStub loadingStub;

    private View errorView;
    private ViewStub errorStub;

    private View emptyView;
    private ViewStub emptyStub;

    private Listener reloadListener;

    private ActivityLoadStyle(Activity target) {
        super(target);
        Logger.error("ActivityLoadStyle", "new ActivityLoadStyle");
    }

    /**
     * 如果对象有缓存 , 则取出 , 没有 , 则重新构造一个
     */
    public static ActivityLoadStyle obtain(Activity target) {
        if (null == target)
            throw new NullPointerException("target must not null");

        // The cast requires that whatever lookup returns for this activity is an
        // ActivityLoadStyle.
        ActivityLoadStyle style = (ActivityLoadStyle) ActivityLoadStyle.lookup(target);

        return null == style ? new ActivityLoadStyle(target) : style;
    }


    /**
     * Only views already inflated are touched, and each changes only if its visibility differs.
     */
    private void applyVisibility(int loadingVisibility, int errorVisibility, int emptyVisibility) {
        if (null != loadingView && loadingView.getVisibility() != loadingVisibility) {
            loadingView.setVisibility(loadingVisibility);
        }

        if (null != errorView && errorView.getVisibility() != errorVisibility) {
            errorView.setVisibility(errorVisibility);
        }

        if (null != emptyView && emptyView.getVisibility() != emptyVisibility) {
            emptyView.setVisibility(emptyVisibility);
        }
    }


    /**
     * containerView is the parent given to inflate, so the stubs are searched in its whole
     * subtree; a stub not found leaves its field null and that state is then never shown.
     */
    private void bindViews(View contentView) {
        errorStub = contentView.findViewById(R.id.modulestudy_vs_error_train_list);
        loadingStub = contentView.findViewById(R.id.modulestudy_vs_loading_train_list);
        emptyStub = contentView.findViewById(R.id.modulestudy_vs_empty_layout);
    }


    private void bindReloadListener(Activity target) {

        // The first Listener found is kept; later binds leave it unchanged.
        if (reloadListener == null && target instanceof Listener) {
            reloadListener = ((Listener) target);
        }
    }


    /**
     * 根据 Activity 的类型选择状态布局的挂载位置
     */
    private void inflateStyle(Activity target) {

        ViewGroup rootView = target.getWindow().findViewById(android.R.id.content);

        View containerView;

        // Title-bar activities using the status layout and web activities get the stub layout
        // inside their own content container, below the title bar; web activities first get
        // usePresenter, and WebTitleDelegate.contentId finds their container. Any other activity
        // gets the stubs under the window's content view.
        if (target instanceof TitleBarActivity && ((TitleBarActivity) target).useStatusLayout()) {
            containerView = rootView.findViewById(Activity2Delegate.CONTENT_VIEW_ID);
            containerView = LayoutInflater.from(target).inflate(R.layout.modulebase_activity_load_style, (ViewGroup) containerView);
        } else if (target instanceof BaseWebActivity) {
            ((BaseWebActivity) target).usePresenter();
            containerView = rootView.findViewById(WebTitleDelegate.contentId);
            containerView = LayoutInflater.from(target).inflate(R.layout.modulebase_activity_load_style, (ViewGroup) containerView);
        } else {
            containerView = LayoutInflater.from(target).inflate(R.layout.modulestudy_include_loading_and_error_viewstub, rootView);
        }
        //bind needed UI
        bindViews(containerView);

    }


    public void showLoading() {
        // Hides error and empty first; the loading stub is inflated only on the first call, after
        // which the early return leaves visibility to applyVisibility.
        applyVisibility(View.VISIBLE, View.GONE, View.GONE);
        if (null != loadingView) return;

        if (null != loadingStub) {
            loadingView = loadingStub.inflate();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setOnClickListener(this);
        }
    }


    public void showError() {

        // An existing error view reappears only after 500 ms while loading and empty hide at once;
        // on the first call the stub is inflated and shown immediately, with its image wired to
        // onClick.
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
        if (null != errorView) {
            errorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                }
            }, 500);
            return;
        }


        if (null != errorStub) {

            errorView = errorStub.inflate();
            errorView.setVisibility(View.VISIBLE);

            final ImageView errorIv = errorView.findViewById(R.id.modulebase_iv_network_error);
            errorIv.setOnClickListener(this);

        }

    }

    @Override
    public void bind(Activity target) {
        inflateStyle(target);
        bindReloadListener(target);
    }


    public void hideStateViews() {
        applyVisibility(View.GONE, View.GONE, View.GONE);
    }


    @Override
    public void onClick(View v) {

        // With no network a toast is shown and no reload is tried; otherwise the reload goes to
        // the activity's Listener, or a hint toast appears if the activity does not implement it.
        if (v.getId() == R.id.modulebase_iv_network_error) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText(ResourceUtils.getString(R.string.modulebase_string_network_error_text));
                return;
            }
            if (null != reloadListener) {
                reloadListener.dispatch();
            } else {
                ToastUtils.showTextWithDuration(" please implements BaseLoadStyle.ResetLoadListener , and Override onLoadReset() method ", Toast.LENGTH_LONG);
            }
        }
    }

}
