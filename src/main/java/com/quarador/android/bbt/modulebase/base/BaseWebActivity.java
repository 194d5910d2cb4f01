/*
 * Hosts a page in a BbWebView under a title bar and load-state layer supplied by WebTitleDelegate,
 * with an optional presenter built from the class's type argument. onCreate adds the delegate's
 * view to the window content, creates the presenter and RxHolder, and wires the presenter in only
 * for LoadingView subclasses. It then runs init(), which binds the title bar, calls
 * onBeforeCreate, configures the subclass's web view with bridge and clients, and calls initData.
 * Web and title-bar callbacks feed progress, title and close-button state back into the delegate.
 * A reload happens only while the error view shows, and onDestroy tears everything down through
 * release().
 */
package com.quarador.android.bbt.modulebase.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.quarador.android.bbt.modulebase.base.delegate.WebTitleDelegate;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;
import com.quarador.android.bbt.modulebase.base.web.script.WebScripts;
import com.quarador.android.bbt.modulebase.base.web.callback.WebCallbacks;
import com.quarador.android.bbt.modulebase.base.web.bbwebsupport.WebParams;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.WebViewHelper;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseWebChromeClient;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseWebViewClient;
import com.quarador.android.bbt.modulebase.base.web.core.client.FileChooserHelper;
import com.quarador.android.bbt.modulebase.util.GenericInstantiator;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.util.network.NetworkListener;
import com.quarador.android.bbt.modulebase.util.network.NetworkStateManager;

/**
 * Mvp Base 界面，实现了 webview
 */

