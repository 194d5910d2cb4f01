/*
 * Wraps a SurfaceView and an IjkMediaPlayer and tracks two states: currentState is where the
 * player is, and targetState is what callers asked for. Calls made before preparation (play,
 * pause, a seek) are recorded and applied in the prepared callback. Surface callbacks attach and
 * detach the display as the surface comes and goes. stopPlayback or release frees the player and
 * the next setVideoURI recreates it, so getMediaPlayer can return null in between.
 */
package com.quarador.android.bbt.modulemedia.video.ijk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view of the study screens and the pre-roll ad: a surface holding one IMediaPlayer, with
 * controller views added on top. Nothing plays until start() is called, before or after preparing.
 * The player exists from construction, so options can be set on it before a source is given.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer mediaPlayer;
    /**
     * Player side of the state pair; playback calls reach the player only in PREPARED, PLAYING,
     * PAUSED or COMPLETED.
     */
    private int currentState = STATE_IDLE;
    /**
     * Caller side: set by start, pause and the completion and error callbacks, and read in
     * onPrepared to decide whether to start.
     */
    private int targetState = STATE_IDLE;
    /**
     * Pending seek in ms; 0 means none, so a seek to 0 before preparation is not stored.
     */
    private int seekWhenPrepared;
    /**
     * Last buffered percentage reported by the player, reset to 0 with each new source.
     */
    private int bufferPercentage;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mediaPlayer = createPlayer();
    }

    private IMediaPlayer createPlayer() {
        IMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                currentState = STATE_PREPARED;
                // The state is set to PREPARED first, so this seekTo reaches the player instead of
                // being stored again.
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // A start requested while preparing is carried out here; a later pause changes the
                // target and cancels it.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                currentState = STATE_COMPLETED;
                targetState = STATE_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                // With no listener, the error counts as handled.
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // With no listener, info is reported as not handled.
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        return player;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Opens the source at once and prepares it; a failure is reported to the error listener.
     */
    public void setVideoURI(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            // An existing player is reset and reused, keeping options set on it; after a release,
            // a new one is built without them.
            mediaPlayer.reset();
        }
        seekWhenPrepared = 0;
        bufferPercentage = 0;
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // The holder may still be null here; surfaceCreated attaches the display later because
            // the state is no longer idle.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            // targetState is left as it was, so a start made before this call still plays once
            // prepared.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Logger.logException(e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (errorListener != null) {
                // The listener is told directly, without the player's own error callback running.
                errorListener.onError(mediaPlayer, 1, 0);
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        // Before preparation only the target is recorded; onPrepared then calls start again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // The target is set even when nothing is playing, so pausing while preparing stops the
        // pending start.
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Returns -1 when not ready; the player's long milliseconds are narrowed to int.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Stops and frees the player; the view stays idle until a new source is set.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            if (isInPlaybackState()) {
                mediaPlayer.stop();
            }
            // stop is called only in a playback state; the player is released in every case and
            // mediaPlayer becomes null.
            releasePlayer();
        }
        targetState = STATE_IDLE;
    }

    /**
     * Frees the player after resetting it; the wish to play survives unless clearTargetState.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            // Unlike stopPlayback, targetState survives by default, so if start had been called,
            // the next source starts playing once prepared.
            releasePlayer();
        }
        if (clearTargetState) {
            targetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player as it is, without stopping or resetting it first.
     */
    public void releaseWithoutStop() {
        if (mediaPlayer != null) {
            releasePlayer();
        }
    }

    /**
     * Lets go of the surface and the listeners once the view is done with.
     */
    public void releaseResources() {
        // Does not touch the player; once the callback is removed, the display no longer follows
        // new surfaces.
        surfaceView.getHolder().removeCallback(this);
        surfaceHolder = null;
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
    }

    private void releasePlayer() {
        mediaPlayer.release();
        // Callers check mediaPlayer for null first; once it is null, playback calls reach no
        // player until a new source is set.
        mediaPlayer = null;
        currentState = STATE_IDLE;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // With no source set, the display is attached later by setVideoURI, which passes the
        // current holder.
        if (mediaPlayer != null && currentState != STATE_IDLE) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The player is detached from the surface before the surface goes away.
            mediaPlayer.setDisplay(null);
        }
    }
}
