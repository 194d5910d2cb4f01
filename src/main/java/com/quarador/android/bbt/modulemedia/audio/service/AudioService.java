/*
 * Bound service wrapping one MediaPlayer for streamed audio. play resets the player, sets the url
 * with fixed headers and prepares asynchronously; the prepared listener applies any pending seek,
 * requests audio focus and starts playback. A numeric playState gates the controls, so seek, pause
 * and resume do nothing, and isPlaying returns false, until the player is prepared. While playing,
 * a Handler reposts itself about once per second to push position and duration to the
 * ProgressListener. Player events are forwarded to the callbacks set through package-private
 * setters.
 */
package com.quarador.android.bbt.modulemedia.audio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.audio.listener.BufferingListener;
import com.quarador.android.bbt.modulemedia.audio.listener.PlayerCallback;
import com.quarador.android.bbt.modulemedia.audio.listener.ProgressListener;
import com.quarador.android.bbt.modulemedia.audio.listener.ServiceStateListener;
import com.quarador.android.bbt.modulemedia.audio.util.RomUtils;

import java.util.Map;

/**
 * 网络音频播放
 */
public final class AudioService extends Service {
    /**
     * True only from onStartCommand until onDestroy; onCreate resets it, so a service that is only
     * bound keeps it false and onUnbind then drops all listeners.
     */
    private static boolean running;
    private ProgressListener progressListener;
    private PlayerCallback playerCallback;
    private BufferingListener bufferingListener;
    private ServiceStateListener stateListener;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * 0 idle or reset, 1 preparing, 2 prepared, 3 started, 4 paused, 5 completed, -1 error; most
     * controls treat 1 or lower as not ready.
     */
    private int playState = 0;
    /**
     * User-level pause flag: pause and completion set it, resume clears it, and a focus gain
     * checks it so a paused track is not restarted.
     */
    private boolean paused;
    private AudioBinder binder;
    private String currentUrl;
    /**
     * -1 until onPrepared caches it; updateProgress refreshes it when the position runs past it.
     */
    private int duration = -1;
    /**
     * Position to seek to once the player is prepared; 0 means no seek.
     */
    private int pendingSeek;
    /**
     * Only message code 0 is handled: each tick reports progress and queues the next tick.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int position = updateProgress();
                // Delays to the next whole second of media time; for example, at position 12350 ms
                // the next tick comes after 650 ms.
                sendMessageDelayed(obtainMessage(0), 1000 - (position % 1000));
            }
        }
    };
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            playState = 2;
            duration = mp.getDuration();
            if (playerCallback != null) {
                playerCallback.onPrepared(mp);
            }

            // Applied only after playState becomes 2, because seekTo ignores calls while the state
            // is 1 or lower.
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
                pendingSeek = 0;
            }

            // If focus is refused, the track stays prepared but does not start.
            boolean reqFocus = requestAudioFocus();
            if (reqFocus) {
                startPlayback();
            }
            Logger.error("AudioService", "duration: " + duration);
        }
    };
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Every kind of focus loss, including the duckable one, pauses playback without
                // setting paused, so a later focus gain resumes playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!paused) {
                        startPlayback();
                    }
                    break;
                default:
                    break;
            }
            Logger.error("AudioService", "focusChange: " + focusChange);
        }
    };

    /**
     * Reports whether the service was started, as opposed to only bound.
     */
    public static boolean isRunning() {
        return running;
    }

