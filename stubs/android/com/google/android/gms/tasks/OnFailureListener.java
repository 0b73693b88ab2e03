/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

/**
 * Called with the cause when a {@link Task} fails.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
