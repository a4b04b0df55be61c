package com.cyvaren.app.firebase;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.cyvaren.app.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push service: hands each push's data to ChatMessageService, which turns a chat push into a
 * notification, and tells the open chat screens (Constants.push_receiver) so their room lists
 * reload. The device token is sent to the server by the home screens, not from here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Every push's data goes through here, chat or not.
        new ChatMessageService(this).handelChatNotifcation(remoteMessage.getData());
        // setPackage limits the broadcast to this app's receivers. It is sent for every push.
        sendBroadcast(new Intent(Constants.push_receiver).setPackage(getPackageName()));
    }
}
