/*
 * Fetches download information for a set of courses and passes it to the attached view.
 * loadCourses sends the ids as "courseids" in an encrypted post. The success callback checks the
 * reply's type and result state before it passes the "result" beans to showCourses. Any other
 * outcome on success shows a message dialog instead, and the completion and failure callbacks do
 * nothing, so a failed request leaves the view unchanged.
 */
package com.quarador.android.splat.download.view.download;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulemedia.request.SecureRequest;
import com.quarador.android.bbt.modulebase.util.ui.DialogUtils;
import com.quarador.android.network.loader.BaseLoadDataManager;

/**
 * 使用场景：后台获取可下载的课程信息列表
 */
public class DownloadPresenter extends DownloadContract.Presenter {

    @Override
    protected void showLoading() {
        //do nothing now
    }

    @Override
    void loadCourses(String ids) {
        EntityBean entityBean = new EntityBean();
        entityBean.set("courseids", ids);

        SecureRequest.postEncrypted("studyGetTrainDownloadInfo", entityBean
                , new BaseLoadDataManager.DataCallback() {
                    @Override
                    public void onComplete(String name, String str) {
                    }

                    @Override
                    public void onSuccess(String name, String str, Object object) {
                        // A reply that is not an EntityBean shows a fixed error message instead.
                        if (object instanceof EntityBean) {
                            EntityBean eb = (EntityBean) object;
                            int state = eb.getInt("resultstate");
                            String desc = eb.getString("resultdesc");
                            // Only resultstate 1 counts as success; any other state shows the
                            // server's resultdesc text.
                            if (state == 1) {
                                EntityBean[] bs = eb.getBeans("result");
                                view.showCourses(bs);
                            } else {
                                DialogUtils.showMessage(desc);
                            }
                        } else {
                            DialogUtils.showMessage("数据结构异常");
                        }
                    }

                    @Override
                    public void onFailure(String name, String message, BaseLoadDataManager.ResultState resultState) {
                    }
                });
    }

}
