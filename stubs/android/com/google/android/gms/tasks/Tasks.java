/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

/**
 * Makes tasks that are already complete.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
