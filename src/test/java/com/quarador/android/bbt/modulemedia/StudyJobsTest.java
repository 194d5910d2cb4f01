/*
 * Runs the study screens end to end on top of StudyTestBase, which supplies a server and the
 * helpers used here. study() opens a screen for a course built by course(course id, courseware id,
 * type), and waitFor and idleFor wait for a condition or let time pass. Each test opens one screen
 * (video, video with page, PDF, audio or live) and lets its players, timers and calls run. It then
 * checks what reaches the learner and the server: resume position, finish and pass hints, seek
 * locks that lift after a minute's report, speed choice, skippable ads, the clock-in quiz, the
 * upload warning, and the live app download.
 */
package com.quarador.android.bbt.modulemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulemedia.audio.AudioActivity;
import com.quarador.android.bbt.modulemedia.audio.service.AudioBinder;
import com.quarador.android.bbt.modulemedia.audio.service.AudioService;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioFloatManager;
import com.quarador.android.bbt.modulemedia.audio.weight.AudioSlideView;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.dialog.UploadDialog;
import com.quarador.android.bbt.modulemedia.record.ProcessRecordUploader;
import com.quarador.android.bbt.modulemedia.thirdparty.live.JsBridge;
import com.quarador.android.bbt.modulemedia.thirdparty.live.LiveActivity;
import com.quarador.android.bbt.modulemedia.pdf.PDFViewActivity;
import com.quarador.android.bbt.modulemedia.video.VideoActivity;
import com.quarador.android.bbt.modulemedia.video.VideoWebActivity;
import com.quarador.android.bbt.modulemedia.video.defend.DefendHandler;
import com.quarador.android.bbt.modulemedia.video.helper.VideoDataRequest;
import com.quarador.android.bbt.modulemedia.video.ijk.IjkVideoView;
import com.quarador.android.clockin.exercise.ExerciseDialog;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.thirdparty.livetrain.params.LiveParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import appserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudyJobsTest extends StudyTestBase {

    @Test
    public void videoPlaysFromTheSavedPositionAndReportsTheFinish() throws Exception {
        // The data callback fills this holder only on success, so the wait below ends only when
        // data has arrived.
        final EntityBean[] reply = new EntityBean[1];
        StudyCache.StudyRecord record = StudyCache.getRecord();
        record.courseId = "C00A";
        record.cwid = "W00A1";
        record.studentNo = "S1001";
        record.pathNo = "1-1";
        VideoDataRequest.loadTrainVideoData(record, callback(reply));
        waitFor(() -> reply[0] != null);
        // The record id comes from the reply's result bean, so the progress upload below refers to
        // this record.
        record.recordId = reply[0].getBean("result").getString("recordid");
        record.position = 600; // short of the 900 ms pass mark, though the clip is ten minutes long
        record.duration = 600000;
        final boolean[] saved = new boolean[1];
        ProcessRecordUploader.uploadProcessRecord(record, new DefendHandler.TickCallback() {
            public void onTick() {
            }

            public void onStatus(boolean passed) {
                // saved is set only by a status that is not passed, so the wait ends once the
                // server has kept the 600 ms position without passing the course.
                saved[0] = !passed;
            }
        });
        waitFor(() -> saved[0]);

        VideoActivity video = study(VideoActivity.class, course("C00A", "W00A1", "0"));
        final IjkVideoView view = video.findViewById(R.id.video_insuranceact);
        waitFor(() -> view.isPlaying());
        // sources holds the paths the players were given, so the clip file must be among them.
        assertTrue(sources.contains(file("video.mp4")));
        // Dividing by 100 lets play move on a little: any position from 600 to 699 ms gives 6,
        // which shows playback resumed from the saved 600 ms.
        assertEquals(6, view.getCurrentPosition() / 100);

        // Completion is fired on the most recently created player, and the finish message must
        // then appear in tv_infor.
        players.get(players.size() - 1).invokeCompletionListener();
        String finished = video.getString(R.string.modulestudy_string_video_play_finish);
        waitFor(() -> finished.equals(text(video, R.id.tv_infor)));
    }

    @Test
    public void videoWithWebShowsThePageAndThePlayerAndAllowsSeekingOncePlayedToItsMark() throws Exception {
        VideoWebActivity screen = study(VideoWebActivity.class, course("C16A", "W16A1", "16"));
        final IjkVideoView view = screen.findViewById(R.id.pv_video);
        waitFor(() -> view.isPlaying());
        assertTrue(sources.contains(file("video.mp4")));
        WebView page = screen.findViewById(R.id.wv_webvideo);
        // The page comes from the server's files path.
        assertEquals(server.url() + "/files/page.html", shadowOf(page).getLastLoadedUrl());
        // The title view shows the courseware id.
        assertEquals("W16A1", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // an image of the page that fails to load leaves the page shown, not the error view
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.url() + "/files/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, image, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, server.url() + "/files/page.html");
        idle();
        // The error view must stay GONE, not merely INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.bfv_webvideo).getVisibility());

        // opened fresh, the report at 0 s (answered) leaves seeking refused; the minute's report is past the mark
        SeekBar bar = screen.findViewById(R.id.sb_progress);
        // The same ACTION_DOWN event at 0,0 is used for both touches; only the listener's return
        // value is tested.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        idleFor(800);
        // Waiting 800 ms, and then until no call is in flight, lets the opening report come back
        // before the first touch.
        waitFor(StudyTestBase::noCallInFlight);
        // true means the listener swallows the touch, so the bar does not move and the refusal
        // toast shows.
        assertTrue(shadowOf(bar).getOnTouchListener().onTouch(bar, touch));
        assertEquals(screen.getString(R.string.modulestudy_string_seekbar_dont_drive), toast());
        idleFor(60000);
        // After a minute of play the listener must return false and let the touch through; the
        // wait allows for the report still being answered.
        waitFor(() -> !shadowOf(bar).getOnTouchListener().onTouch(bar, touch));
    }

    @Test
    public void speedPickedInTheDialogTakesAndShowsItsLabel() throws Exception {
        VideoActivity video = study(VideoActivity.class, course("C00A", "W00A1", "0"));
        final IjkVideoView view = video.findViewById(R.id.video_insuranceact);
        waitFor(view::isPlaying);
        // courselist opens the speed picker and later shows the chosen speed's label.
        video.findViewById(R.id.courselist).performClick();
        idle();
        RecyclerView speeds = video.findViewById(R.id.modulevideo_rcv_speed);
        // Adapter position 3, the fourth row, is the one whose label is 1.5X.
        speeds.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("1.5X", text(video, R.id.courselist));
        assertEquals("当前已切换为 1.5X 倍速播放", toast());
        // Changing speed must not stop playback.
        assertTrue(view.isPlaying());
    }

    @Test
    public void videoWithWebAsksWithTheLoggedInLearnersCardNumber() throws Exception {
        // the server refuses a card that is not the course learner's, so the refusal shows the card was sent
        UserDataManager.getInstance().setRawUserData("{\"userid\":\"U1002\",\"cardno\":\"110101199202022345\"}");
        study(VideoWebActivity.class, course("C16A", "W16A1", "16"));
        // The refusal arrives as a toast, so the test waits for the first one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("学员不存在", toast());
    }

    @Test
    public void pdfCountsPagesReportsProgressAndPassesAtEightyPercent() throws Exception {
        PDFViewActivity screen = study(PDFViewActivity.class, course("C07A", "W07A1", "7"));
        final TextView pages = screen.findViewById(R.id.modulestudy_tv_progress_pdf);
        // Progress reads as current page over page count, starting at 1/5.
        waitFor(() -> "1/5".equals(pages.getText().toString()));
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.modulestudy_ll_next_pdf).performClick();
        }
        // Three next clicks move from page 1 to page 4.
        assertEquals("4/5", pages.getText().toString());
        idleFor(1000);
        // At page 4 of 5, even after a second of idling, the hint must still be empty.
        assertEquals("", text(screen, R.id.modulestudy_tv_hint));
        // The click onto page 5 is what must bring the pass text.
        screen.findViewById(R.id.modulestudy_ll_next_pdf).performClick();
        String passed = screen.getString(R.string.modulestudy_string_pdf_pass);
        waitFor(() -> passed.equals(text(screen, R.id.modulestudy_tv_hint)));
    }

    @Test
    public void pdfPassedWhileTheBarsAreHiddenShowsThePassHintWithThem() throws Exception {
        PDFViewActivity screen = study(PDFViewActivity.class, course("C07A", "W07A1", "7"));
        waitFor(() -> "1/5".equals(text(screen, R.id.modulestudy_tv_progress_pdf)));
        // Tapping the PDF view hides the bars before the paging starts.
        screen.findViewById(R.id.modulestudy_pdfview).performClick();
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.modulestudy_ll_next_pdf).performClick();
        }
        // The test waits until the server holds position 1 for this learner and courseware with no
        // call pending, so the pass was reported while the bars were hidden.
        waitFor(() -> server.position("S1001", "W07A1") == 1 && noCallInFlight());
        idle();
        // The second tap brings the bars back, and the pass hint must come back with them, visible
        // and filled in.
        screen.findViewById(R.id.modulestudy_pdfview).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.modulestudy_tv_hint).getVisibility());
        assertEquals(screen.getString(R.string.modulestudy_string_pdf_pass), text(screen, R.id.modulestudy_tv_hint));
    }

    @Test
    public void audioPlaysThroughItsServicePausesSeeksAndLeavesTheBubble() throws Exception {
        // An hour-long clip in ms; the seek below is checked against it.
        clipLength = 3600000;
        // The service is built by hand and its binder is handed to the shadow application, so the
        // screen's bindService call gets this very binder and the test can ask it about playback.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        final AudioBinder binder = (AudioBinder) service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
        AudioActivity screen = study(AudioActivity.class, course("C15A", "W15A1", "15"));
        waitFor(binder::isPlaying);
        assertTrue(sources.contains(file("audio.mp3")));
        idleFor(60000); // the minute's report is past the pass mark, which lets the learner seek

        // iv_player_audio toggles between pause and play.
        screen.findViewById(R.id.iv_player_audio).performClick();
        assertFalse(binder.isPlaying());
        SeekBar bar = screen.findViewById(R.id.sk_audio_progress);
        // The bar is expected to turn enabled once seeking is allowed; the wait covers the
        // report's answer.
        waitFor(bar::isEnabled);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop tracking calls around setProgress match a drag by hand.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(750);
        seek.onStopTrackingTouch(bar);
        idle();
        // The assertion implies a 1000-step bar: 750 of 1000 is three quarters, and 0.75 ×
        // 3,600,000 ms = 2,700,000 ms.
        assertEquals(2700000, binder.getCurrentPosition());
        assertEquals(3600000, binder.getDuration());

        screen.findViewById(R.id.iv_player_audio).performClick();
        assertTrue(binder.isPlaying());
        screen.finish();
        // After the audio screen finishes while still playing, the next activity must get the
        // floating AudioSlideView as the last child of its content.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = next.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AudioSlideView);
        // The bubble is dismissed through the static manager, so it does not stay on for later
        // tests.
        AudioFloatManager.dismiss();
    }

    @Test
    public void onMobileDataTheScreenOpensOnlyOnceConfirmed() {
        network(ConnectivityManager.TYPE_MOBILE);
        StudyEntry.startStudyFromJson(course("C00A", "W00A1", "0"));
        // No activity may start before the mobile-data dialog is answered.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The right button confirms, and only then does VideoActivity start.
        ShadowDialog.getLatestDialog().findViewById(com.quarador.android.bbt.modulebase.R.id.tv_modulebase_dialog_right).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartbeatUploadsProgressAndWarnsAfterThreeFailedMinutes() throws Exception {
        final VideoActivity video = study(VideoActivity.class, course("C00B", "W00B1", "0"));
        final IjkVideoView view = video.findViewById(R.id.video_insuranceact);
        waitFor(view::isPlaying);
        // Half a second of play gives a position above 0 before the pause.
        idleFor(500);
        video.findViewById(R.id.iv_pause).performClick();
        idleFor(60000);
        // the minute's report has reached the server and no answer is still on its way back
        waitFor(() -> server.position("S1001", "W00B1") == view.getCurrentPosition() && noCallInFlight());
        // The presenter's playPosition must match the player's and be past 0, so a report of 0
        // cannot satisfy the check.
        waitFor(() -> video.presenter.playPosition == view.getCurrentPosition() && view.getCurrentPosition() > 0);

        // After network(-1), two idle minutes must bring no dialog, and the third must bring the
        // UploadDialog with its commit button.
        network(-1);
        idleFor(2 * 60000);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(60000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof UploadDialog && warning.isShowing());
        assertNotNull(warning.findViewById(R.id.tv_commit_upload));
    }

    @Test
    public void liveCourseDownloadsTheLiveAppAndOpensItOnceInstalled() throws Exception {
        // The userid in this user data must reach the live app inside its LiveParams.
        UserDataManager.getInstance().setRawUserData("{\"userid\":\"U1001\",\"username\":\"张三\",\"mobile\":\"13800000001\"}");
        String page = server.url() + "/files/page.html";
        // replace() puts a weburl key right after every opening brace of the course JSON, so the
        // live screen loads the server page checked below.
        final LiveActivity live = study(LiveActivity.class, course("C20A", "W20A1", "20").replace("{", "{\"weburl\":\"" + page + "\","));
        WebView web = live.findViewById(R.id.wv_live_activity);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page talks to the screen through the JavaScript interface named Study.
        JsBridge study = (JsBridge) shadowOf(web).getJavascriptInterface("Study");

        // With the live app not installed, toLive asks first; the right button agrees to the
        // download.
        study.toLive(server.url() + "/files/splat.apk");
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.quarador.android.bbt.modulebase.R.id.tv_modulebase_dialog_right).performClick();
        // The installer intent appears only after the download, so the test waits for it.
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult installer = shadowOf(live).getNextStartedActivityForResult();
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        // in the screen's own task, so the installer's result (request 100) comes back once it is done
        assertEquals(100, installer.requestCode);
        assertEquals(0, installer.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        File apk = new File(PathConfig.cacheDir, live.getString(R.string.string_train_live_apk));
        // The saved file must be as long as the served apk, so the whole download reached the
        // cache directory.
        assertEquals(AppServer.class.getResource("files/splat.apk").openConnection().getContentLength(), apk.length());

        String app = "com.quarador.livetraining";
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        // A package and a launcher entry for it are registered, so the second toLive must open the
        // app instead of downloading again.
        shadowOf(live.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app;
        launcher.activityInfo.name = app + ".MainActivity";
        shadowOf(live.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app), launcher);
        study.toLive(server.url() + "/files/splat.apk");
        idle();
        Intent opened = shadowOf(live).getNextStartedActivity();
        assertEquals(app, opened.getComponent().getPackageName());
        assertEquals("U1001", ((LiveParams) opened.getParcelableExtra("live_params")).userId);
    }

    @Test
    public void prerollAdShowsCountsDownAndCanBeSkipped() throws Exception {
        clipLength = 30000;
        VideoActivity video = study(VideoActivity.class, course("C00C", "W00C1", "0"));
        final ViewGroup decor = (ViewGroup) video.getWindow().getDecorView();
        // The 30000 ms clip is expected to show as a countdown of 30 while the ad plays and the
        // course player waits.
        waitFor(() -> "30".equals(text(video, R.id.adplugin_tv_video_ad_count_down)));
        IjkVideoView ad = decor.findViewById(R.id.adplugin_videoview_ad);
        final IjkVideoView course = video.findViewById(R.id.video_insuranceact);
        assertTrue(ad.isPlaying());
        assertFalse(course.isPlaying());

        decor.findViewById(R.id.adplugin_tv_video_ad_skip).performClick();
        idleFor(1000);
        // Skipping must take the ad view out of the window, after which the course starts.
        assertNull(decor.findViewById(R.id.adplugin_videoview_ad));
        waitFor(course::isPlaying);
    }

    @Test
    public void pdfAdShowsCountsDownAndCanBeSkipped() throws Exception {
        clipLength = 30000;
        PDFViewActivity screen = study(PDFViewActivity.class, course("C07B", "W07B1", "7"));
        // Any countdown text will do here; the check below only needs it to change.
        waitFor(() -> !text(screen, R.id.adplugin_tv_video_ad_count_down).isEmpty());
        String count = text(screen, R.id.adplugin_tv_video_ad_count_down);
        assertTrue(((IjkVideoView) screen.findViewById(R.id.adplugin_videoview_ad)).isPlaying());
        idleFor(2000);
        // Two seconds later the countdown text must be different.
        assertNotEquals(count, text(screen, R.id.adplugin_tv_video_ad_count_down));

        screen.findViewById(R.id.adplugin_tv_video_ad_skip).performClick();
        idleFor(1000);
        assertNull(screen.findViewById(R.id.adplugin_videoview_ad));
    }

    @Test
    public void clockInQuizUploadsASignRecordOnlyForTheRightAnswer() throws Exception {
        clipLength = 30000;
        VideoActivity video = study(VideoActivity.class, course("C00C", "W00C2", "0"));
        final IjkVideoView view = video.findViewById(R.id.video_insuranceact);
        waitFor(view::isPlaying);
        // The quiz is expected by 15 s into the 30 s clip, and it pauses the video.
        idleFor(15000);
        Dialog quiz = ShadowDialog.getLatestDialog();
        assertTrue(quiz instanceof ExerciseDialog && quiz.isShowing());
        assertFalse(view.isPlaying());
        // The question is two numbers around + or -, split on spaces: for "7 + 5" the answer is
        // 12, and for "9 - 4" it is 5.
        String[] q = ((TextView) quiz.findViewById(com.quarador.android.clockin.R.id.tv_exercises)).getText().toString().split(" ");
        int answer = "+".equals(q[1]) ? Integer.parseInt(q[0]) + Integer.parseInt(q[2]) : Integer.parseInt(q[0]) - Integer.parseInt(q[2]);
        EditText input = quiz.findViewById(com.quarador.android.clockin.R.id.et_answer);

        // A wrong answer, one above the right one, is sent first; it must not add a sign record.
        input.setText(String.valueOf(answer + 1));
        quiz.findViewById(com.quarador.android.clockin.R.id.tv_commit).performClick();
        input.setText(String.valueOf(answer));
        quiz.findViewById(com.quarador.android.clockin.R.id.tv_commit).performClick();
        // The right answer closes the quiz and resumes play.
        assertFalse(quiz.isShowing());
        assertTrue(view.isPlaying());
        waitFor(() -> server.signs("S1001", "W00C2") > 0);
        idleFor(1000);
        // A second later there is still exactly one sign record, the one from the right answer.
        assertEquals(1, server.signs("S1001", "W00C2"));
    }

    @Test
    public void liveAppDownloadThatTheServerRefusesIsReportedNotInstalled() throws Exception {
        final LiveActivity live = study(LiveActivity.class, course("C20B", "W20B1", "20"));
        WebView web = live.findViewById(R.id.wv_live_activity);
        ((JsBridge) shadowOf(web).getJavascriptInterface("Study")).toLive(server.url() + "/files/missing.apk");
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.quarador.android.bbt.modulebase.R.id.tv_modulebase_dialog_right).performClick();
        // The failure text is the load exception string followed by the 404 response code.
        String failed = live.getString(R.string.string_load_exception) + "responseCode: 404";
        waitFor(() -> failed.equals(text(live, R.id.tv_text_live_activity)));
        // Nothing starts when the download has failed.
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    /**
     * Builds a callback that stores the success data in reply[0] and ignores failure and
     * completion, which leaves reply[0] null after an error.
     */
    private static BaseLoadDataManager.DataCallback callback(final EntityBean[] reply) {
        return new BaseLoadDataManager.DataCallback() {
            public void onSuccess(String tag, String method, Object data) {
                reply[0] = (EntityBean) data;
            }

            public void onFailure(String tag, String method, BaseLoadDataManager.ResultState state) {
            }

            public void onComplete(String tag, String method) {
            }
        };
    }
}
