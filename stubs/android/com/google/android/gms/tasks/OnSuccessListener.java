/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

/**
 * Called with the result when a {@link Task} succeeds.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
