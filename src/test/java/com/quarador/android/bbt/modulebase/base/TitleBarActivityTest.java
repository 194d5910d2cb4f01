/*
 * Runs TitleBarActivity under Robolectric through a small subclass, StudyActivity, whose presenter
 * StudyPresenter and model Loader record what the base classes do to them. The first test checks
 * that setup() leaves the presenter bound to the activity as both view and context, with the
 * toolbar titled and the views already found when the presenter's showLoading runs. It also checks
 * that destroying the activity detaches the presenter and releases its model. The second test
 * walks the loading, error and hidden states, and checks that retry reaches dispatch() only with a
 * connected network.
 */
package com.quarador.android.bbt.modulebase.base;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.base.binder.activity.ActivityCallbacks;
import com.quarador.android.bbt.modulebase.base.delegate.Activity2Delegate;
import com.quarador.android.bbt.modulebase.base.loadstyle.ActivityLoadStyle;
import com.quarador.android.bbt.modulebase.base.mvp.BaseView;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarActivityTest {

    /**
     * Model whose release() sets a flag, so the destroy test can see that the presenter released
     * it.
     */
    public static class Loader implements BaseView {
        boolean released;

        @Override
        public void release() {
            released = true;
        }
    }

    /**
     * Presenter typed to Loader and LoadingView; its showLoading override checks whether the
     * activity's views existed when loading began.
     */
    public static class StudyPresenter extends ModelPresenter<Loader, LoadingView> {
        boolean startedWithViews;

        @Override
        protected void showLoading() {
            // The cast holds because the first test asserts that the presenter's view is the
            // activity itself; body is set in onBeforeCreate, so true here means that hook ran,
            // with the layout in place, before showLoading.
            startedWithViews = ((StudyActivity) view).body != null;
        }
    }

    /**
     * As an ActivityCallbacks.Listener, its dispatch() is where the retry button ends, and reloads
     * counts those calls so an offline click can be told from an online one.
     */
    public static class StudyActivity extends TitleBarActivity<StudyPresenter> implements ActivityCallbacks.Listener {
        View body;
        int reloads;

        @Override
        public int getLayoutId(Bundle savedInstanceState) {
            return R.layout.modulebase_layout_app_loading_error;
        }

        @Override
        public void onBeforeCreate() {
            // findViewById gives null while no content view is set, so body is non-null only if
            // the layout was inflated before this hook.
            body = findViewById(R.id.network_error_tv1);
        }

        @Override
        protected String getTitleText() {
            return "课程";
        }

        @Override
        public void dispatch() {
            reloads++;
        }
    }

    private ActivityController<StudyActivity> controller;
    private StudyActivity activity;

    @Before
    public void start() {
        // The holder gets its context before setup(), so it already has one while the activity is
        // created, started and resumed.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(StudyActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void presenterAttachedAndReleasedWithActivity() {
        StudyPresenter presenter = activity.presenter;
        Toolbar toolbar = activity.findViewById(R.id.modulebase_better_toolbar);
        // The title comes from the getTitleText override, not from the layout.
        assertEquals("课程", toolbar.getTitle());
        assertSame(activity, presenter.view);
        assertSame(activity, presenter.context);
        assertTrue(presenter.startedWithViews);

        // Once destroyed, the presenter must report itself detached and its Loader must have been
        // released.
        controller.pause().stop().destroy();
        assertTrue(presenter.isDetached());
        assertTrue(presenter.model.released);
    }

    @Test
    public void loadingErrorEmptyWithRetryRefusedOffline() {
        activity.showLoading();
        ViewGroup content = activity.findViewById(Activity2Delegate.CONTENT_VIEW_ID);
        // Showing the loading state must not add a view with this id to the content container.
        assertNull(content.findViewById(R.id.modulestudy_vs_loading_train_list));
        // The error state is switched on through the load style obtained for this activity, not
        // through the presenter.
        ActivityLoadStyle.obtain(activity).showError();
        View retry = content.findViewById(R.id.modulebase_iv_network_error);
        // isShown() is true only when the view and all its ancestors are visible, so this proves
        // the error view is really on screen.
        assertTrue(retry.isShown());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile network is set, and it is set as disconnected, so the retry click finds
        // no usable connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        retry.performClick();
        assertEquals(0, activity.reloads);
        // The toast uses a custom view, so its text is read from toast_tv.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals(activity.getString(R.string.modulebase_string_network_error_text), toast.getText().toString());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        // The same click with wifi connected gives exactly one dispatch(), taking reloads from 0
        // to 1.
        assertEquals(1, activity.reloads);

        activity.hideLoading();
        // hideLoading() must take the error state away, retry button included.
        assertFalse(retry.isShown());
    }
}
