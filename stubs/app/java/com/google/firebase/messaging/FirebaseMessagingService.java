// Stand-in for the Firebase Cloud Messaging client (com.google.firebase.messaging), which Maven
// Central does not serve: the base class of the app's push service. The push service itself is
// not here; a run or test delivers a push by calling onMessageReceived on the app's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

/**
 * Firebase's onDeletedMessages, onMessageSent and onSendError are missing from this stub.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each push that reaches the app.
     */
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    /**
     * Called when the device's push token changes.
     */
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
