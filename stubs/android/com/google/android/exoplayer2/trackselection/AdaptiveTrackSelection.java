/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
 * (the served ExoPlayer versions lack ExoPlayerFactory and ExtractorMediaSource that the app
 * calls). Own code written from the app's calls; android.media.MediaPlayer picks the tracks of the
 * single audio file itself, so this class only has to exist and be passed along.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Track selection adapting to the measured bandwidth.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /**
     * Creates adaptive track selections from a bandwidth meter.
     */
    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
