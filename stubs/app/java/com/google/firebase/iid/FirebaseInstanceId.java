// Stand-in for the Firebase instance-id client (com.google.firebase.iid), which Maven Central does
// not serve and which asks the push service for a token. Here the token is made on the device (a
// random UUID), kept in the app's SharedPreferences, and handed out until deleteInstanceId() drops
// it; the next getInstanceId() then makes a new one. The Task is the real play-services-tasks one.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaren.app.CyvaRenApp;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike Firebase, this stub has no getId or getToken.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "instance-id");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Completes off the main thread; listeners are told on the main thread.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(WORKER, () -> {
            String token = currentToken();
            return () -> token;
        });
    }

    /**
     * Drops the stored token. Blocking, like the real call: not for the main thread.
     */
    public void deleteInstanceId() throws IOException {
        synchronized (this) {
            if (!prefs().edit().remove(KEY_TOKEN).commit()) {
                throw new IOException("The instance id could not be deleted");
            }
        }
    }

    private synchronized String currentToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // Firebase tells FirebaseMessagingService.onNewToken of a new token; nothing does in
            // this stub.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static SharedPreferences prefs() {
        return CyvaRenApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
