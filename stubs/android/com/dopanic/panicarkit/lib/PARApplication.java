/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import android.app.Application;

/**
 * Application base of an app that uses the AR views.
 */
public abstract class PARApplication extends Application {

    /**
     * Returns the app's API key for the AR kit. The camera-less stand-in needs no key, so it never
     * asks for it.
     */
    public abstract String setApiKey();
}
