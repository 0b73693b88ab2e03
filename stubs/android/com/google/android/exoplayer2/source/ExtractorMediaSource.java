/*
 * Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource (not in the
 * served ExoPlayer versions). Own code written from the app's calls; the player stand-in plays the
 * source's URI with android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * A media file (file:// path or http(s) URL) and how to read it.
 */
public final class ExtractorMediaSource {

    /**
     * Listener for load errors; the app passes none.
     */
    public interface EventListener {
    }

    private final Uri mUri;
    private final DefaultDataSourceFactory mDataSourceFactory;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return mUri;
    }

    public DefaultDataSourceFactory getDataSourceFactory() {
        return mDataSourceFactory;
    }
}
