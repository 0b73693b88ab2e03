/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (the served ExoPlayer
 * versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls). Own code written
 * from the app's calls; the playback itself is done by android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.Collections;

/**
 * A player for one media source. {@link #prepare(ExtractorMediaSource)} loads the source; it plays
 * while "play when ready" is set and the source is loaded. At the end it rewinds and stops, so the
 * next play starts from the beginning.
 */
public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    /**
     * Told when "play when ready" changes, by a call or at the end of the media.
     */
    public interface EventListener {
        void onPlayWhenReadyChanged(boolean playWhenReady);
    }

    private final Context mContext;
    private EventListener mListener;
    private MediaPlayer mMediaPlayer;
    private boolean mPlayWhenReady;
    private boolean mPrepared;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads the source. Playback starts once loaded if "play when ready" is set.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPlayWhenReady) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
                setPlayWhenReady(false);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Playback error " + what + "/" + extra);
                release();
                return true;
            }
        });

        try {
            mMediaPlayer.setDataSource(mContext, mediaSource.getUri(), Collections.singletonMap(
                    "User-Agent", mediaSource.getDataSourceFactory().getUserAgent()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + mediaSource.getUri(), e);
            release();
            return;
        }
        mMediaPlayer.prepareAsync();
    }

    /**
     * Plays (true) or pauses (false) the loaded source; before loading ends, only remembered.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        if (mListener != null) {
            mListener.onPlayWhenReadyChanged(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * Sets the one listener (the player view's).
     */
    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Frees the player; it plays nothing after this. A second call does nothing.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mPrepared = false;
    }
}