    private void startPlayback() {
        // Never before preparation; focus is requested again here, so resume also depends on it.
        if (playState <= 1) return;

        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (requestAudioFocus()) {
                playState = 3;
                mediaPlayer.start();
                startUpdates();
                if (playerCallback != null) {
                    playerCallback.onPlayStateChanged(isPlaying());
                }
            }
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Setting paused on completion stops a later focus gain from restarting the finished
            // track.
            playState = 5;
            if (playerCallback != null) {
                playerCallback.onCompletion(mp);
                playerCallback.onPlayStateChanged(isPlaying());
            }
            stopUpdates();
            paused = true;
            Logger.error("AudioService", "position: " + mp.getCurrentPosition());
            Logger.error("AudioService", "duration: " + mp.getDuration());
        }
    };
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // State -1 is below the ready threshold, so the controls stop acting. Returning false
            // when no callback handles the error lets MediaPlayer go on to call the completion
            // listener.
            playState = -1;
            final boolean handled = playerCallback != null
                    && playerCallback.onError(mp, what, extra);

            return handled;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(percent);
            }
        }
    };
    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingChanged(true);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingChanged(false);
                    }
                    break;
                default:
                    Logger.debug("AudioService", "what: " + what);
                    break;
            }
            // Every info event is reported as handled, including the ones only logged.
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Creation alone does not count as running; onStartCommand sets the flag.
        running = false;
        if (binder == null) {
            binder = new AudioBinder(this);
        }
        initPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // The system will not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.error("AudioService", "onBind");
        // Resumes progress ticks for a client that binds while a track is loaded or preparing.
        if (playState > 0 || isPlaying()) {
            startUpdates();
        }
        requestAudioFocus();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error("AudioService", "onUnbind");
        // A service that was only bound drops every listener on unbind; a started service keeps
        // them and only notifies the binder.
        if (!running) {
            stopUpdates();
            clearListeners();
        } else {
            if (binder != null) {
                binder.onServiceUnbind();
            }
        }
        return super.onUnbind(intent);
    }

    /**
     * Needs API 23 for PlaybackParams and does nothing on older releases or while idle. The
     * current position is saved to pendingSeek first, and a player that was paused (state 4) stays
     * paused after the change. On API 28 and later, when RomUtils.isEmui() holds, the track is
     * reloaded from currentUrl and resumes at that saved position.
     */
    void setSpeed(float speed) {
        if (playState == 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingSeek = getCurrentPosition();
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
            if (playState == 4) {
                mediaPlayer.pause();
            }
            Logger.error("AudioService", "isPlay: " + isPlaying());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (RomUtils.isEmui()) {
                    play(currentUrl, pendingSeek);
                }
            }
            if (playerCallback != null) {
                playerCallback.onPlayStateChanged(isPlaying());
            }
        }
    }

    void seekTo(int position) {
        if (playState <= 1) return;

        if (mediaPlayer != null) {
            // Clamps to the track length; for example, a requested 95000 ms on a 90000 ms track
            // seeks to 90000.
            final int duration = this.mediaPlayer.getDuration();
            if (position > duration) {
                position = duration;
            }
            mediaPlayer.seekTo(position);
        }
    }

    void setBufferingListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    void setStateListener(ServiceStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 播放回调
     */
    void setPlayerCallback(PlayerCallback callback) {
        // A new callback is told the current play state at once, so its UI starts in sync.
        this.playerCallback = callback;
        if (this.playerCallback != null) {
            playerCallback.onPlayStateChanged(isPlaying());
        }
    }

    void setProgressListener(ProgressListener listener) {
        progressListener = listener;
        // A listener set after preparation gets one update immediately; this does not start the
        // periodic ticks.
        if (playState >= 2) {
            updateProgress();
        }
    }

    /**
     * Refreshes the cached duration when the position passes it (for example, while it is still
     * -1), then reports both values; with no listener it stops the ticks instead.
     */
    private int updateProgress() {
        int currentPosition = mediaPlayer.getCurrentPosition();
        if (progressListener != null) {
            if (currentPosition > this.duration) {
                duration = mediaPlayer.getDuration();
            }
            progressListener.onProgress(currentPosition, duration);
        } else {
            stopUpdates();
        }
        return currentPosition;
    }

    private boolean requestAudioFocus() {
        // Requests full focus on the music stream; true only when the request is granted.
        return audioManager != null && audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        }

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Marks the player idle; play must run before any control takes effect.
        playState = 0;
    }

    void play(String serverUrl, int position) {
        if (mediaPlayer == null) {
            initPlayer();
        }

        try {
            // Ticks stop and the player is reset, so the same MediaPlayer can take a new data
            // source.
            stopUpdates();
            mediaPlayer.reset();
            playState = 0;
            mediaPlayer.setDataSource(AudioService.this, Uri.parse(serverUrl), buildHeaders());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            // State 1 is set only once prepareAsync returns; the seek position and url are kept
            // for onPrepared and setSpeed.
            playState = 1;
            pendingSeek = position;
            currentUrl = serverUrl;
        } catch (Exception ex) {
            // A failure in setDataSource or prepareAsync sets state -1 and reports what and extra
            // as -1 to the callback.
            playState = -1;
            if (playerCallback != null) {
                playerCallback.onError(mediaPlayer, -1, -1);
            }
        }
    }

    boolean isPlaying() {
        // A player that is idle or still preparing reports false without querying MediaPlayer.
        if (playState <= 1) {
            return false;
        }
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    void resume() {
        if (playState <= 1) return;
        startPlayback();
        paused = false;
    }

    void pause() {
        if (playState <= 1) return;
        pausePlayback();
        paused = true;
    }

    int getDuration() {
        // -1 once the player has been released.
        return mediaPlayer != null ? this.mediaPlayer.getDuration() : -1;
    }

    int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Abandons focus and clears every queued handler message before stopping and releasing the
     * player. mediaPlayer is then nulled, so a later play creates a fresh one through initPlayer.
     */
    private void releasePlayer() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        if (mediaPlayer != null) {
            playState = 0;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void clearListeners() {
        progressListener = null;
        playerCallback = null;
        bufferingListener = null;
        stateListener = null;
    }

    private boolean hasProgressMessage() {
        return progressHandler != null && progressHandler.hasMessages(0);
    }

    /**
     * Keeps at most one tick queued; a second start is only logged.
     */
    private void startUpdates() {
        if (!hasProgressMessage()) {
            if (progressHandler != null) {
                progressHandler.sendEmptyMessage(0);
            }
        } else {
            Logger.error("AudioService", "sendUpdateMsg failed");
        }
    }

    private void stopUpdates() {
        if (hasProgressMessage()) {
            if (progressHandler != null) {
                progressHandler.removeMessages(0);
            }
        } else {
            Logger.error("AudioService", "removeUpdateMsg failed");
        }
    }

    void stopProgressUpdates() {
        stopUpdates();
    }

    void startProgressUpdates() {
        startUpdates();
    }

    /**
     * Unlike pause, this leaves the paused flag alone, so a focus loss can be undone when focus
     * returns.
     */
    private void pausePlayback() {
        if (playState <= 1) return;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playState = 4;
            mediaPlayer.pause();
            stopUpdates();
            if (playerCallback != null) {
                playerCallback.onPlayStateChanged(isPlaying());
            }
        }
    }

    private Map<String, String> buildHeaders() {
        // Fixed headers passed with every data source that play sets.
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "audio/mpeg");
        headers.put("Accept-Ranges", "bytes");
        headers.put("Status", "206");
        headers.put("Cache-control", "no-cache");
        return headers;
    }

    @Override
    public void onDestroy() {
        // Listeners are told about the shutdown before they are cleared, and the player is
        // released last.
        running = false;
        stopUpdates();

        if (stateListener != null) {
            stateListener.onServiceStateChanged(false);
        }

        if (binder != null) {
            binder.onServiceDestroy();
        }
        clearListeners();
        releasePlayer();
        Logger.error("AudioService", "onDestroy");
        super.onDestroy();
    }

}
