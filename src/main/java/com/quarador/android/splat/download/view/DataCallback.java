package com.quarador.android.splat.download.view;

import com.quarador.LEAP.Base.Objects.EntityBean;

/**
 * 数据回调
 *
 */
public interface DataCallback {

    /**
     * @param entityBean 实体类对象
     */
    void onData(EntityBean entityBean, int tag, int page);

}
