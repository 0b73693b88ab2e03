/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import android.app.Application;

/**
 * Application base of an app that uses the AR views. It asks the subclass for its API key when
 * it is created and keeps it.
 */
public abstract class PARApplication extends Application {
    private String mApiKey;

    /**
     * Returns the app's API key for the AR kit.
     */
    public abstract String setApiKey();

    @Override
    public void onCreate() {
        super.onCreate();
        mApiKey = setApiKey();
    }

    /**
     * The key {@link #setApiKey()} gave, or null before onCreate.
     */
    public String getApiKey() {
        return mApiKey;
    }
}
