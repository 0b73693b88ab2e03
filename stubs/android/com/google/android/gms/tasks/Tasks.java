/*
 * Stand-in for the Google Play services tasks library (com.google.android.gms.tasks), which is
 * not used here because every call goes to the Google Play services app. Written from the
 * callers in this project.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Makes tasks that are already complete. The stand-in operations do their work at once and hand
 * back one of these.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    /**
     * A finished task. Each listener is posted to the main looper once.
     */
    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult mResult;
        private final Exception mException;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        CompletedTask(TResult result, Exception exception) {
            mResult = result;
            mException = exception;
        }

        @Override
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

        @Override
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

        @Override
        public boolean isSuccessful() {
            return mException == null;
        }

        @Override
        public Exception getException() {
            return mException;
        }
    }
}
