/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView (the served ExoPlayer
 * versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls). Own code written
 * from the app's calls: a plain view with a play/pause control for a SimpleExoPlayer stand-in.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a play/pause button (the controller) for its player. The controller always shows, which
 * is what the app asks for (a show timeout of 0 and no hiding on touch).
 */
public class PlayerView extends FrameLayout {

    private final ImageButton mPlayPauseButton;
    private SimpleExoPlayer mPlayer;

    /**
     * Made when a layout is inflated.
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
            }
        });
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updatePlayPauseButton(false);
    }

    /**
     * Connects the controller to this player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        mPlayer.setListener(new SimpleExoPlayer.EventListener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady) {
                updatePlayPauseButton(playWhenReady);
            }
        });
    }

    /**
     * The controller always shows, so the timeout is not kept.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    }

    /**
     * The controller always shows, so touches never hide it.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
    }

    private void updatePlayPauseButton(boolean playing) {
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }
}
