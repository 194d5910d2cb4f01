/*
 * Opens the download screens from Weex pages. jumpToDownloadCourseWithCourseId reads every stored
 * download record, reduces the course ids to distinct values and joins them with semicolons. It
 * then starts DownloadCourseActivity with that string and the user's card number, or with an empty
 * string when no records exist. jumpToCacheCourseDetailWithCourseId packs the course details and
 * card number into VideoParams for CacheCourseActivity. The id lists and joined string are
 * instance fields that are cleared and reused on each call.
 */
package com.quarador.android.rf.splatweex.module;

import android.content.Intent;

import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.splat.download.b.a.DownloadDao;
import com.quarador.android.splat.download.view.CacheCourseActivity;
import com.quarador.android.splat.download.view.DownloadInfo;
import com.quarador.android.splat.download.view.download.DownloadCourseActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DownloadModule extends WXModule {
    private static final String TAG = "DownloadModule";
    /**
     * Holds all course ids from the last query, duplicates included; it is cleared before each
     * fill.
     */
    private List<String> idList = new ArrayList<String>();
    /**
     * Holds the distinct ids from idList in HashSet iteration order, so the joined order can
     * differ from the query order.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Holds the last joined id string. It is only recomputed when records exist; the empty branch
     * sends an empty string without touching it.
     */
    private String courseids;

    @JSMethod(uiThread = true)
    public void jumpToDownloadCourseWithCourseId(String courseId, JSCallback callback) {
        List<DownloadInfo> downloadInfos = DownloadDao.getInstance(mWXSDKInstance.getContext()).queryAll();
        Intent intent;
        if (downloadInfos != null && downloadInfos.size() > 0) {
            idList.clear();
            for (int i = 0; i < downloadInfos.size(); i++) {
                String courseid = downloadInfos.get(i).courseid;
                idList.add(courseid);
            }
            // For example, records with course ids a, b, a give an idList of [a, b, a] and a list
            // of two ids, joined as a;b or b;a depending on set order.
            HashSet set = new HashSet(idList);
            list.clear();
            list.addAll(set);
            if (list.size() == 1) {
                courseids = list.get(0);
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    // A separator follows every id but the last, so n ids yield n-1 semicolons.
                    if (i != list.size() - 1)
                        builder.append(list.get(i)).append(";");
                    else
                        builder.append(list.get(i));
                }
                courseids = builder.toString();
            }
            intent = new Intent(mWXSDKInstance.getContext(), DownloadCourseActivity.class);
            intent.putExtra("courseids", courseids);
            Map userMap = UserDataManager.getInstance().getUserMap();
            // The card number is added only in this branch; the branch without records sends no
            // cardno extra.
            intent.putExtra("cardno", userMap == null ? null : (String) userMap.get("cardno"));
        }else {
            intent = new Intent(mWXSDKInstance.getContext(), DownloadCourseActivity.class);
            intent.putExtra("courseids", "");
        }
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void jumpToCacheCourseDetailWithCourseId(String courseId, String courseTitle, String courseIcon, String studentNo, JSCallback callback) {
        Intent intent = new Intent(mWXSDKInstance.getContext(), CacheCourseActivity.class);
        VideoParams videoParams = new VideoParams();
        videoParams.courseId = courseId;
        videoParams.courseTitle = courseTitle;
        videoParams.courseIcon = courseIcon;
        videoParams.studentNo = studentNo;
        // cardno is null if no user map is stored.
        Map userMap = UserDataManager.getInstance().getUserMap();
        videoParams.cardNo = userMap == null ? null : (String) userMap.get("cardno");
        intent.putExtra("videoParams", videoParams);
        intent.putExtra("cardno", videoParams.cardNo);
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
