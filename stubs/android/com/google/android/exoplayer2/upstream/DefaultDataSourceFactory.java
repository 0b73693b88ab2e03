/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (the
 * served ExoPlayer versions lack ExoPlayerFactory and ExtractorMediaSource that the app calls).
 * Own code written from the app's calls; playback is done by android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Describes how media data is read: with this user agent for http(s) sources. The player
 * stand-in hands it to MediaPlayer as the User-Agent header, which only http(s) sources use.
 */
public final class DefaultDataSourceFactory {

    private final String mUserAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        mUserAgent = userAgent;
    }

    public String getUserAgent() {
        return mUserAgent;
    }
}
