/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

/**
 * The outcome of an operation. Listeners are called on the main thread, also when they are
 * added after the task has completed. Made through {@link Tasks}.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    /**
     * True when the task finished with a result (for tests; the app only adds listeners).
     */
    public abstract boolean isSuccessful();

    /**
     * The failure cause, or null when the task succeeded.
     */
    public abstract Exception getException();
}
