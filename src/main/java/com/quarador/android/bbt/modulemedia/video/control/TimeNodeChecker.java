package com.quarador.android.bbt.modulemedia.video.control;

/**
 * <pre>
 *  功能：时间点校验
 * </pre>
 */
public interface TimeNodeChecker {
    /**
     * Position is the playback position in milliseconds. Checks it against the clock-in points and
     * returns true while points remain, false once all have been passed.
     */
    boolean hasPendingNodes(int position);
}
