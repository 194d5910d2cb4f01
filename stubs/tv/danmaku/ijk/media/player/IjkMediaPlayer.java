// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served by a registry;
// the real one needs native libraries): hands playback on to android.media.MediaPlayer and keeps
// the player options the code sets. "enable-accurate-seek" makes seeks land on the exact frame
// (API 26+); the speed goes to the system player's PlaybackParams (API 23+).
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends MediaPlayerBridge {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> playerOptions = new HashMap<>();

    public void setOption(int category, String name, long value) {
        // Options of any other category are dropped here, whereas ijkplayer passes format and
        // codec options on to its native player. Of the player options, only enable-accurate-seek
        // has any effect.
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    @Override
    public void seekTo(long msec) {
        Long accurate = playerOptions.get("enable-accurate-seek");
        if (accurate != null && accurate != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        } else {
            super.seekTo(msec);
        }
    }

    public float getSpeed(float defaultValue) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return defaultValue;
        }
        PlaybackParams params = player.getPlaybackParams();
        return params == null ? defaultValue : params.getSpeed();
    }

    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }
}
