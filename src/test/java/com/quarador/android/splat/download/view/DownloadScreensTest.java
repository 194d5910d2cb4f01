/*
 * Robolectric tests of the cache screen for one course and of the my-downloads list, run against
 * the test server on a simulated Wi-Fi link. setUp clears the download singletons left by earlier
 * tests and installs a fresh DownloadDao shared by the test and the screens. It also makes every
 * bind to DownloaderService return the binder of a service created here, so downloads really run
 * against the server. The tests drive the screens by clicking rows and buttons and confirming
 * dialogs. They poll with waitFor where work finishes off the main thread, then check the DAO
 * rows, the files on disk and the text the screens show.
 */
package com.quarador.android.splat.download.view;

import static com.quarador.android.network.loader.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.util.format.SizeFormatter;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioFloatManager;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.video.VideoActivity;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.splat.download.R;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.b.b.DatabaseHelper;
import com.quarador.android.splat.download.c.PathUtils;
import com.quarador.android.splat.download.internal.DownloadBinder;
import com.quarador.android.splat.download.internal.DownloadRequest;
import com.quarador.android.splat.download.internal.DownloaderService;
import com.quarador.android.splat.download.view.download.DownloadCourseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import appserver.AppServer;

/** The two download screens against the server replacement, on Wi-Fi, with the download service bound. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    /**
     * These fields are set fresh in setUp for each test.
     */
    private Application app;
    private AppServer server;
    /**
     * The binder every bind to DownloaderService returns; the tests check its queued requests
     * directly.
     */
    private DownloadBinder binder;
    /**
     * The same instance the screens get from DownloadDao.getInstance, so rows saved by the test
     * are the rows the screens read.
     */
    private DownloadDao dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // the singletons of an earlier test hold its context, service and audio window
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        dao = new DownloadDao(app);
        // The holder's static instance is replaced with the new DAO, so any later getInstance call
        // returns it.
        ReflectionHelpers.setStaticField(Class.forName(DownloadDao.class.getName() + "$DaoHolder"), "instance", dao);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // The cached root directory is cleared, so the download paths are worked out again for
        // this test's application.
        ReflectionHelpers.setStaticField(Class.forName("com.quarador.android.splat.download.internal.DownloadPaths"), "rootDir", null);
        AudioFloatManager.dismiss();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network is registered by type and made the active one, so downloads start
        // without the mobile-data prompt.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        DownloaderService service = Robolectric.buildService(DownloaderService.class).create().get();
        binder = (DownloadBinder) service.onBind(new Intent());
        // From here on, any screen that binds DownloaderService receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloaderService.class), binder);
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including a failed one.
        server.stop();
    }

    /**
     * Returns the item view at the given adapter position.
     */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView makes its view holders only during layout, so a 1080 by 1920 layout pass
        // runs first. A position that gets no holder makes the lookup null, and the call fails.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the right-hand button of the most recent module-base dialog, which confirms that
     * dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(com.quarador.android.bbt.modulebase.R.id.tv_modulebase_dialog_right).performClick();
    }

    @Test
    public void cacheCourseLoadsTreeStartsPausesDeletesAndPlays() throws Exception {
        VideoParams params = new VideoParams();
        params.courseId = "C00A";
        params.courseTitle = "安全生产基础";
        params.studentNo = "S1001";
        Intent intent = new Intent(app, CacheCourseActivity.class).putExtra("videoParams", params)
                .putExtra("cardno", "110101199001011234");
        ActivityController<CacheCourseActivity> screen = Robolectric.buildActivity(CacheCourseActivity.class, intent).setup();
        final CacheCourseActivity activity = screen.get();
        // The connectivity broadcast makes the screen read the Wi-Fi state set up in setUp.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final RecyclerView catalog = activity.findViewById(R.id.rv_catalog);
        // The tree starts folded: only the chapter row shows.
        waitFor(() -> catalog.getAdapter().getItemCount() == 1);

        // the chapter opens onto its two coursewares
        row(catalog, 0).performClick();
        // One chapter row plus its two coursewares makes three rows.
        assertEquals(3, catalog.getAdapter().getItemCount());
        String url = server.url() + "/files/video.mp4";
        // a tap queues the download (waiting, 3), a second one stops it
        row(catalog, 1).findViewById(R.id.rl_progress_level).performClick();
        assertEquals(3, dao.queryAll().get(0).downloadStatus);
        row(catalog, 1).findViewById(R.id.rl_progress_level).performClick();
        // Stopping the download removes the request from the service binder.
        assertNull(binder.findRequest(url));
        // The row's status must leave 3 before the next tap, so that tap starts the download again
        // instead of stopping it.
        waitFor(() -> dao.queryAll().get(0).downloadStatus != 3);
        row(catalog, 1).findViewById(R.id.rl_progress_level).performClick();
        // Status 5 is the value the download list, tested below, shows as cached.
        waitFor(() -> dao.queryAll().get(0).downloadStatus == 5);
        String path = DownloadRequest.getExistingPath("W00A1", url);
        // A finished file sits under the root directory in lr_res_downloader/mp4 and is named
        // after the cwid, here W00A1.mp4.
        assertEquals(new File(PathUtils.getRootDir(app) + "/lr_res_downloader/mp4/W00A1.mp4").getAbsolutePath(), path);
        // the small file, done within its first reports, keeps its size
        String size = SizeFormatter.formatSize((int) new File(path).length());
        assertEquals(size, ((TextView) row(catalog, 1).findViewById(R.id.tv_cache_level)).getText().toString());
        assertEquals("预计占用" + size + " / ", ((TextView) activity.findViewById(R.id.tv_use_memory)).getText().toString());

        row(catalog, 2).findViewById(R.id.rl_progress_level).performClick();
        // The second courseware is downloaded too, giving a second DAO row that reaches status 5.
        waitFor(() -> dao.queryAll().size() == 2 && dao.queryAll().get(1).downloadStatus == 5);

        // playing the item opens the video screen with its courseware and the card number
        row(catalog, 1).findViewById(R.id.ll_course_item).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The video screen gets cwid W00A1 and the card number passed to this screen.
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoParams played = play.getParcelableExtra("video_extra_params");
        assertEquals("W00A1", played.cwid);
        assertEquals("110101199001011234", played.cardNo);

        // back from the video the tree reloads, folded; 全部删除 below still finds the course's items
        screen.pause().resume();
        // The tree is loaded again and starts folded, so the chapter is opened once more before
        // the delete steps.
        waitFor(() -> catalog.getAdapter().getItemCount() == 1);
        row(catalog, 0).performClick();

        // the first tap on 删除 enters delete mode; a row's icon deletes its item, 全部删除 the rest
        activity.findViewById(R.id.tv_delete).performClick();
        TextView bottom = activity.findViewById(R.id.tv_bottom);
        assertEquals("全部删除", bottom.getText().toString());
        // In delete mode the row still shows the downloaded size.
        assertEquals(size, ((TextView) row(catalog, 1).findViewById(R.id.tv_cache_level)).getText().toString());
        row(catalog, 1).findViewById(R.id.iv_del_level).performClick();
        confirm();
        // Deleting W00A1 removes both its row and its file, leaving only W00A2.
        assertEquals("W00A2", dao.queryAll().get(0).cwid);
        assertFalse(new File(path).exists());
        bottom.performClick();
        confirm();
        // 全部删除 removes the remaining item, so the DAO is empty.
        assertTrue(dao.queryAll().isEmpty());
        // A second tap on 删除 leaves delete mode.
        activity.findViewById(R.id.tv_delete).performClick();

        // a visit to my downloads (the course title) and back leaves the screen listening;
        // as on a device, its unbinding reports no disconnect
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The course title opens the my-downloads screen.
        activity.findViewById(R.id.tv_course_title).performClick();
        // The lifecycle order is this screen paused, the other created and paused, this screen
        // resumed, and the other destroyed. The tree must reload after that.
        screen.pause();
        ActivityController<DownloadCourseActivity> mine = Robolectric.buildActivity(DownloadCourseActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().pause();
        screen.resume();
        mine.stop().destroy();
        waitFor(() -> catalog.getAdapter().getItemCount() == 1);
        row(catalog, 0).performClick();

        // on mobile data, a download tap asks first
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes mobile data. The broadcast and the idle call let the screen
        // see the change before the next tap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        row(catalog, 1).findViewById(R.id.rl_progress_level).performClick();
        ViewGroup prompt = ShadowDialog.getLatestDialog().findViewById(com.quarador.android.bbt.modulebase.R.id.ll_content_view_modulebase_bb_dialog);
        // The first text of the prompt dialog is the mobile-data warning.
        assertEquals("当前使用的是数据流量，暂停下载可免流量", ((TextView) prompt.getChildAt(0)).getText().toString());
        // Nothing is queued while the prompt is still unanswered.
        assertTrue(dao.queryAll().isEmpty());

        // turned, the screen is made again from its saved state and still shows its course;
        // the rows of the screen that went away are no longer listened to
        screen.recreate();
        // The recreated screen reads its course title back from the saved state.
        assertEquals("安全生产基础", ((TextView) screen.get().findViewById(R.id.tv_course_title)).getText().toString());
        // Once the old screen is gone, DownloadManager keeps no listener for its rows.
        assertTrue(DownloadManager.getInstance(app).listeners.isEmpty());
    }

    /**
     * Builds a DAO row for a course and courseware with the given status. Every row shares one URL
     * and a size of 1668.
     */
    private static DownloadInfo row(String courseId, String cwid, int status) {
        DownloadInfo info = new DownloadInfo();
        info.courseid = courseId;
        info.cwid = cwid;
        info.cwurl = "http://127.0.0.1/files/video.mp4";
        info.downloadStatus = status;
        info.cwsize = 1668;
        return info;
    }

    @Test
    public void downloadListShowsCoursesSelectsAllAndDeletes() throws Exception {
        // Status 5 puts C00A in the cached list. Status 2 puts C00B in the list still downloading.
        dao.save(row("C00A", "W00A1", 5));
        dao.save(row("C00B", "W00B1", 2));
        // A finished file and a .temp partial file are created, so the delete step can be shown to
        // remove both.
        File dir = new File(PathUtils.getRootDir(app) + "/lr_res_downloader/mp4");
        dir.mkdirs();
        File done = new File(dir, "W00A1.mp4"), partial = new File(dir, "W00B1.mp4.temp");
        done.createNewFile();
        partial.createNewFile();
        Intent intent = new Intent(app, DownloadCourseActivity.class).putExtra("courseids", "C00A;C00B");
        ActivityController<DownloadCourseActivity> screen = Robolectric.buildActivity(DownloadCourseActivity.class, intent).setup();
        DownloadCourseActivity activity = screen.get();
        final RecyclerView caching = activity.findViewById(R.id.rv_cache);
        final RecyclerView cached = activity.findViewById(R.id.rv_already_cache);
        waitFor(() -> caching.getAdapter().getItemCount() == 1 && cached.getAdapter().getItemCount() == 1);
        // The titles are not stored in the DAO rows, so the lists must take them from elsewhere.
        assertEquals("消防知识", ((TextView) row(caching, 0).findViewById(R.id.tv_course_title)).getText().toString());
        assertEquals("安全生产基础", ((TextView) row(cached, 0).findViewById(R.id.tv_course_title)).getText().toString());

        // tv_right switches the lists into edit mode, where tapping a row selects it.
        activity.findViewById(R.id.tv_right).performClick();
        View delete = activity.findViewById(R.id.tv_delete);
        // Row selections toggle: the cached course is selected and then unselected, while the
        // downloading course stays selected.
        row(caching, 0).performClick();
        row(cached, 0).performClick();
        row(cached, 0).performClick();
        // one course of the other list is still selected
        assertTrue(delete.isEnabled());
        // Select-all then selects both courses, so the deletion takes both.
        activity.findViewById(R.id.tv_select_all).performClick();
        delete.performClick();
        confirm();

        assertEquals(0, caching.getAdapter().getItemCount() + cached.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_course_null).getVisibility());
        assertTrue(dao.queryAll().isEmpty());
        // Deleting a course also removes its finished file and its partial .temp file from disk.
        assertFalse(done.exists() || partial.exists());

        // a course cached meanwhile shows again on return
        dao.save(row("C00A", "W00A1", 5));
        // Pausing and resuming reloads both lists from the DAO.
        screen.pause().resume();
        waitFor(() -> cached.getAdapter().getItemCount() == 1);
        // The course area and the cached section are shown again after the empty state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nsv_course).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_already_cache).getVisibility());
    }

    @Test
    public void downloadListDeletesOnlyTheCoursesStillSelected() throws Exception {
        dao.save(row("C00A", "W00A1", 5));
        dao.save(row("C00B", "W00B1", 2));
        dao.save(row("C00C", "W00C1", 5));
        Intent intent = new Intent(app, DownloadCourseActivity.class).putExtra("courseids", "C00A;C00B;C00C");
        DownloadCourseActivity activity = Robolectric.buildActivity(DownloadCourseActivity.class, intent).setup().get();
        final RecyclerView caching = activity.findViewById(R.id.rv_cache);
        final RecyclerView cached = activity.findViewById(R.id.rv_already_cache);
        // C00B is still downloading, while C00A and C00C are cached.
        waitFor(() -> caching.getAdapter().getItemCount() == 1 && cached.getAdapter().getItemCount() == 2);
        assertEquals("安全生产基础", ((TextView) row(cached, 0).findViewById(R.id.tv_course_title)).getText().toString());

        // one course tapped, then all selected and unselected: only the course tapped next goes
        activity.findViewById(R.id.tv_right).performClick();
        row(caching, 0).performClick();
        activity.findViewById(R.id.tv_select_all).performClick();
        // A second select-all unselects every course, including the one tapped before it.
        activity.findViewById(R.id.tv_select_all).performClick();
        row(cached, 0).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        confirm();
        // Only C00A goes; C00B and C00C remain.
        assertEquals(2, dao.queryAll().size());

        // a course tapped before 取消 is not deleted with the one tapped after 编辑
        row(caching, 0).performClick();
        activity.findViewById(R.id.tv_right).performClick();
        activity.findViewById(R.id.tv_right).performClick();
        // The first cached row is now C00C, which becomes the only course selected for the
        // deletion that follows.
        row(cached, 0).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals(1, dao.queryAll().size());
        // C00B remains, still in the downloading list.
        assertEquals("W00B1", dao.queryAll().get(0).cwid);
        assertEquals(1, caching.getAdapter().getItemCount());
    }

    @Test
    public void aFinishedCourseMovesOnceFromDownloadingToCached() throws Exception {
        DownloadInfo finishing = row("C00B", "W00B1", 2);
        dao.save(finishing);
        dao.save(row("C00C", "W00C1", 2));
        Intent intent = new Intent(app, DownloadCourseActivity.class).putExtra("courseids", "C00B;C00C");
        DownloadCourseActivity activity = Robolectric.buildActivity(DownloadCourseActivity.class, intent).setup().get();
        final RecyclerView caching = activity.findViewById(R.id.rv_cache);
        final RecyclerView cached = activity.findViewById(R.id.rv_already_cache);
        waitFor(() -> caching.getAdapter().getItemCount() == 2);

        finishing.downloadStatus = 5;
        // The DAO row is finished before the event is posted, so the next bind reads status 5.
        dao.update(finishing);
        // told of the change, the list binds its rows again and hands the finished course over
        EventBus.getDefault().post(new ToggleState(true));
        // This layout pass binds the rows again, and the idle call then runs the move to the other
        // list queued from the main looper.
        row(caching, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One course is still downloading and the finished one appears in the cached list, so the
        // move takes effect once.
        assertEquals(1, caching.getAdapter().getItemCount());
        assertEquals("安全宣传", ((TextView) row(caching, 0).findViewById(R.id.tv_course_title)).getText().toString());
        assertEquals("消防知识", ((TextView) row(cached, 0).findViewById(R.id.tv_course_title)).getText().toString());
    }
}
