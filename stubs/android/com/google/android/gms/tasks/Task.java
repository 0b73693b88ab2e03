/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of an operation. The stand-in operations do their work at once, so every task is
 * complete when it is made (through {@link Tasks}); each listener that fits the outcome is posted
 * to the main looper once.
 */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (mException != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mException);
                }
            });
        }
        return this;
    }
}
