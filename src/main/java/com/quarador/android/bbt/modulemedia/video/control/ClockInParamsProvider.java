/*
 * Supplies the parameters a clock-in sign record is uploaded with.
 */
package com.quarador.android.bbt.modulemedia.video.control;

import com.quarador.LEAP.Base.Objects.EntityBean;

/**
 * <pre>
 *  功能：打卡参数提供器
 * </pre>
 */
public interface ClockInParamsProvider {
    EntityBean getParams();
}
