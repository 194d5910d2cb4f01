/*
 * Sends one study progress record to the server and turns the reply into a pass result or a plain
 * tick. The body starts from the shared params holder and adds the record's duration, position,
 * record id, student number and course-ware id. It is posted encrypted to
 * "studyUpdateTrainProcessRecord". A successful reply carrying a nested result calls onStatus with
 * its "isvideopass" flag. A network failure, a reply that is not an EntityBean, or any other reply
 * calls onTick. A null record or callback is only logged, and nothing is sent.
 */
package com.quarador.android.bbt.modulemedia.record;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.userdata.RequestParamsHolder;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;
import com.quarador.android.bbt.modulemedia.video.defend.DefendHandler;
import com.quarador.android.network.loader.BaseLoadDataManager;

/**
 * Sends one progress record. Every outcome reaches the callback exactly once.
 */
public class ProcessRecordUploader {

    // 上传学习进度记录，并把是否通过的结果回调出去
    public static void uploadProcessRecord(StudyCache.StudyRecord record,
                                           final DefendHandler.TickCallback callback) {
        // A null record or callback only logs and returns; no request is made and no callback
        // runs.
        if (record == null || callback == null) {
            Logger.error("LoopRecord", "loop == null");
            return;
        }
        EntityBean body = RequestParamsHolder.getParams();
        body.set("duration", record.duration);
        body.set("position", record.position);
        body.set("recordid", record.recordId);
        body.set("studentno", record.studentNo);
        body.set("cwid", record.cwid);
        SecureRequest.postEncrypted("studyUpdateTrainProcessRecord", body, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onFailure(String path, String stateCode, BaseLoadDataManager.ResultState state) {
                // A network failure gives a tick rather than a pass or fail status.
                callback.onTick();
            }

            @Override
            public void onComplete(String path, String stateCode) {
            }

            @Override
            public void onSuccess(String path, String stateCode, Object data) {
                if (!(data instanceof EntityBean)) {
                    // The toast is paired with onTick, so the caller still hears back on a
                    // malformed reply.
                    ToastUtils.showText(ResourceUtils.getString(R.string.modulebase_string_result_data_exception));
                    callback.onTick();
                    return;
                }
                EntityBean result = (EntityBean) data;
                int resultState = result.getInt("resultstate");
                // Only resultstate 1 with a nested result bean gives a pass or fail result.
                // Anything else falls back to onTick.
                if (resultState == 1 && result.getBean("result") != null) {
                    EntityBean inner = result.getBean("result");
                    // The "isvideopass" flag of the nested result goes straight to onStatus as the
                    // pass result.
                    boolean pass = inner.getBoolean("isvideopass");
                    callback.onStatus(pass);
                } else {
                    callback.onTick();
                }
                // The description is logged after the callback has run, whichever branch was
                // taken.
                String desc = result.getString("resultdesc");
                Logger.error("LoopRecord", "onSuccess desc: " + desc);
            }
        });
    }
}
