// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.TextureMediaPlayer (not served by a
// registry): a wrapper around another player; only the unwrapping the code calls.
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's TextureMediaPlayer, this stub does not itself implement IMediaPlayer.
 */
public class TextureMediaPlayer {
    private final IMediaPlayer internal;

    public TextureMediaPlayer(IMediaPlayer internal) {
        this.internal = internal;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return internal;
    }
}
