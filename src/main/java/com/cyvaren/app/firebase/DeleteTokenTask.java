package com.cyvaren.app.firebase;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Deletes this device's push token in the background at logout, so the device gets no more
 * pushes for the user who left.
 */
public class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DeleteTokenTask";

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // This does network I/O, so it must stay off the main thread. On failure the error is
            // only logged and the token remains.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            Log.e(TAG, "Could not delete the push token", e);
        }
        return null;
    }
}
