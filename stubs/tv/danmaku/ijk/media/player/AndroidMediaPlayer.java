// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.AndroidMediaPlayer (not served by a
// registry): the system player behind the IMediaPlayer contract.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer extends MediaPlayerBridge {

    public MediaPlayer getInternalMediaPlayer() {
        return player;
    }
}
