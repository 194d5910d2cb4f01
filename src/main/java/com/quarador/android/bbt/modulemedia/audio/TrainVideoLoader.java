/*
 * Asks the server for a course's audio training data and passes the answer to a callback. The
 * request body starts from the shared params holder and gets the card, course, student,
 * course-ware, path and prestudy fields from the given params. It is posted encrypted to
 * "studyGetTrainVideoData". A reply with resultstate 1 hands its nested "result" bean to
 * callback.onSuccess. Any other state shows the server's resultdesc and calls onError. A network
 * failure calls onError with an empty message. release is empty and does nothing.
 */
package com.quarador.android.bbt.modulemedia.audio;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.mvp.BaseView;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.userdata.RequestParamsHolder;
import com.quarador.android.bbt.modulemedia.R;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.network.loader.BaseLoadDataManager;

// 音频训练视频数据加载器
public class TrainVideoLoader implements BaseView {

    @Override
    public void release() {
    }

    // 加载音频训练视频信息
    public void loadTrainVideo(VideoParams params, final BaseView.ResultCallback callback) {
        // The body comes from RequestParamsHolder and the course fields are added on top of it.
        EntityBean body = RequestParamsHolder.getParams();
        body.set("cardno", params.cardNo);
        body.set("courseid", params.courseId);
        body.set("studentno", params.studentNo);
        body.set("cwid", params.cwid);
        body.set("pathno", params.pathNo);
        body.set("isprestudy", params.isPrestudy);
        SecureRequest.postEncrypted("studyGetTrainVideoData", body, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onFailure(String path, String code, BaseLoadDataManager.ResultState state) {
                // A network failure reports an empty message, so the caller gets no reason text
                // from here.
                callback.onError("");
            }

            @Override
            public void onComplete(String path, String code) {
            }

            @Override
            public void onSuccess(String path, String code, Object data) {
                // A reply that is not an EntityBean shows a generic error toast and returns
                // without calling the callback.
                if (!(data instanceof EntityBean)) {
                    ToastUtils.showText(ResourceUtils.getString(R.string.modulebase_string_result_data_exception));
                    return;
                }
                EntityBean result = (EntityBean) data;
                int resultState = result.getInt("resultstate");
                if (resultState == 1) {
                    // If reading the nested bean or the callback throws, the exception is only
                    // logged and neither onSuccess nor onError is reported.
                    try {
                        EntityBean inner = result.getBean("result");
                        callback.onSuccess(inner);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    String resultDesc = result.getString("resultdesc");
                    ToastUtils.showText(resultDesc);
                    // The server's description is shown as a toast, and the callback gets an empty
                    // message.
                    callback.onError("");
                }
            }
        });
    }
}
