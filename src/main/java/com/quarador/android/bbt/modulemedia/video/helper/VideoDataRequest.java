/*
 * Requests a study record's training video data. It combines the ID card number from AppInfo with
 * the record's courseId, studentNo, cwid and pathNo, and posts them encrypted to
 * studyGetTrainVideoData.
 */
package com.quarador.android.bbt.modulemedia.video.helper;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.userdata.AppInfo;
import com.quarador.android.bbt.modulemedia.cache.StudyCache.StudyRecord;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.network.loader.BaseLoadDataManager.DataCallback;

public class VideoDataRequest {

    public static void loadTrainVideoData(StudyRecord record, DataCallback callback) {
        // A null record or callback sends nothing, and the callback is never invoked.
        if (record == null || callback == null) {
            return;
        }

        //获取数据请求
        EntityBean params = new EntityBean();
        params.set("cardno", AppInfo.getInstance().getIdCard());
        params.set("courseid", record.courseId);
        params.set("studentno", record.studentNo);
        params.set("cwid", record.cwid);
        params.set("pathno", record.pathNo);
        SecureRequest.postEncrypted("studyGetTrainVideoData", params, callback);
    }
}
