/*
 * Gives the app tests one shared way to start the loopback server and save a user. launch() runs
 * the launcher past its timer, and page()/pages() build Weex pages. The remaining helpers read
 * view trees, tap dialog texts, round-trip intents through a parcel and collect the callback
 * answers a module sends back. All waiting goes through TestServer.waitFor, which idles the main
 * looper between checks.
 */
package com.quarador.android.rf;

import static com.quarador.android.network.loader.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.rf.pmbridge.SplatLauncherActivity;
import com.solmera.app.FirstQuaradorWeexActivity;
import com.solmera.app.manager.ActivityHolder;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * Runs the app as the start example and the tests do: the server replacement on loopback, a saved
 * user, the launcher and the main looper's clock.
 */
final class AppRun {

    /** Starts the server replacement and points the app at it; storage is mounted, as on a device. */
    static AppServer start() throws Exception {
        // Storage is mounted before the server starts, so that nothing started afterwards sees it
        // unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return TestServer.start();
    }

    /** Saves a user as the Weex login page does, in place of the last one; null leaves none. */
    static void saveUser(String userId, String userName, String cardNo, String mobile) {
        // Clearing first means a null userId leaves no user saved at all.
        UserDataManager.getInstance().clearUserData();
        if (userId != null) {
            // The fields go into the JSON unescaped, so they must not contain quotes.
            UserDataManager.getInstance().setRawUserData("{\"userid\":\"" + userId + "\",\"username\":\"" + userName
                    + "\",\"cardno\":\"" + cardNo + "\",\"mobile\":\"" + mobile + "\"}");
        }
    }

    /**
     * Launches the launcher and lets its 2 s timer pass; returns once it opened the next screen
     * (returned) or a dialog (null).
     */
    static Intent launch() throws Exception {
        // Dismissing the last dialog keeps an earlier one from ending the wait below as if this
        // launch had shown it.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        Robolectric.buildActivity(SplatLauncherActivity.class).setup();
        // Moves the looper's clock two seconds so that the launcher's timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check removes one started intent. Intents without a component are dropped,
                // so only an explicit start is returned.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next[0] = started;
                }
                // The wait ends on an explicit start or a dialog that is showing; otherwise
                // waitFor times out.
                return next[0] != null || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            }
        });
        return next[0];
    }

    /** The texts a view shows, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Only a visible text view adds its text, but children are walked whatever their parent's
        // visibility. So a visible label inside a GONE group still appears.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A Weex page as the launcher opens it; storage is not granted, so it checks no bundle and asks for it. */
    static FirstQuaradorWeexActivity page() {
        // Clears what the page started while it was being created, so a later
        // getNextStartedActivity sees only new starts.
        FirstQuaradorWeexActivity page = Robolectric.buildActivity(FirstQuaradorWeexActivity.class).setup().get();
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    /** That many pages, the only ones open, the first opened first. */
    static List<FirstQuaradorWeexActivity> pages(int count) {
        // Clears the static list of activities before the new pages are built.
        ActivityHolder.activities.clear();
        List<FirstQuaradorWeexActivity> pages = new ArrayList<>();
        while (pages.size() < count) {
            pages.add(page());
        }
        return pages;
    }

    /** The intent as the system hands it to the started activity: through a parcel. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing to a parcel and reading back gives a separate copy, as a started activity would
        // get it.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader lets Parcelable extras of app or test classes be read from the copy.
        copy.setExtrasClassLoader(AppRun.class.getClassLoader());
        return copy;
    }

    /** The first view of that type under root showing that text (any text when null). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // The tree is searched depth first, with a parent checked before its children, and the
        // first match wins.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text in the dialog shown last. */
    static void tap(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
        // Idling runs the work the click posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's callback: keeps what the module hands back. */
    static final class Answers implements JSCallback {
        /**
         * Modules may answer on another thread while first() reads on the test thread, so the list
         * is copy-on-write.
         */
        final List<Object> values = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            // A null answer is stored as "null", so it still counts as an answer.
            values.add(data == null ? "null" : data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Answers that keep the callback alive are recorded just like single answers.
            invoke(data);
        }

        /** The first answer, once there is one ("null" for null). */
        @SuppressWarnings("unchecked")
        <T> T first() throws Exception {
            // Waits for at least one answer; the unchecked cast fails in the caller if T does not
            // match.
            waitFor(() -> !values.isEmpty());
            return (T) values.get(0);
        }
    }
}
