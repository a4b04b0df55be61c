// Stand-in for the Play Core task API (com.google.android.play.core.tasks), which Maven Central
// does not serve: the listener told a task's result.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
