// Stand-in for Play Core 1.x tasks (com.google.android.play.core.tasks): an already finished task whose listeners run on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() { return exception == null; }

    /**
     * A failed task still gives its stored result here, whereas Play Core's getResult throws
     * RuntimeExecutionException.
     */
    public ResultT getResult() { return result; }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (exception == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) main.post(() -> listener.onFailure(exception));
        return this;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }
}
