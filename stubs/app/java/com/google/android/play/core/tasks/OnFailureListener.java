// Stand-in for the Play Core task API (com.google.android.play.core.tasks), which Maven Central
// does not serve: the listener told why a task failed.
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
