/*
 * Stand-in for Google Play services common (com.google.android.gms.common), which is not used
 * here because every call goes to the Google Play services app. Written from the callers in this
 * project.
 */
package com.google.android.gms.common;

/**
 * Why a {@link com.google.android.gms.common.api.GoogleApiClient} could not connect.
 */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
