/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory (the
 * served ExoPlayer versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls).
 * Own code written from the app's calls; android.media.MediaPlayer detects the container format
 * itself, so this class only has to exist and be passed along.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Factory of the container extractors for an ExtractorMediaSource.
 */
public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
