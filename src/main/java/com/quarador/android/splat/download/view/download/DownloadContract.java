/*
 * Pairs a loading view that receives downloadable course beans with a presenter that fetches them
 * for a string of course ids.
 */
package com.quarador.android.splat.download.view.download;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.BasePresenter;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

/**
 * 使用场景：后台获取可下载的课程信息列表
 */
public interface DownloadContract {

    interface View extends LoadingView {

        void showCourses(EntityBean[] items);
    }

    abstract class Presenter extends BasePresenter<View> {

        abstract void loadCourses(String ids);
    }

}
