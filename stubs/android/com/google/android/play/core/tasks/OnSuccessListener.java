// Stand-in for Play Core 1.x tasks (com.google.android.play.core.tasks): called with a task's result.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
