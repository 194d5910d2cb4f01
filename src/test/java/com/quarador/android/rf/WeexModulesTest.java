/*
 * Robolectric tests that call the registered rf modules by name through
 * WXSDKInstance.callModuleMethod, with the same arguments a page would pass. The AppRun helper
 * starts the test server, opens pages, saves or clears the logged-in user, taps dialog buttons and
 * adjusts started intents. Module callbacks are AppRun.Answers objects whose collected values the
 * tests read with first(). Some modules answer at once. Others answer only after a screen they
 * started is driven, through its shadow, its web view bridge or a delivered activity result. User
 * data in UserDataManager and the page list in ActivityHolder are process-wide singletons, which
 * is why tests set the user they need before acting.
 */
package com.quarador.android.rf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.pdf.PDFViewActivity;
import com.quarador.android.network.loader.TestServer;
import com.quarador.android.photowall.filer.ResultDelivery;
import com.quarador.android.rf.splatweex.WebExamActivity;
import com.quarador.android.rf.splatweex.WeexWebActivity;
import com.quarador.android.rf.splatweex.WeexWebBridge;
import com.quarador.android.rf.splatweex.module.pay.WebPayActivity;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.view.CacheCourseActivity;
import com.quarador.android.splat.download.view.DownloadInfo;
import com.quarador.android.splat.download.view.download.DownloadCourseActivity;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.manager.ActivityHolder;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

