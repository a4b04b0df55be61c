/*
 * Exercises the student's chat screens against the stub server after logging in as the seeded
 * student and opening an entry from the home screen's menu. The other side of each chat acts
 * through callAs, or through records written straight into the server's state. The tests check
 * what the lists show, what the server stored and what is left in the realtime "messages" node.
 * openDailyChat expects the three seeded messages, and several tests use that count as their
 * baseline.
 */
package com.cyvaren.app.parent.menu.items.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.chat.ChatTestSupport;
import com.cyvaren.app.parent.menu.items.communication.tab.MessagesCommunicationFragment;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.stub.State;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;

import java.util.Collections;

/**
 * The student's chats, from the menu of the student home: the daily chat with a staff member,
 * the group chat and the medical messages.
 */
public class StudentChatTest extends ChatTestSupport {

    /**
     * Logs in as the seeded student and opens a menu entry of the home screen.
     */
    private Activity openFromMenu(String entry) {
        Activity home = loginStudent();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        // The menu list belongs to the navigation_gifts tab; idling the main looper lets the tab
        // switch happen before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
        // Measures and lays out the whole window at 480x800 so the menu's rows exist as child
        // views; only rows that fit on that screen are scanned, and a lower entry ends in "no menu
        // entry".
        layout(home.getWindow().getDecorView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // The entry must match the shown name exactly, including its case.
            if (entry.equals(((TextView) item.findViewById(R.id.menu_item_name)).getText().toString())) {
                item.performClick();
                return nextActivity();
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * The daily chat with the seeded class teacher, opened from the menu's chat screen.
     */
    private Activity openDailyChat() {
        Activity chats = openFromMenu("Daily Chat");
        RecyclerView staff = fragment(chats, MessagesCommunicationFragment.class).getView().findViewById(R.id.recycler);
        // The staff list loads from the server, so the test waits for the name before it takes
        // that name's index as the row to tap.
        waitUntil("the staff to chat with", () -> rooms(staff).contains("Samuel Okafor"));
        tapRow(staff, rooms(staff).indexOf("Samuel Okafor"));
        Activity chat = nextActivity();
        assertTrue(chat instanceof CommunicationChatActivity);
        waitUntil("the messages", () -> messages(chat).size() == 3);
        return chat;
    }

    /**
     * Checks the seeded order top to bottom, then the student's own send, then a staff reply
     * arriving while the chat is open.
     */
    @Test
    public void dailyChatLoadsSendsAndShowsStaffRepliesLive() {
        Activity chat = openDailyChat();
        assertEquals("Good morning Ada, please bring your geometry set tomorrow.", messages(chat).get(0));
        assertEquals("Thank you.", messages(chat).get(2));

        send(chat, "I have my geometry set.");
        waitUntil("the sent message", () -> messages(chat).contains("I have my geometry set."));
        assertEquals(1, storedMessages("I have my geometry set.").size());
        assertEquals("", ((EditText) chat.findViewById(R.id.enter_text)).getText().toString());
        // The sent message has already appeared; letting the listeners poll gives its realtime
        // entry time to come back, and the frequency check then proves it was not added a second
        // time.
        letRealtimePoll();
        assertEquals(1, Collections.frequency(messages(chat), "I have my geometry set."));

        callAs(TEACHER, TEACHER_PASSWORD, true, "POST", "staff/send/message", "message", "Well done.", "receiver", "1", "attachment", "");
        waitUntil("the staff member's message", () -> messages(chat).contains("Well done."));
        // The count falling to 0 shows that the screen deletes the realtime entry of each message
        // it takes in.
        waitUntil("the realtime entry to be removed", () -> realtimeEntries("Well done.") == 0);
    }

    @Test
    public void aStaffMembersMessageShowsAsTheirsNotAsTheStudents() {
        // The message is stored before any screen opens, so it arrives with the first load and
        // must be the room's only message.
        callAs(PRINCIPAL, PRINCIPAL_PASSWORD, true, "POST", "staff/send/message", "message", "Ada, please see me after assembly.", "receiver", "1", "attachment", "");
        Activity chats = openFromMenu("Daily Chat");
        RecyclerView staff = fragment(chats, MessagesCommunicationFragment.class).getView().findViewById(R.id.recycler);
        waitUntil("the staff to chat with", () -> rooms(staff).contains("Grace Adeyemi"));
        tapRow(staff, rooms(staff).indexOf("Grace Adeyemi"));
        Activity chat = nextActivity();
        waitUntil("the principal's message", () -> messages(chat).equals(Collections.singletonList("Ada, please see me after assembly.")));
        // View type 0 is the logged-in user's own bubble, 1 anyone else's.
        assertEquals(1, list(chat).getAdapter().getItemViewType(0));
    }

    @Test
    public void aMessageAlreadyLoadedIsNotShownTwiceAndItsRealtimeEntryIsRemoved() {
        Activity chat = openDailyChat();
        // A realtime entry with the text of the third message, which the chat has already loaded.
        server.pushRealtime("messages", State.object("message_id", 3, "school_id", 1, "sender_id", 102, "receiver_id", 1,
                "type", "daily", "message", "Thank you.", "sent_at", "2026-11-02 08:20:00"));
        waitUntil("the realtime entry to be removed", () -> realtimeEntries("Thank you.") == 0);
        letRealtimePoll();
        // After the entry is gone and further polls have run, the list still holds only the three
        // loaded messages.
        assertEquals(3, messages(chat).size());
    }

    @Test
    public void anEmptyMessageCannotBeSent() {
        Activity chat = openDailyChat();
        // Counts the stored messages first, so any message stored by the send attempt would show
        // up as a difference.
        int stored = server.withState(st -> st.records("chat_messages").size());
        // Input made only of spaces must leave the send button disabled.
        type(chat, R.id.enter_text, "   ");
        View sendButton = chat.findViewById(R.id.send_text);
        assertFalse(sendButton.isEnabled());
        long t = SystemClock.uptimeMillis();
        // Sends a tap as down and up touch events, which pass through the view's enabled state the
        // way a finger's tap would.
        sendButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sendButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        letRealtimePoll();
        assertEquals(stored, (int) server.withState(st -> st.records("chat_messages").size()));
        assertEquals(3, messages(chat).size());
    }

    @Test
    public void groupChatLoadsSendsAndReloadsOnPull() {
        Activity chats = openFromMenu("Daily Chat");
        click(chats, R.id.assigment_tab);
        // Both tabs use MessagesCommunicationFragment, so the "group" argument picks the group
        // tab's fragment.
        RecyclerView groups = fragment(chats, MessagesCommunicationFragment.class, f -> f.getArguments().getBoolean("group"))
                .getView().findViewById(R.id.recycler);
        waitUntil("the groups", () -> rooms(groups).contains("JSS 1 A Mathematics"));
        tapRow(groups, 0);
        Activity chat = nextActivity();
        assertTrue(chat instanceof GroupChatActivity);
        waitUntil("the group's messages", () -> messages(chat).equals(Collections.singletonList("Welcome to the JSS 1 A maths group.")));

        send(chat, "Thank you sir.");
        waitUntil("the sent message", () -> messages(chat).contains("Thank you sir."));
        assertEquals(1, storedMessages("Thank you sir.").size());

        // The group message is written straight into the server's stored messages instead of
        // through a send call, and the test then reloads the chat with a pull.
        server.withState(st -> st.add("chat_messages", withReaders(State.object("type", "group", "sender_kind", "staff", "sender_id", 102,
                "group_id", 1, "message", "Homework is on page 12.", "sent_at", st.now()))));
        // Calls the refresh handler with direction TOP, just as a pull from the top of the list
        // would.
        fragment(chat, GroupChatFragment.class).onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the message loaded by the pull", () -> messages(chat).contains("Homework is on page 12."));
    }

    @Test
    public void medicalRoomsLoadOnPullAndTheChatSends() {
        Activity medical = openFromMenu("Medical");
        RecyclerView rooms = list(medical);
        waitUntil("the medical rooms", () -> rooms(rooms).contains("Samuel Okafor"));

        callAs(TEACHER, TEACHER_PASSWORD, true, "POST", "send/messages/medical/1", "message", "Please see the nurse at break.", "attachment", "");
        fragment(medical, MessagesMedicalFragment.class).onRefresh();
        // Only row 0 is read, so the room with the new message is expected to come first after the
        // refresh.
        waitUntil("the new last message", () -> "Please see the nurse at break.".equals(((GetMessagesRoomResponse) rows(rooms).get(0)).lastMessage));

        tapRow(rooms, 0);
        Activity chat = nextActivity();
        assertTrue(chat instanceof MedicalChatActivity);
        // Three messages are expected, with the teacher's medical message added through callAs as
        // the last one.
        waitUntil("the medical messages", () -> messages(chat).size() == 3);
        assertEquals("Please see the nurse at break.", messages(chat).get(2));

        send(chat, "She is feeling better.");
        waitUntil("the sent message", () -> messages(chat).contains("She is feeling better."));
        assertEquals(1, storedMessages("She is feeling better.").size());
    }

    /**
     * Gives a record built by hand an empty read_by array, so that no one has read the message
     * yet.
     */
    private static com.google.gson.JsonObject withReaders(com.google.gson.JsonObject message) {
        message.add("read_by", new JsonArray());
        return message;
    }
}
