/*
 * Calls the modules of the com.solmera Weex library through WXSDKInstance.callModuleMethod, the
 * way a page script reaches them, and checks their visible effects. These include dialogs answered
 * through AppRun.Answers callbacks, stored preferences, a log table row, the video screen, and the
 * download and file-change flow. AppRun.page builds a Weex page activity, and AppRun.tap presses a
 * dialog button by its text. FileProvider's static root cache is cleared before and after each
 * test, because each Robolectric test gets new folders and stale roots would no longer match them.
 */
package com.quarador.android.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.quarador.android.bbt.modulebase.widget.view.ZoomImageView;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;
import com.quarador.android.database.DbManager;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.FileDownLoadTable;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.ui.FileDownLoadActivity;
import com.solmera.app.ui.VideoPlayActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

/** The Weex library's modules, called by their names as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeexLibraryModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the roots it first saw; each test has other folders. */
    @Before
    @After
    public void forgetSharedRoots() {
        // sCache maps each authority to its roots; clearing it makes the next getUriForFile read
        // the roots again from the current application's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void utilModuleClosesAPageAndMessagesTheOthers() throws Exception {
        // Three pages are opened in order, and the third acts as the caller so that closing one
        // page and messaging the others can be observed from a single place.
        List<? extends QuaradorWeexActivity> pages = AppRun.pages(3);
        QuaradorWeexActivity first = pages.get(0), second = pages.get(1), third = pages.get(2);
        // The id passed in selects the page to close, here the second page, not the one making the
        // call.
        third.weexInstance.callModuleMethod("UtilModule", "popWithInstanceId", second.weexInstance.getInstanceId());
        assertTrue(second.isFinishing());
        // The message reaches every page that is still open. Each page gets the JSON fields plus
        // its own instance id under "id", while the closed second page gets nothing.
        third.weexInstance.callModuleMethod("UtilModule", "sendGlobalMessage", "refresh", "{\"course\":\"C00A\"}");
        for (QuaradorWeexActivity page : Arrays.asList(first, third)) {
            Map<String, Object> params = page.weexInstance.getGlobalEventParams("refresh");
            assertEquals("C00A", params.get("course"));
            assertEquals(page.weexInstance.getInstanceId(), params.get("id"));
        }
        assertNull(second.weexInstance.getGlobalEventParams("refresh"));
    }

    @Test
    public void dialogModuleAnswersWithTheTappedButtonAndText() throws Exception {
        WXSDKInstance page = AppRun.page().weexInstance;
        AppRun.Answers alert = new AppRun.Answers();
        // The button texts follow the message, and the answer's index counts buttons from the
        // first one. Tapping the second button therefore answers "1".
        page.callModuleMethod("DialogModule", "showDialogWithTitle", "提示", "0", "确认删除？", "删除", "取消", alert);
        AppRun.tap("取消");
        assertEquals("1", alert.<Map<?, ?>>first().get("index"));
        AppRun.Answers notice = new AppRun.Answers();
        // When no button texts are given, the dialog shows a single default button, which answers
        // index "0".
        page.callModuleMethod("DialogModule", "showDialogWithTitle", "提示", "0", "已保存", notice);
        AppRun.tap("确定");
        assertEquals("0", notice.<Map<?, ?>>first().get("index"));

        AppRun.Answers edit = new AppRun.Answers();
        page.callModuleMethod("DialogModule", "showEditTextDialogWithTitle", "备注", "请输入", "原文", "保存", "放弃", edit);
        // The edit box is found by its preset text and changed. The answer carries the new text
        // even though the dismissing button was tapped.
        AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, "原文").setText("新文");
        AppRun.tap("放弃");
        assertEquals("1", edit.<Map<?, ?>>first().get("index"));
        assertEquals("新文", edit.<Map<?, ?>>first().get("message"));

        AppRun.Answers pick = new AppRun.Answers();
        // The options arrive as a JSON array string; confirming without moving the picker answers
        // the first option, index "0".
        page.callModuleMethod("DialogModule", "showPullDownDialog", "[\"男\",\"女\"]", pick);
        AppRun.tap("确定");
        assertEquals("0", pick.<Map<?, ?>>first().get("index"));
    }

    @Test
    public void dateModuleAnswersThePickedDate() throws Exception {
        AppRun.Answers date = new AppRun.Answers();
        AppRun.page().weexInstance.callModuleMethod("DateModule", "showDialogDate", 2, date);
        // DatePicker months count from zero, so month 2 comes back as "03". Month and day are
        // answered as two-digit strings, while the year is answered as a number.
        AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, null).updateDate(2024, 2, 5);
        AppRun.tap("确定");
        Map<?, ?> picked = date.first();
        assertEquals(2024, picked.get("year"));
        assertEquals("03", picked.get("month"));
        assertEquals("05", picked.get("day"));
    }

    @Test
    public void imageModuleShowsTheImageUntilClosed() throws Exception {
        AppRun.page().weexInstance.callModuleMethod("ImageModule", "showImageDialog", "http://127.0.0.1:1/cover.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ZoomImageView image = AppRun.find(dialog.getWindow().getDecorView(), ZoomImageView.class, null);
        assertNotNull(image);
        // Glide's pending load is cleared and the looper drained first, so no late load can
        // replace the bitmap the test sets next.
        Glide.clear(image);
        shadowOf(Looper.getMainLooper()).idle();
        // A bitmap three times as wide as the view can be dragged sideways, so an unwanted jump
        // would show up in the x translation.
        image.setImageBitmap(Bitmap.createBitmap(image.getWidth() * 3, image.getHeight(), Bitmap.Config.RGB_565));
        shadowOf(Looper.getMainLooper()).idle();
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);

        // A single tap, then a drag begun elsewhere: the first move does not jump the image.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 100, 0));
        // The second press lands 150 pixels left of the earlier tap, and the move that follows
        // goes one pixel down. If the old tap point were used as the drag origin, the image would
        // shift sideways.
        image.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 50, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 520, MotionEvent.ACTION_MOVE, 50, 101, 0));
        image.getImageMatrix().getValues(after);
        // The one-pixel move is vertical, so the x translation must stay within half a pixel of
        // where it was.
        assertEquals(before[Matrix.MTRANS_X], after[Matrix.MTRANS_X], 0.5f);
        AppRun.tap("关闭");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logModuleWritesARowInDebugMode() throws Exception {
        // Debug mode is switched on before the call; this test covers only the write made in that
        // mode.
        PreferenceUtils.putBoolean(app, "isDebugModeKey", true);
        AppRun.page().weexInstance.callModuleMethod("QuaradorLogModule", "writeLog", "click", "打开课程", null);
        // The row is written off the calling thread, so the test waits until the table exists and
        // holds exactly one row before reading it back with plain SQL.
        TestServer.waitFor(() -> DbManager.getTableVersion(app, com.solmera.app.log.LogBean.class) > 0
                && DbManager.queryAll(app, com.solmera.app.log.LogBean.class).size() == 1);
        try (Cursor row = DbManager.getReadableDatabase(app).rawQuery("SELECT logType, content FROM LogBean", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("click", row.getString(0));
            assertEquals("打开课程", row.getString(1));
        }
    }

    @Test
    public void spModuleKeepsWhatThePagePuts() throws Exception {
        WXSDKInstance page = AppRun.page().weexInstance;
        AppRun.Answers answers = new AppRun.Answers();
        // All six calls share one callback object, whose values list keeps the answers in call
        // order. Each put answers "1", and each get answers the stored value, so its default is
        // never used.
        page.callModuleMethod("SPModule", "putBoolean", "guide", true, answers);
        page.callModuleMethod("SPModule", "putInt", "tab", 2, answers);
        page.callModuleMethod("SPModule", "putString", "city", "北京", answers);
        page.callModuleMethod("SPModule", "getBoolean", "guide", false, answers);
        page.callModuleMethod("SPModule", "getInt", "tab", 0, answers);
        page.callModuleMethod("SPModule", "getString", "city", "", answers);
        assertEquals(Arrays.asList("1", "1", "1", "true", "2", "北京"), answers.values);
    }

    @Test
    public void videoModuleOpensThePlayerThatShowsTheTitleAndPlays() throws Exception {
        // Every media source reports a length of 60000 ms and no preparation delay, so the player
        // can start at once under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        QuaradorWeexActivity page = AppRun.page();
        page.weexInstance.callModuleMethod("VideoModule", "playeVideo", "http://127.0.0.1:1/talk.mp4", "安全讲座");
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check is where it lands,
        // whether or not it names its class directly.
        assertEquals(VideoPlayActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        View screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get().getWindow().getDecorView();
        // The title, followed by a newline, is the only text on the player screen.
        assertEquals("安全讲座\n", AppRun.texts(screen));
        // Playback starts asynchronously, so the view's isPlaying is polled.
        TestServer.waitFor(AppRun.find(screen, IjkVideoView.class, null)::isPlaying);
    }

    @Test
    public void fileDownloadOpensTheFileReusesItsRecordAndSpotsAChange() throws Exception {
        AppServer server = AppRun.start();
        QuaradorWeexActivity page = AppRun.page();
        // on a device the app's external files lie in external storage, which the provider shares
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath());
        String url = server.url() + "/files/doc.pdf";
        // The first argument is the FileProvider authority the module shares the file through; the
        // file is saved as doc.pdf in the app's Download folder.
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "fileDownload", "com.quarador.android.rf.fileprovider",
                url, "doc.pdf", new AppRun.Answers());
        Intent screen = shadowOf(page).getNextStartedActivity();
        File file = new File(app.getExternalFilesDir("Download"), "doc.pdf");
        Uri shared = FileProvider.getUriForFile(app, "com.quarador.android.rf.fileprovider", file);
        // opened runs the download screen, which must start a viewer for the provider URI of the
        // saved file.
        assertEquals(shared, opened(screen).getData());
        // The download record is saved off the main thread, and the download that follows depends
        // on it.
        TestServer.waitFor(() -> DbManager.getTableVersion(app, FileDownLoadTable.class) > 0
                && !DbManager.queryAll(app, FileDownLoadTable.class).isEmpty());
        // another address whose file has the same name, with no record yet: fetched and opened
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "fileDownload", "com.quarador.android.rf.fileprovider",
                url + "?copy=2", "doc.pdf", new AppRun.Answers());
        // Both addresses share a file name, so the second download opens the same provider URI.
        assertEquals(shared, opened(shadowOf(page).getNextStartedActivity()).getData());
        server.stop();
        // The first screen runs again after the server has stopped, so the file it opens and its
        // type must come from what is already stored.
        assertEquals("application/pdf", opened(screen).getType());

        List<String> urls = Collections.singletonList(url);
        AppRun.Answers same = new AppRun.Answers();
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "checkFileIsModify", urls, same);
        // A file that has not changed since its record was saved leaves no "data" entry.
        assertNull(same.<Map<?, ?>>first().get("data"));
        // Appending bytes makes the file differ from its record, so the next check lists doc.pdf.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write("批注".getBytes("UTF-8"));
        }
        AppRun.Answers changed = new AppRun.Answers();
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "checkFileIsModify", urls, changed);
        assertTrue(changed.<Map<String, String>>first().get("data").contains("doc.pdf"));
        AppRun.Answers update = new AppRun.Answers();
        // Called twice in a row with both answers kept in one callback: the first update answers
        // code "1" and the repeat answers "0".
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "updateFileDownloadTable", urls, update);
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "updateFileDownloadTable", urls, update);
        assertEquals("1", ((Map<?, ?>) update.values.get(0)).get("code"));
        assertEquals("0", ((Map<?, ?>) update.values.get(1)).get("code"));
    }

    /** Runs the download screen and returns the viewer it starts for the file. */
    private Intent opened(Intent screen) throws Exception {
        // Builds the screen from the module's intent and waits for it to start its viewer; the
        // one-slot array lets the lambda hand out the intent it found.
        FileDownLoadActivity activity = Robolectric.buildActivity(FileDownLoadActivity.class, screen).setup().get();
        Intent[] viewer = new Intent[1];
        TestServer.waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The viewer must be granted read access to the provider URI, and the download screen must
        // close itself once it has handed the file on.
        assertTrue((viewer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
        return viewer[0];
    }
}
