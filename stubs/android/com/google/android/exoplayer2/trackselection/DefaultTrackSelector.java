/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (the
 * served ExoPlayer versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls).
 * Own code written from the app's calls; android.media.MediaPlayer picks the tracks itself, so this
 * class only has to exist and be passed along.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses the tracks a player renders.
 */
public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
