/*
 * Drives the app's push service with chat push data, the way the device's push service would
 * deliver it. The first test has a staff member send a message through the stub server and
 * delivers the push the server queued for student 1. It then checks the unread count, the
 * notification and the chat screen that the notification opens. The second test delivers two
 * pushes, each of which is missing something the app needs. It then checks that neither push
 * changed a counter or posted a notification.
 */
package com.cyvaren.app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.chat.ChatTestSupport;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat push delivered to the app's push service, as the push service of the device would.
 */
public class ChatPushTest extends ChatTestSupport {

    /**
     * Looked up again on each call, so the conditions given to waitUntil read the notifications as
     * they are at that moment.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aDailyChatPushCountsPostsANotificationAndOpensTheRoom() {
        loginStudent();
        // The send goes through the stub server as the teacher, which queues a push for student 1;
        // deliverLatestPush then hands the last of those pushes to the service.
        callAs(TEACHER, TEACHER_PASSWORD, true, "POST", "staff/send/message", "message", "The test starts at 9.", "receiver", "1", "attachment", "");
        deliverLatestPush("student", 1);
        assertEquals(1, new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getUnreadChatCount());
        waitUntil("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("The test starts at 9.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Starts the intent saved in the notification's pending intent as it is, so the screen
        // opened is the one the notification itself would open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        start(open);
        Activity chat = nextActivity();
        assertTrue(chat instanceof CommunicationChatActivity);
        // The room is read back from the "room" extra of the intent, so the notification must
        // carry the full room and not just a message.
        assertEquals(102, (int) ((GetMessagesRoomResponse) chat.getIntent().getSerializableExtra("room")).id);
        waitUntil("the room's messages", () -> messages(chat).contains("The test starts at 9."));
    }

    /**
     * One map is reused: the first push has a sender but the unknown type "poll"; the second has
     * type "daily" but no sender_id, so each push is missing one condition.
     */
    @Test
    public void aPushOfAnUnknownTypeOrWithoutSenderIsIgnored() {
        loginStudent();
        Map<String, String> data = new HashMap<>();
        data.put("sender_id", "102");
        data.put("type", "poll");
        data.put("message", "Vote now");
        deliverPush(data);
        data.remove("sender_id");
        data.put("type", "daily");
        deliverPush(data);
        // About 1.6 seconds of main-looper idling, so that a late effect of either push would have
        // shown before the counts and notifications are checked.
        letRealtimePoll();
        SharedPreferenceManager spm = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        assertEquals(0, spm.getUnreadChatCount());
        assertEquals(0, spm.getMedicalMessageCount());
        assertEquals(0, notifications().size());
    }
}
