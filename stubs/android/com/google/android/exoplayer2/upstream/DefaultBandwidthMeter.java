/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (the
 * served ExoPlayer versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls).
 * Own code written from the app's calls; playback is done by android.media.MediaPlayer, which
 * measures nothing through this class, so it only has to exist and be passed along.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Bandwidth meter handed to the track selection and data source factories.
 */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
