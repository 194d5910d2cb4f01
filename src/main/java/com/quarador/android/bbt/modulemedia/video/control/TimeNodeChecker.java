package com.quarador.android.bbt.modulemedia.video.control;

/**
 * <pre>
 *  功能：时间点校验
 * </pre>
 */
public interface TimeNodeChecker {
    /**
     * Position is the playback position in milliseconds.
     */
    boolean isReached(int position);
}
