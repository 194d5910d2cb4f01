/*
 * Loads a course's download structure for a student by posting an encrypted request with the
 * course id and student number, then passes the result bean to the view. A response counts as
 * success only when it is an EntityBean whose resultstate is 1. Otherwise a message dialog shows a
 * generic data-exception string when the data is not an EntityBean, or the server's resultdesc
 * when it is.
 */
package com.quarador.android.splat.download.view;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulebase.util.ui.DialogUtils;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.splat.download.R;

public class DownloadStructurePresenter extends StructureContract.StructurePresenter {
    @Override
    void loadStructure(String courseId, String studentNo, final boolean clickable) {
        EntityBean bean = new EntityBean();
        bean.set("courseid", courseId);
        bean.set("studentno", studentNo);
        SecureRequest.postEncrypted("studyGetTrainDownloadStructure", bean, new BaseLoadDataManager.DataCallback() {
            @Override
            public void onFailure(String method, String value, BaseLoadDataManager.ResultState state) {

            }

            @Override
            public void onComplete(String method, String value) {

            }

            @Override
            public void onSuccess(String method, String value, Object data) {
                if (!(data instanceof EntityBean)) {
                    DialogUtils.showMessage(ResourceUtils.getString(R.string.modulebase_string_result_data_exception));
                    return;
                }
                EntityBean source = (EntityBean) data;
                int resultState = source.getInt("resultstate");
                String resultDes = source.getString("resultdesc");
                // Any other value, 0 included, shows resultdesc instead of loading.
                if (resultState == 1) {
                    EntityBean result = source.getBean("result");
                    view.onStructureLoaded(result, clickable);
                } else {
                    DialogUtils.showMessage(resultDes);
                }
            }
        });
    }

    @Override
    protected void showLoading() {

    }
}