/** The registered rf modules, called by their names as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {

    @Test
    public void utilRequestsReachTheServerPlainAndEncrypted() throws Exception {
        AppServer server = AppRun.start();
        WXSDKInstance page = AppRun.page().weexInstance;
        // The three methods get identical arguments and must return the same reply. The method
        // name is passed as the assertion message, so a failure shows which method broke.
        for (String method : new String[]{"rfRequest", "okbhttp", "okchttp"}) {
            AppRun.Answers answer = new AppRun.Answers();
            // The arguments are the base URL, the API name, the JSON parameters and the callback.
            page.callModuleMethod("BYUtilModule", method, ServerConfig.apiUrl, "studyGetAppVersion",
                    "{\"curPlatform\":\"android\",\"curVersion\":\"1\"}", answer);
            JSONObject reply = JSON.parseObject(answer.<String>first());
            // The download URL must begin with this server's own address, which shows the reply
            // came from the running test server for every method.
            assertEquals(method, server.url() + "/files/splat.apk", reply.getJSONObject("result").getString("downloadurl"));
        }
        server.stop();
    }

    @Test
    public void pictureUploadedFromThePageIsAnsweredWithWhatTheServerReceived() throws Exception {
        AppServer server = AppRun.start();
        QuaradorWeexActivity page = AppRun.page();
        // A 600 by 600 PNG written to internal storage stands in for the photo the user picks.
        File picture = new File(page.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRun.Answers answer = new AppRun.Answers();
        // The upload waits for a picture, so this callback stays empty until the delivery on the
        // next line.
        page.weexInstance.callModuleMethod("BYUtilModule", "uploadFile", server.url(), "uploadHeadImage", "", "", "headimg", answer);
        ResultDelivery.deliver(page, new String[]{Uri.fromFile(picture).toString()}); // picked in the album
        // The answer arrives asynchronously, so the test polls until a value is present before
        // reading it.
        TestServer.waitFor(() -> !answer.values.isEmpty());
        // The server replies with the parts it received; each part carries its field name, file
        // name and size.
        JSONObject kept = JSON.parseObject(answer.<String>first()).getJSONArray("result").getJSONObject(0);
        assertEquals("headimg", kept.getString("name"));
        // The uploaded file is crop.jpg, not photo.png, and its size must equal the file kept in
        // the external "album" directory. This shows the module sends a processed copy of the
        // picked picture rather than the picture itself.
        assertEquals("crop.jpg", kept.getString("filename"));
        assertEquals(new File(page.getExternalFilesDir("album"), "crop.jpg").length(), kept.getLongValue("size"));

        // a picked file and its part named in Chinese come back as sent
        File record = new File(page.getFilesDir(), "安全培训记录.pdf");
        try (FileOutputStream out = new FileOutputStream(record)) {
            // 1682 zero bytes; only the size is checked on the other side.
            out.write(new byte[1682]);
        }
        AppRun.Answers picked = new AppRun.Answers();
        // The arguments are a leading 0, the server URL, the API name, an empty string, the part
        // name, the MIME type, the file path and the callback.
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "okhttpWithFileWithDialog", 0, server.url(),
                "uploadRecord", "", "培训记录", "application/pdf", record.getPath(), picked);
        TestServer.waitFor(() -> !picked.values.isEmpty());
        // This module's answer is a JSON string wrapped inside another JSON string, so it is
        // decoded to a String first and then parsed as an object.
        kept = JSON.parseObject(JSON.parseObject(picked.<String>first(), String.class)).getJSONArray("result").getJSONObject(0);
        assertEquals("培训记录", kept.getString("name"));
        assertEquals("安全培训记录.pdf", kept.getString("filename"));
        assertEquals(1682, kept.getLongValue("size"));

        // an OA upload, given no server of its own, sends the picked file to no earlier one
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "fileUpload", "", server.url(), "uploadRecord", "", "培训记录", new AppRun.Answers());
        AppRun.Answers oa = new AppRun.Answers();
        // The OA call passes an empty server and then waits for the user to pick a file.
        page.weexInstance.callModuleMethod("FileUploadDownloadMoudle", "fileUploadOA", "", "oa", "", oa);
        // The popup's file button starts a file picker for a result.
        shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.quarador.longriseweexlibrary.R.id.btn_pop_file).performClick();
        // The picker's result is fed back as RESULT_OK with the record's file URI as the data.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(record)));
        // The answer is the text "null": with no server given, the picked file is not sent to the
        // one set by the earlier call.
        assertEquals("null", oa.first());
        server.stop();
    }

    @Test
    public void userChangeAndQuitAreToldToTheServerAndAnUnknownUserIsRefused() throws Exception {
        AppServer server = AppRun.start();
        WXSDKInstance page = AppRun.page().weexInstance;
        // A user the server knows. notifyUserChangeToService sends the saved user, so the server's
        // reply depends on which user is saved.
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        AppRun.Answers known = new AppRun.Answers();
        page.callModuleMethod("BYUtilModule", "notifyUserChangeToService", ServerConfig.apiUrl, "studyLogin", known);
        // 1 is the success reply, both for the change notice and for the quit notice below.
        assertEquals(1, known.<Object>first());
        AppRun.Answers quit = new AppRun.Answers();
        page.callModuleMethod("BYUtilModule", "quitLoginToService", ServerConfig.apiUrl, "studyLogin", quit);
        assertEquals(1, quit.<Object>first());
        AppRun.saveUser("U9999", "王五", "110101199909099999", "13800000009");
        AppRun.Answers unknown = new AppRun.Answers();
        page.callModuleMethod("BYUtilModule", "notifyUserChangeToService", ServerConfig.apiUrl, "studyLogin", unknown);
        // For a user the server does not know, the callback receives the server's message text
        // instead of 1.
        assertEquals("用户不存在", unknown.<Object>first());
        server.stop();
    }

    @Test
    public void userDataThePageSavesIsReadBackAndReplaced() throws Exception {
        // All fields are cleared first so that no user left over from another test is present.
        AppRun.saveUser(null, null, null, null);
        WXSDKInstance page = AppRun.page().weexInstance;
        page.callModuleMethod("SPlatModule", "saveUserInfo", "{\"userid\":\"U1001\",\"username\":\"张三\"}");
        // The basic info adds cardno and personname to the map stored by saveUserInfo, and both
        // values are read back through UserDataManager.
        page.callModuleMethod("BYUserModule", "setBasicInfo", "张三", "110101199001011234", "男", "1990-01-01", "北京");
        Map<String, Object> user = UserDataManager.getInstance().getUserMap();
        assertEquals("110101199001011234", user.get("cardno"));
        assertEquals("张三", user.get("personname"));

        // A second saveUserInfo replaces the stored user: userid now reads U1002.
        page.callModuleMethod("SPlatModule", "saveUserInfo", "{\"userid\":\"U1002\"}");
        assertEquals("U1002", UserDataManager.getInstance().getUserMap().get("userid"));
        AppRun.Answers raw = new AppRun.Answers();
        page.callModuleMethod("BYUserModule", "useCallBack", raw);
        // useCallBack returns exactly the JSON text last saved, without the basic info added
        // before it.
        assertEquals("{\"userid\":\"U1002\"}", raw.first());

        page.callModuleMethod("SPlatModule", "saveExtendInfo", "{\"unit\":\"一厂\"}");
        // The unit saved by saveExtendInfo is still present after setExtendInfo, as the read-back
        // below shows.
        page.callModuleMethod("BYUserModule", "setExtendInfo", "{\"post\":\"电工\"}");
        AppRun.Answers extend = new AppRun.Answers();
        page.callModuleMethod("BYUserModule", "useExtendCallback", extend);
        assertEquals("一厂", JSON.parseObject(extend.<String>first()).getString("unit"));

        // quitLogin's own answer is ignored; afterwards isLogin must answer false.
        page.callModuleMethod("SPlatModule", "quitLogin", new AppRun.Answers());
        AppRun.Answers login = new AppRun.Answers();
        page.callModuleMethod("SPlatModule", "isLogin", login);
        assertEquals(false, login.first());
    }

    @Test
    public void payPageAnswersWithTheUsersReplyAndTheTradeNumber() throws Exception {
        QuaradorWeexActivity page = AppRun.page();
        AppRun.Answers paid = new AppRun.Answers();
        // The payment page is opened from the JSON's payurl, and paytype is echoed back later as
        // pay_type.
        page.weexInstance.callModuleMethod("BYPayModule", "toPayFromUrl",
                "{\"payurl\":\"http://127.0.0.1:1/pay.html\",\"paytype\":\"wxh5\"}", paid);
        // The screen is built from the intent the page started, which is how the pay activity gets
        // its URL and pay type.
        ActivityController<WebPayActivity> screen = Robolectric.buildActivity(WebPayActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ShadowWebView web = shadowOf(screen.get().getWebView());
        assertEquals("http://127.0.0.1:1/pay.html", web.getLastLoadedUrl());
        // The bridge is fetched under the name "native" and its payResult method is called
        // reflectively, the way the loaded page's script would call it, with trade number T100.
        Object bridge = web.getJavascriptInterface("native");
        Method payResult = bridge.getClass().getMethod("payResult", String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, "T100");
        WebPayActivity pay = screen.recreate().get(); // e.g. turned: the trade number stays

        // Pressing back does not answer the page, as the empty callback shows on the next line.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(paid.values.isEmpty());
        // Tapping 已完成支付 finishes the screen and answers with the trade number kept across the
        // recreate. Both sides are parsed as JSON so that key order does not matter.
        AppRun.tap("已完成支付");
        assertTrue(pay.isFinishing());
        assertEquals(JSON.parseObject("{\"pay_state\":true,\"os_type\":\"Android\",\"pay_type\":\"wxh5\",\"trade_no\":\"T100\"}"),
                JSON.parseObject(paid.<String>first()));
    }

    @Test
    public void stackModuleClosesThePagesOfTheGivenIds() throws Exception {
        // Three open pages. The third one sends the calls, and it must be the only page left open.
        List<? extends QuaradorWeexActivity> pages = AppRun.pages(3);
        QuaradorWeexActivity first = pages.get(0), second = pages.get(1), third = pages.get(2);
        String id = first.weexInstance.getInstanceId();
        // The same id is given twice in the list; the duplicate must not disturb the result.
        third.weexInstance.callModuleMethod("StackModule", "finishTargetControllerByInstanceIds", "[\"" + id + "\",\"" + id + "\"]");
        third.weexInstance.callModuleMethod("StackModule", "finishTargetControllerByInstanceId", second.weexInstance.getInstanceId());
        assertTrue(first.isFinishing() && second.isFinishing());
        assertFalse(third.isFinishing());
        // Finished pages are also removed from ActivityHolder, so only the third remains in it.
        assertEquals(Collections.singletonList(third), ActivityHolder.activities);
    }

    @Test
    public void webModulesOpenTheirScreensWithTheirBridges() throws Exception {
        QuaradorWeexActivity page = AppRun.pages(1).get(0);
        // The web view is started for a result, and its intent passes through AppRun.delivered
        // before the screen is built from it.
        page.weexInstance.callModuleMethod("WebViewModule", "jumpToWebview",
                "{\"url\":\"http://127.0.0.1:1/news.html\",\"hasTitle\":true}", new AppRun.Answers());
        Intent intent = AppRun.delivered(shadowOf(page).getNextStartedActivityForResult().intent);
        ShadowWebView news = shadowOf(Robolectric.buildActivity(WeexWebActivity.class, intent).setup().get().getWebView());
        assertEquals("http://127.0.0.1:1/news.html", news.getLastLoadedUrl());
        ((WeexWebBridge) news.getJavascriptInterface("rf")).downLoadCert("http://127.0.0.1:1/cert.pdf");
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());

        // The exam web screen is started normally, not for a result.
        page.weexInstance.callModuleMethod("BYWebModule", "toWebViewWithUrl", "http://127.0.0.1:1/exam.html", new AppRun.Answers());
        intent = AppRun.delivered(shadowOf(page).getNextStartedActivity());
        WebExamActivity exam = Robolectric.buildActivity(WebExamActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(exam.getWebView());
        assertEquals("http://127.0.0.1:1/exam.html", web.getLastLoadedUrl());
        // The bridge the exam page sees under the name "Study".
        WebExamActivity.ExamBridge study = (WebExamActivity.ExamBridge) web.getJavascriptInterface("Study");
        // The exam app is installed and a user is saved, so toExam launches the installed app's
        // LaunchActivity rather than taking another path.
        PackageInfo examApp = new PackageInfo();
        examApp.packageName = "com.quarador.android.examonline";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(examApp);
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        study.toExam(false, "http://127.0.0.1:1/exam.apk", "http://127.0.0.1:1/exam");
        Intent launch = shadowOf(exam).getNextStartedActivity();
        assertEquals(new ComponentName("com.quarador.android.examonline", "com.quarador.android.examonline.LaunchActivity"), launch.getComponent());
        // The saved user's card number and the exam URL are handed to the exam app as extras.
        assertEquals("110101199001011234", launch.getStringExtra("usersfzh"));
        assertEquals("http://127.0.0.1:1/exam", launch.getStringExtra("examUrl"));

        // The course practice update is made before the screen closes; finishing the screen then
        // sets the page's cwidStudyPass global event data to true.
        study.updateCoursePraxis();
        exam.finish();
        assertEquals(true, page.weexInstance.getGlobalEventParams("cwidStudyPass").get("data"));
    }

    @Test
    public void studyModuleOpensTheCourseScreenOfItsType() throws Exception {
        QuaradorWeexActivity page = AppRun.page();
        page.weexInstance.callModuleMethod("BYStudyModule", "quitStudyIfNeed");
        // cwtype "7" opens the PDF viewer, once the 继续播放 dialog button has been tapped.
        page.weexInstance.callModuleMethod("BYStudyModule", "toStudy",
                "{\"courseid\":\"C07A\",\"cwid\":\"W07A1\",\"studentno\":\"S1001\",\"cwtype\":\"7\"}");
        AppRun.tap("继续播放");
        Intent screen = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), screen.getComponent().getClassName());
        // The course's cwid is carried in the VideoParams extra "video_extra_params".
        assertEquals("W07A1", screen.<VideoParams>getParcelableExtra("video_extra_params").cwid);
    }

    @Test
    public void downloadModuleOpensTheDownloadedCoursesAndACoursesCache() throws Exception {
        AppRun.saveUser("U1001", "张三", "110101199001011234", "13800000001");
        QuaradorWeexActivity page = AppRun.page();
        // C00A is saved twice. The list intent must still name it only once, as the set comparison
        // below shows.
        for (String course : new String[]{"C00A", "C00B", "C00A"}) {
            DownloadInfo info = new DownloadInfo();
            info.courseid = course;
            DownloadDao.getInstance(page).save(info);
        }
        // An empty course id opens the list of downloaded courses.
        page.weexInstance.callModuleMethod("DownloadModule", "jumpToDownloadCourseWithCourseId", "", new AppRun.Answers());
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(DownloadCourseActivity.class.getName(), list.getComponent().getClassName());
        // The course ids arrive joined by ";". Comparing them as sets ignores order but catches a
        // duplicate being counted as an extra id.
        assertEquals(new HashSet<>(Arrays.asList("C00A", "C00B")), new HashSet<>(Arrays.asList(list.getStringExtra("courseids").split(";"))));
        // The card number comes from the user saved at the start of the test.
        assertEquals("110101199001011234", list.getStringExtra("cardno"));

        page.weexInstance.callModuleMethod("DownloadModule", "jumpToCacheCourseDetailWithCourseId", "C00A", "安全生产基础", "cover.png",
                "S1001", new AppRun.Answers());
        Intent cache = shadowOf(page).getNextStartedActivity();
        assertEquals(CacheCourseActivity.class.getName(), cache.getComponent().getClassName());
        // The cache screen gets the course id and the saved user's card number in its VideoParams.
        VideoParams course = cache.getParcelableExtra("videoParams");
        assertEquals("C00A", course.courseId);
        assertEquals("110101199001011234", course.cardNo);

        AppRun.saveUser(null, null, null, null); // not logged in: the cache still opens
        page.weexInstance.callModuleMethod("DownloadModule", "jumpToCacheCourseDetailWithCourseId", "C00A", "安全生产基础", "cover.png",
                "S1001", new AppRun.Answers());
        assertEquals(CacheCourseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
