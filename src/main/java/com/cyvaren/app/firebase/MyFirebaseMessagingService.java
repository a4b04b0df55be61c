package com.cyvaren.app.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push service: hands each push's data to ChatMessageService, which turns a chat push into a
 * notification. The device token is sent to the server by the home screens, not from here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        new ChatMessageService(this).handelChatNotifcation(remoteMessage.getData());
    }
}
