// Stand-in for the Play Core task API (com.google.android.play.core.tasks), which Maven Central
// does not serve: a finished task that tells each listener its outcome on the main thread, as
// the real one does.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * This stub has only success and failure listeners, unlike Play Core's Task, which also has
 * getResult, isSuccessful and addOnCompleteListener.
 */
public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    private Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
