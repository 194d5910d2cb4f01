/*
 * Changes playback speed on an IMediaPlayer, reaching through a TextureMediaPlayer wrapper to the
 * player underneath. It returns whether the player type supports the change.
 */
package com.quarador.android.bbt.modulemedia.video.helper;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class PlaybackSpeedHelper {

    /**
     * 设置当前播放速度
     * @param speed 播放速度
     * @return 是否支持该功能
     */
    public static boolean setPlaybackSpeed(IMediaPlayer mp, float speed) {
        // The system MediaPlayer path relies on PlaybackParams, available from API 23 (M); older
        // devices report no support.
        if (mp instanceof AndroidMediaPlayer) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }

            //设置倍速播放
            MediaPlayer AndroidMP = ((AndroidMediaPlayer) mp).getInternalMediaPlayer();
            // A null internal player is skipped, yet true is still returned.
            if (AndroidMP != null) {
                PlaybackParams playbackParams = AndroidMP.getPlaybackParams();
                // Speed is set only when it differs from the current one.
                if (speed != playbackParams.getSpeed()) {
                    playbackParams.setSpeed(speed);
                    AndroidMP.setPlaybackParams(playbackParams);
                }
            }
        } else {
            IjkMediaPlayer ijkMP = null;
            if (mp instanceof IjkMediaPlayer) {
                ijkMP = (IjkMediaPlayer) mp;
            } else if (mp instanceof TextureMediaPlayer) {
                // A wrapper counts only when it holds an IjkMediaPlayer; any other player type
                // ends with false.
                TextureMediaPlayer tmp = (TextureMediaPlayer) mp;
                IMediaPlayer impl = tmp.getInternalMediaPlayer();
                if (impl instanceof IjkMediaPlayer) {
                    ijkMP = (IjkMediaPlayer) impl;
                }
            }

            if (ijkMP == null) {
                return false;
            }

            // The argument to getSpeed is a fallback value. The soundtouch player option is set
            // together with each speed change.
            if (ijkMP.getSpeed(0.0f) != speed) {
                ijkMP.setSpeed(speed);
                ijkMP.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            }
        }

        return true;
    }

}
