/*
 * Stand-in for Google Play services common (com.google.android.gms.common.api), which is not
 * used here because every call goes to the Google Play services app. Written from the callers in
 * this project.
 */
package com.google.android.gms.common.api;

/**
 * Names a service that a {@link GoogleApiClient} is built for, such as
 * {@code LocationServices.API}.
 */
public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
