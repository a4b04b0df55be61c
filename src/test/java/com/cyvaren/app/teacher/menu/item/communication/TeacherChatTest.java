/*
 * Tests the teacher's chat screens against the stub server. Students and the push service are
 * played by direct API calls, and the screens' lists are read back. The class rooms are opened
 * from the home's chat tab, and a class is picked in an embedded class selection; its student
 * rooms must then reload on a push and on a pull, and filter locally. Other tests cover a student
 * chat that sends and receives live, the groups list with group creation and a group chat, the
 * medical rooms reached from the staff menu, and a blank message that is never sent.
 */
package com.cyvaren.app.teacher.menu.item.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.chat.ChatTestSupport;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupMessagesCommunicationTeacherFragmentNormal;
import com.cyvaren.app.teacher.menu.item.communication.tabs.MessagesCommunicationTeacherFragmentNormal;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CommunicationChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CreateGroupdialogfragmentNormal;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The staff member's chats: rooms of a class from the home's chat tab, the chat with a student,
 * the groups and the medical messages.
 */
public class TeacherChatTest extends ChatTestSupport {

    /**
     * Logs in as the seeded teacher and opens the chat screen from the home's chat tab.
     */
    private Activity openChat() {
        // The chat entry is the button on the home's third tab, so that tab is shown before the
        // button is clicked.
        Activity home = loginTeacher();
        ViewPager tabs = findPager(home.getWindow().getDecorView());
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.btn_goto);
        Activity chats = nextActivity();
        assertTrue(chats instanceof CommunicationTeacherActivity);
        return chats;
    }

    /**
     * Searches depth first for the ViewPager with exactly three pages, which marks the home's tab
     * pager among other pagers. Returns null if no view matches.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() == 3) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Picks a class in the class selection embedded in a screen part.
     */
    private static void pickClass(Fragment host, String label) {
        // The class selection is taken as the host's first child fragment. Any other first child
        // makes the cast fail.
        ClassDepartmentSelectionFragment selection = (ClassDepartmentSelectionFragment) host.getChildFragmentManager().getFragments().get(0);
        RecyclerView classes = selection.getView().findViewById(R.id.recyclerView);
        waitUntil("the classes", () -> classes.getAdapter().getItemCount() > 0);
        // Rows exist as children only after layout, and only laid-out rows are searched for the
        // label.
        layout(classes.getRootView());
        for (int i = 0; i < classes.getChildCount(); i++) {
            View row = classes.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no class " + label);
    }

    /**
     * Picks the test class and waits for its two student rooms in this exact order. Later tests
     * rely on positions 0 and 1.
     */
    private static RecyclerView studentRooms(Activity chats) {
        MessagesCommunicationTeacherFragmentNormal page = fragment(chats, MessagesCommunicationTeacherFragmentNormal.class);
        pickClass(page, "JSS 1 / A");
        RecyclerView rooms = page.getView().findViewById(R.id.recycler);
        waitUntil("the class's students", () -> rooms(rooms).equals(Arrays.asList("Ada Nkem Obi", "Tunde Bello")));
        return rooms;
    }

    @Test
    public void roomsOfAClassReloadOnPushAndPullAndFilterOnTheDevice() {
        Activity chats = openChat();
        RecyclerView rooms = studentRooms(chats);

        // The second student writes through the API, so only the push below can make the screen
        // aware of it.
        callAs("tunde", "Student@456", false, "POST", "send/messages/daily/102", "message", "Sir, I was absent today.", "attachment", "");
        deliverLatestPush("staff", 102);
        // The second student's room is row 1, and its last message must change without a pull.
        waitUntil("the reload on a push", () -> "Sir, I was absent today.".equals(((GetMessagesRoomResponse) rows(rooms).get(1)).lastMessage));

        callAs(STUDENT, STUDENT_PASSWORD, false, "POST", "send/messages/daily/102", "message", "Good evening sir.", "attachment", "");
        SwipeRefreshLayout pull = fragment(chats, MessagesCommunicationTeacherFragmentNormal.class).getView().findViewById(R.id.refreshLayout);
        // Robolectric has no swipe gesture, so the refresh state is set and the listener is called
        // directly.
        pull.setRefreshing(true);
        fragment(chats, MessagesCommunicationTeacherFragmentNormal.class).onRefresh();
        waitUntil("the reload on a pull", () -> "Good evening sir.".equals(((GetMessagesRoomResponse) rows(rooms).get(0)).lastMessage));
        // The indicator is cleared once the reload finishes.
        assertFalse(pull.isRefreshing());

        EditText search = fragment(chats, MessagesCommunicationTeacherFragmentNormal.class).getView().findViewById(R.id.search);
        // Filtering is case-insensitive and runs on the device, so the result is checked at once
        // without waiting.
        search.setText("TUN");
        assertEquals(Collections.singletonList("Tunde Bello"), rooms(rooms));
        tapRow(rooms, 0);
        Activity chat = nextActivity();
        assertTrue(chat instanceof CommunicationChatTeacherActivity);
        // Tapping row 0 of the filtered list opens the filtered student's room, not the room first
        // in the full list.
        assertEquals("Tunde Bello", ((GetMessagesRoomResponse) chat.getIntent().getSerializableExtra("room")).name);
    }

    @Test
    public void chatWithAStudentLoadsSendsAndShowsRepliesLive() {
        Activity chats = openChat();
        RecyclerView rooms = studentRooms(chats);
        tapRow(rooms, 0);
        Activity chat = nextActivity();
        // The seeded chat holds three messages.
        waitUntil("the messages", () -> messages(chat).size() == 3);
        assertEquals("Good morning Ada, please bring your geometry set tomorrow.", messages(chat).get(0));

        send(chat, "See you in class.");
        waitUntil("the sent message", () -> messages(chat).contains("See you in class."));
        assertEquals(1, storedMessages("See you in class.").size());
        letRealtimePoll();
        // A realtime poll after the send must not add the sent message a second time.
        assertEquals(1, Collections.frequency(messages(chat), "See you in class."));
        JsonObject studentSide = callAs(STUDENT, STUDENT_PASSWORD, false, "GET", "get/messages/daily/102");
        assertTrue(studentSide.toString().contains("See you in class."));

        // The student's reply must appear without any reload by the test.
        callAs(STUDENT, STUDENT_PASSWORD, false, "POST", "send/messages/daily/102", "message", "Yes sir.", "attachment", "");
        waitUntil("the student's reply", () -> messages(chat).contains("Yes sir."));
    }

    @Test
    public void groupsFilterAGroupIsCreatedAndItsChatSends() {
        Activity chats = openChat();
        // This tab opens the groups page.
        click(chats, R.id.assigment_tab);
        GroupMessagesCommunicationTeacherFragmentNormal page = fragment(chats, GroupMessagesCommunicationTeacherFragmentNormal.class);
        RecyclerView groups = page.getView().findViewById(R.id.recycler);
        waitUntil("the groups", () -> rooms(groups).equals(Collections.singletonList("JSS 1 A Mathematics")));
        EditText search = page.getView().findViewById(R.id.search);
        search.setText("chess");
        // A filter that matches no group empties the list, and clearing the filter restores the
        // list.
        assertEquals(Collections.emptyList(), rooms(groups));
        search.setText("");
        assertEquals(Collections.singletonList("JSS 1 A Mathematics"), rooms(groups));

        // Opens the group creation dialog.
        page.getView().findViewById(R.id.textView141).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CreateGroupdialogfragmentNormal dialog = fragment(chats, CreateGroupdialogfragmentNormal.class);
        ((EditText) dialog.getView().findViewById(R.id.group_name)).setText("Chess Club");
        pickClass(dialog, "JSS 1 / A");
        RecyclerView students = dialog.getView().findViewById(R.id.recycler);
        waitUntil("the students to pick", () -> students.getAdapter().getItemCount() == 2);
        // The dialog has its own window, so its views are laid out through that window's decor.
        layout(dialog.getDialog().getWindow().getDecorView());
        students.getLayoutManager().findViewByPosition(1).performClick();
        dialog.getView().findViewById(R.id.save_group).performClick();
        waitUntil("the group on the server", () -> server.withState(st -> st.find("chat_groups", "name", "Chess Club")) != null);
        List<JsonObject> created = server.withState(st -> st.filter("chat_groups", g -> g.get("name").getAsString().equals("Chess Club")));
        // The stored members hold only the student picked in the dialog.
        assertEquals("[2]", created.get(0).get("members").toString());
        waitUntil("the new group in the list", () -> rooms(groups).contains("Chess Club"));

        layout(chats.getWindow().getDecorView());
        // The new group can change row positions, so the row is found by its name after a fresh
        // layout.
        groups.getLayoutManager().findViewByPosition(rooms(groups).indexOf("JSS 1 A Mathematics")).performClick();
        Activity chat = nextActivity();
        assertTrue(chat instanceof GroupChatTeacherActivity);
        waitUntil("the group's messages", () -> messages(chat).contains("Welcome to the JSS 1 A maths group."));
        send(chat, "Bring your calculators.");
        waitUntil("the sent message", () -> messages(chat).contains("Bring your calculators."));
        assertEquals(1, storedMessages("Bring your calculators.").size());
    }

    @Test
    public void medicalRoomsFilterAndTheChatLoadsAndSends() {
        Activity home = loginTeacher();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.menu_medical);
        Activity medical = nextActivity();
        RecyclerView rooms = list(medical);
        waitUntil("the medical rooms", () -> rooms(rooms).size() == 3);
        type(medical, R.id.search, "ifeoma");
        assertEquals(Collections.singletonList("Ifeoma Nwosu"), rooms(rooms));
        // A second filter leaves the seeded student's room first.
        type(medical, R.id.search, "ada");
        layout(medical.getWindow().getDecorView());
        rooms.getLayoutManager().findViewByPosition(0).performClick();
        Activity chat = nextActivity();
        assertTrue(chat instanceof MedicalChatTeacherActivity);
        // The seeded medical chat holds two messages.
        waitUntil("the medical messages", () -> messages(chat).size() == 2);
        send(chat, "Her inhaler is in the clinic now.");
        waitUntil("the sent message", () -> messages(chat).contains("Her inhaler is in the clinic now."));
        assertEquals(1, storedMessages("Her inhaler is in the clinic now.").size());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        Activity chats = openChat();
        tapRow(studentRooms(chats), 0);
        Activity chat = nextActivity();
        waitUntil("the messages", () -> messages(chat).size() == 3);
        // Text that is only a space counts as empty, so the send button is disabled.
        type(chat, R.id.enter_text, " ");
        assertTrue(!chat.findViewById(R.id.send_text).isEnabled());
        letRealtimePoll();
        // Even after a poll, the chat still shows only the three seeded messages.
        assertEquals(3, messages(chat).size());
    }
}