public abstract class BaseWebActivity<P extends BasePresenter> extends CoreActivity implements
        View.OnClickListener,
        WebTitleDelegate.WebTitleListener,
        WebCallbacks.WebViewCallback,
        WebCallbacks.ActivityCallback,
        NetworkListener.AvailabilityListener {

    /**
     * Set to this activity in onCreate, before the presenter is attached.
     */
    public Context context;
    /**
     * Created in onCreate and given to the presenter as its disposables holder; release() clears
     * it.
     */
    public RxHolder rxHolder;
    /**
     * Built reflectively from the subclass's first type argument; every use checks it for null.
     */
    public P presenter;

    /**
     * Set in initWebView from getWebView(), so it stays null until init() has run.
     */
    private BbWebView webView;
    private WebSettings webSettings;
    private WebTitleDelegate stateDelegate;
    /**
     * Created lazily by getWebHelper and only when supportsWebHelper() is true; while null, file
     * chooser results are ignored.
     */
    private FileChooserHelper webHelper;
    private BaseBridge jsBridge;

    /**
     * loadUrl sets this even when it skips loading because the URL is empty or the web view is
     * null.
     */
    private boolean urlLoaded; //是否已加载过url，若未加载，直接返回到native
    /**
     * Bound to the main looper; release() removes all its pending messages, so posted work cannot
     * run after destroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The order matters: the title bar is configured before any subclass hook, getWebView is
     * called only after onBeforeCreate, and initData runs last so any load it starts finds the web
     * view and bridge already set.
     */
    private void init() {
        bindStateDelegate();

        onBeforeCreate();


        BbWebView webView = getWebView();
        initWebView(webView);

        initData();
    }

    private void bindStateDelegate() {
        if (stateDelegate != null) {
            // Title bar visibility follows usePresenter(), which is true unless a subclass
            // overrides it.
            stateDelegate.setTitleBarVisible(usePresenter());
            stateDelegate.setRightIcon(getRightIcon());
            stateDelegate.setRightText(getRightText());
            stateDelegate.setListener(this);

            // This is only the initial title; onTitleReceived replaces it once the page reports
            // its own.
            stateDelegate.setTitle(getDefaultUrl());
        }
    }

    /**
     * Reloads only while the state delegate reports its error view showing, so a resume or retry
     * does not reload a page that is showing normally.
     */
    private void reloadIfNeeded() {
        if (stateDelegate != null && stateDelegate.isErrorShowing() && webView != null) {
            webView.reload();
        }
    }

    /**
     * Both finish() and release() call this; the isDetached check keeps detachView from running a
     * second time.
     */
    private void releasePresenter() {
        //如果使用了presenter
        if (presenter != null && !presenter.isDetached()) {
            presenter.detachView();
        }
    }

    /**
     * Runs from onDestroy before super.onDestroy, after finish() may already have destroyed the
     * bridge and detached the presenter.
     */
    private void release() {
        //销毁 webview
        WebViewHelper.destroyWebView(webView);

        //销毁状态组件
        WebTitleDelegate.recycle(stateDelegate);

        //释放presenter
        releasePresenter();

        //释放bridge
        if (jsBridge != null) {
            jsBridge.destory();
        }

        if (presenter != null) {
            presenter.dispose();
        }

        //重置
        if (webHelper != null) {
            webHelper.reset();
        }

        if (rxHolder != null) {
            rxHolder.clear();
        }

        mainHandler.removeCallbacksAndMessages(null); //清空所有消息
    }

    /*========================inner api start========================*/

    private void initWebView(BbWebView webView) {
        this.webView = webView;
        // The settings are kept so that onStateChanged can reset the cache mode later.
        webSettings = WebViewHelper.configure(webView);

        /*=======================javascript support=======================*/
        //javascript interface
        jsBridge = createBridge();
        // A subclass that returns null from createBridge gets a plain BaseBridge bound to this
        // activity.
        if (jsBridge == null) {
            jsBridge = new BaseBridge<>(this);
        }
        // Page scripts reach the bridge under the name returned by getBridgeName().
        webView.addJavascriptInterface(jsBridge, jsBridge.getBridgeName());

        BaseWebViewClient client = createWebViewClient();
        // A null from the hook means the default client, bound to this activity, is installed.
        webView.setWebViewClient(client == null ? new BaseWebViewClient(this) : client);

        BaseWebChromeClient webChromeClient = createWebChromeClient();
        webView.setWebChromeClient(webChromeClient == null ? new BaseWebChromeClient<>(this) : webChromeClient);

    }

    /**
     * 初始化状态切换view
     */
    private void initStateView(Bundle savedInstanceState) {
        // android.R.id.content is the window's content frame; the delegate's view is added there
        // instead of going through setContentView.
        ViewGroup rootView = (ViewGroup) getWindow().findViewById(android.R.id.content);

        // The null check keeps a second call from inflating and adding the view again.
        if (stateDelegate == null) {
            stateDelegate = WebTitleDelegate.obtain();
            // The subclass layout is inflated inside the delegate, which supplies the title bar
            // and state views around it.
            stateDelegate.inflateContent(getLayoutId(savedInstanceState));
            rootView.addView(stateDelegate.getView());
        }
    }

    /*========================inner api start========================*/

    /*===========================mvp api start==================================*/

    protected abstract int getLayoutId(Bundle savedInstanceState);

    protected abstract void onBeforeCreate();

    /**
     * @link {initData() -> [#presenter attached]}, at this line, presenter should be initialized with view.
     */
    protected abstract void initData();

    /**
     * @return Return null to use default {@link WebViewClient}
     */
    protected BaseWebViewClient createWebViewClient() {
        return null;
    }

    /**
     * @return Return null to use default {@link WebChromeClient}
     */
    protected BaseWebChromeClient createWebChromeClient() {
        return null;
    }

    /**
     * Final so every caller shares this one handler, whose messages are cleared on destroy.
     */
    public final Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Return true to let getWebHelper create the file chooser helper.
     */
    protected boolean supportsWebHelper() {
        return false;
    }

    /**
     * Create your javascript bridge you extend from {@link BaseBridge}
     *
     * @return Object
     */
    protected abstract BaseBridge createBridge();

    /**
     * init() calls this once, after onBeforeCreate; initWebView dereferences the result, so it
     * must not be null.
     */
    public abstract BbWebView getWebView();
    /*===========================mvp api end==================================*/

    /*==========================app life cycle callbacks start===============================*/

    /**
     * Need call super
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * init state delegate
         */
        initStateView(savedInstanceState);

        /**
         * presenter initialize
         */
        context = this;
        // This is an unchecked cast to P; index 0 selects the first type argument of the subclass.
        presenter = (P) GenericInstantiator.createTypeArgInstance(this, 0);
        rxHolder = new RxHolder();

        // A presenter exists even for non-LoadingView subclasses, but it then has no context, view
        // or disposables.
        if (presenter != null && this instanceof LoadingView) {
            presenter.context = this;
            presenter.attachView(this);
            presenter.setDisposables(rxHolder);
        }

        /**
         * initialize views
         */
        init();

        // Loading is shown only after init(), so the web view is configured and initData has
        // already run.
        if (presenter != null && this instanceof LoadingView) {
            presenter.showLoading();
        }
    }


    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy while the views are still present.
        release();

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // A subclass hook gets the first chance to consume any key.
        if (interceptKeyDown(keyCode, event)) {
            return true;
        }

        // With shouldFinishOnBack true, the default, the press walks back through web history and
        // falls through when there is none. Otherwise, once a URL has been loaded, checkBackInWeb
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldFinishOnBack()) {
                if (goBackInWeb()) {
                    return true;
                }
            } else {
                if (urlLoaded && checkBackInWeb()) {
                    return true;
                }
            }
        }

        // A null event comes from onNavigationClick. A toolbar back press that the page does not
        // consume therefore finishes the activity instead of reaching super.
        if (event == null) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The web view is paused and network listening stops; onResume restores both, so the
        // listener is active only while resumed.
        if (webView != null) {
            webView.onPause();
        }

        NetworkStateManager.getInstance().removeListener(this);
        NetworkStateManager.getInstance().unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        NetworkStateManager.getInstance().addListener(this);
        // The reload runs after registration, so it happens only if the error view is showing at
        // resume.
        NetworkStateManager.getInstance().register();

        //加载页面
        reloadIfNeeded();
    }
    /*===================================mvp lifecycle==========================================*/

    /*===============web event===============*/


    /*==================客户端事件=======================*/

    public boolean usePresenter() {
        return true;
    }

    /**
     * Logged as a load error; onPageFinished also routes here, so it runs at the end of each page
     * load.
     */
    @Override
    public void onFinish() {
        if (stateDelegate != null) {
            stateDelegate.attach();
        }
        Logger.error("BaseWebActivity", "loadingError");
    }

    /**
     * This is the reverse of onFinish: the delegate is detached and the load start is logged.
     */
    @Override
    public void onReload() {
        if (stateDelegate != null) {
            stateDelegate.detach();
        }
        Logger.error("BaseWebActivity", "loadingStart");
    }

    @Override
    public void onPageFinished() {
        onFinish();
    }

    @Override
    public void onProgress(int progress, int max) {
        // The branch ignores max: progress 100 (or more) calls onProgressFull, while 99 calls
        // onProgressChanged(99).
        if (stateDelegate != null) {
            stateDelegate.setProgress(progress, max);
        }

        if (progress >= 100) {
            onProgressFull();
        } else {
            onProgressChanged(progress);
        }
    }

    protected void onProgressChanged(int progress) {
        // will override
    }

    protected void onProgressFull() {
        // will override
    }

    @Override
    public void onTitleReceived(String title) {
        if (stateDelegate != null) {
            stateDelegate.setTitle(title);
        }
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }

    /*========================titlebar event start========================*/

    @Override
    public void onStateChanged() {
        //retry to load url
        reloadIfNeeded();

        // After the retry reload, the cache mode goes back to LOAD_DEFAULT.
        if (webSettings != null) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    public void onNavigationClick() {
        // Passing a null event makes onKeyDown finish the activity when the back press is not
        // consumed.
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onCloseClick() {
        finish();
    }

    @Override
    public void onRightIconClick() {
        // Calls the page's "newsShare" function with an empty argument and no callback.
        WebScripts.callFunctionWithCallback(webView, "newsShare", "", null);
    }

    @Override
    public void onRightTextClick() {

    }
    /*========================titlebar event end========================*/

    /**
     * 可重写此函数对返回键进行优先拦截
     *
     * @param keyCode Key Code
     * @param event   Key Event
     * @return return true for interception 
     */
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Decides which back-key path onKeyDown takes; see the branch there.
     */
    protected boolean shouldFinishOnBack() {
        return true;
    }

    /**
     * Null params are ignored silently.
     */
    protected void loadParams(WebParams params) {
        if (params != null) {
            loadUrl(params.url);
        }
    }

    protected void loadUrl(String url) {
        // The flag is set before the checks, so even a skipped load turns on the script back-check
        // path.
        urlLoaded = true;
        // A null web view or an empty URL is only logged, never loaded.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            Logger.error("BaseWebActivity", "mWebView = " + webView + " path = " + url);
        }

        Logger.error("BaseWebActivity", "url: " + url);
    }

    @Deprecated
    protected String getDefaultUrl() {
        return "";
    }

    protected int getRightIcon() {
        return -1;
    }

    protected String getRightText() {
        return null;
    }

    /**
     * Evaluates the page function named by getBackCheckName without reading its result, and
     * consumes the back press whenever a web view exists.
     */
    protected boolean checkBackInWeb() {
        if (webView != null) {
            String checkName = getBackCheckName();
            WebScripts.evaluate(webView, checkName);

            //在首页按返回键，直接将关闭图标显示出来
            if (stateDelegate != null) {
                stateDelegate.showCloseButton();

            }
            return true;
        }

        return false;
    }

    protected boolean goBackInWeb() {
        // Both history checks must pass before the web view steps back.
        if (webView != null && webView.canGoBack() && webView.canGoBackOrForward(-1)) {
            webView.goBack();
            //返回时遇到空白页，过滤掉即可
            if ("about:blank".equalsIgnoreCase(webView.getOriginalUrl())) {
                // On a blank page it steps back again, recursively. If no further step is possible
                // it returns false, and the key falls through even though one goBack already ran.
                return goBackInWeb();
            }

            if (stateDelegate != null) {
                stateDelegate.showCloseButton();

            }
            return true;
        }

        return false;
    }

    /**
     * 用于检查返回是否被web拦截
     *
     * @return 回调方法名称
     */
    protected String getBackCheckName() {
        return "checkBack";
    }

    @Override
    public void onRetry() {
        // Retry reloads only when checkNetwork() returns true.
        if (checkNetwork()) {
            reloadIfNeeded();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded only when the helper was created through getWebHelper.
        if (webHelper != null) {
            webHelper.onFileChooserResult(requestCode, resultCode, data);
        }
    }

    public final FileChooserHelper getWebHelper() {
        // The helper is created on first call and only when the subclass opts in; otherwise this
        // returns null.
        if (webHelper == null && supportsWebHelper()) {
            webHelper = new FileChooserHelper<>(this);
        }
        return webHelper;
    }

    @Override
    public void finish() {
        // The bridge is destroyed and the presenter detached before super.finish; onDestroy later
        // repeats this through release().
        if (jsBridge != null) {
            jsBridge.destory();
        }

        //释放presenter
        releasePresenter();

        super.finish();
    }

}
