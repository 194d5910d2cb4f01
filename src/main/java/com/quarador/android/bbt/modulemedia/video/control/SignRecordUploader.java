/*
 * Posts a sign record through the encrypted request helper under the study_insertSignRecord
 * action. Its callback bodies are empty, so success or failure is not passed back to
 * ClockInController.
 */
package com.quarador.android.bbt.modulemedia.video.control;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.network.loader.BaseLoadDataManager.DataCallback;
import com.quarador.android.network.loader.BaseLoadDataManager.ResultState;

/**
 * <pre>
 *  功能：签到记录上传
 * </pre>
 */
final class SignRecordUploader {

    static void insertSignRecord(EntityBean params) {
        SecureRequest.postEncrypted("study_insertSignRecord", params, new DataCallback() {
            @Override
            public void onSuccess(String requestUid, String msg, Object t) {

            }

            @Override
            public void onFailure(String requestUid, String code, ResultState resultState) {

            }

            @Override
            public void onComplete(String requestUid, String returnValue) {

            }
        });
    }
}
