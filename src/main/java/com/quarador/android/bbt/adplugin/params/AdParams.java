/*
 * Holds the settings for showing one ad: parseParams copies the ad's ID, video, jump link, image,
 * name and skip flag out of an EntityBean by fixed string keys, then createAdParams attaches the
 * parent view and listener. checkParams reports whether the view, listener and video path are all
 * set, and does not look at the other fields.
 */
package com.quarador.android.bbt.adplugin.params;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.adplugin.plugin.IOnPluginListener;

public final class AdParams {
    /**
     * 广告ID
     */
    public String mADID;
    /**
     * 广告视频地址
     */
    public String mAdVideoPath;
    /**
     * 跳转地址
     */
    public String mJumpPath;
    /**
     * 广告图片
     */
    public String mAdImagePath;
    /**
     * 广告名称
     */
    public String mADName;
    /**
     * 是否能跳过广告进入app
     */
    public boolean mSkip;
    /**
     * 父视图
     */
    public ViewGroup mParentView;
    /**
     * 回调监听
     */
    public IOnPluginListener mListener;

    /**
     * 默认构造方法
     */
    private AdParams() {

    }

    /**
     * 创建广告参数
     *
     * @param parentView 父布局
     * @param listener   回调监听
     * @param entityBean 广告参数实体
     */
    public static AdParams createAdParams(@NonNull ViewGroup parentView,
                                          @NonNull IOnPluginListener listener,
                                          @NonNull EntityBean entityBean) {
        //实例化广告对象
        AdParams params = parseParams(entityBean);
        // The view and listener are set after parsing because the bean supplies only the ad's
        // data, not these runtime objects.
        params.mParentView = parentView;
        params.mListener = listener;
        return params;
    }

    private static AdParams parseParams(@NonNull EntityBean entityBean) {
        AdParams adParams = new AdParams();
        adParams.mADID = entityBean.getString("adid");
        adParams.mAdVideoPath = entityBean.getString("prevideo");
        adParams.mJumpPath = entityBean.getString("gotourl");
        adParams.mAdImagePath = entityBean.getString("adimageurl");
        adParams.mADName = entityBean.getString("adname");
        adParams.mSkip = entityBean.getBoolean("isallowskip");
        return adParams;
    }

    /**
     * 检查参数
     */
    public boolean checkParams() {
        // A null video path fails the check even when an image path is present, so an image-only
        // ad is rejected.
        return mParentView != null && mListener != null && mAdVideoPath != null;
    }
}
