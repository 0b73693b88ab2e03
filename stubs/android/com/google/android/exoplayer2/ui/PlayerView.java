/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView (the served ExoPlayer
 * versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls). Own code written
 * from the app's calls: a plain view with a play/pause control for a SimpleExoPlayer stand-in.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a play/pause button (the controller) for its player. The controller hides after the show
 * timeout (never when the timeout is 0 or less); a touch on the view shows it again, or hides it
 * when it shows and hide-on-touch is set.
 */
public class PlayerView extends FrameLayout {

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private final ImageButton mPlayPauseButton;
    private SimpleExoPlayer mPlayer;
    private int mControllerShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private boolean mControllerHideOnTouch = true;

    private final SimpleExoPlayer.EventListener mPlayerListener = new SimpleExoPlayer.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }
    };

    private final Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            mPlayPauseButton.setVisibility(GONE);
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayPauseButton.setContentDescription("Play");
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                }
                showController();
            }
        });
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Connects the controller to this player (null disconnects it).
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
        }
        mPlayer = player;
        if (mPlayer != null) {
            mPlayer.addListener(mPlayerListener);
        }
        updatePlayPauseButton();
        showController();
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        mControllerShowTimeoutMs = controllerShowTimeoutMs;
        if (mPlayPauseButton.getVisibility() == VISIBLE) {
            showController();
        }
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        mControllerHideOnTouch = controllerHideOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        if (mPlayPauseButton.getVisibility() == VISIBLE && mControllerHideOnTouch) {
            removeCallbacks(mHideController);
            mPlayPauseButton.setVisibility(GONE);
        } else {
            showController();
        }
        return true;
    }

    private void showController() {
        mPlayPauseButton.setVisibility(VISIBLE);
        removeCallbacks(mHideController);
        if (mControllerShowTimeoutMs > 0) {
            postDelayed(mHideController, mControllerShowTimeoutMs);
        }
    }

    private void updatePlayPauseButton() {
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady();
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayPauseButton.setContentDescription(playing ? "Pause" : "Play");
        mPlayPauseButton.setEnabled(mPlayer != null);
    }
}
