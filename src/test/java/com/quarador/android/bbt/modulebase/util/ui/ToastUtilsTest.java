/*
 * Shows one toast through ToastUtils with a long duration, then asks for an empty one. The test
 * checks that the only toast shown is the first one, along with its text in toast_tv, its duration
 * and its bottom gravity.
 */
package com.quarador.android.bbt.modulebase.util.ui;

import android.app.Application;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.R;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    @Test
    public void showsTextInTheAppToastAndIgnoresEmptyText() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ToastUtils.showTextWithDuration("下载完成", Toast.LENGTH_LONG);
        // Empty text must show nothing, which the count below proves.
        ToastUtils.showText("");

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("下载完成", ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // Exactly one toast in all, so the empty call added none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
