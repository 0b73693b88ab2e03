/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (the served ExoPlayer
 * versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls). Own code written
 * from the app's calls; the playback itself is done by android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player for one media source. {@link #prepare(ExtractorMediaSource)} loads the source; it plays
 * while "play when ready" is set and the source is loaded. At the end it rewinds and stops, so the
 * next play starts from the beginning.
 */
public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    /** No source loaded, or loading failed. */
    public static final int STATE_IDLE = 1;
    /** The source is loading. */
    public static final int STATE_BUFFERING = 2;
    /** The source is loaded: playing when "play when ready" is set, else paused. */
    public static final int STATE_READY = 3;

    /**
     * Told about every change of "play when ready" or of the playback state.
     */
    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Context mContext;
    private final List<EventListener> mListeners = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads the source, replacing any earlier one. Playback starts once loaded if "play when
     * ready" is set.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();

        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                if (mPlayWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mp.seekTo(0);
                mPlayWhenReady = false;
                notifyListeners();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Playback error " + what + "/" + extra);
                if (mp == mMediaPlayer) {
                    releaseMediaPlayer();
                    setPlaybackState(STATE_IDLE);
                }
                return true;
            }
        });

        Uri uri = mediaSource.getUri();
        Map<String, String> headers = new HashMap<>();
        String scheme = uri.getScheme();
        if (("http".equals(scheme) || "https".equals(scheme)) && mediaSource.getDataSourceFactory() != null
                && mediaSource.getDataSourceFactory().getUserAgent() != null) {
            headers.put("User-Agent", mediaSource.getDataSourceFactory().getUserAgent());
        }
        try {
            mediaPlayer.setDataSource(mContext, uri, headers);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + uri, e);
            releaseMediaPlayer();
            setPlaybackState(STATE_IDLE);
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    /**
     * Plays (true) or pauses (false) the loaded source; before loading ends, only remembered.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mMediaPlayer != null && mPlaybackState == STATE_READY) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setPlaybackState(int playbackState) {
        mPlaybackState = playbackState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(mPlayWhenReady, mPlaybackState);
        }
    }
}
