/*
 * Robolectric tests of the staff home. Each test adds data to the stub server's state or sets its
 * options, logs in as the teacher, then works the home through its pager tabs, bottom navigation,
 * menu tiles, push intents and notification list. The checks are on visible texts, the next
 * started intent, shown dialogs and stored preferences. The static helpers fragment, layout and
 * texts have package access and are also used by AttendanceLogTest. fragment searches the fragment
 * managers depth first, and layout gives views a fixed 480 by 800 size so lists create their rows.
 */
package com.cyvaren.app.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TestSupport;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.note.NoteActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.calendar.CalendarTeacherFragment;
import com.cyvaren.app.teacher.menu.MainTeacherFragment;
import com.cyvaren.app.teacher.menu.item.communication.CommunicationTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CommunicationChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.staff.StaffProfileActivity;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;
import com.cyvaren.stub.State;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

/**
 * The staff home: its header and tabs, the push forwarding of its two activities, the bottom
 * navigation with the menu and calendar, and the profile button.
 */
public class StaffHomeTest extends TestSupport {

    /**
     * Logging in as the teacher lands on the Normal variant of the home.
     */
    @Test
    public void homeShowsTheSchoolHeaderNotificationsAndTabs() {
        Activity home = loginTeacher();
        assertTrue(home instanceof TeacherNotificationActivityNormal);
        View root = home.getWindow().getDecorView();
        waitUntil("the header and the staff notifications", () -> visibleTexts(root).containsAll(Arrays.asList(
                "Hillcrest Academy", "12 Ridge Road, Northvale", "2026/2027 First Term", "Staff briefing")));
        // A notice that appears only for students must not reach the staff list.
        assertFalse("a students' notice is not shown to staff", visibleTexts(root).contains("PTA meeting"));

        // onRefresh is called directly to pull the new notice, in place of a swipe gesture.
        addNotification("Fire drill", null);
        ((NotifTeacherFragment) fragment(home, NotifTeacherFragment.class)).onRefresh();
        waitUntil("the pulled notice", () -> visibleTexts(root).contains("Fire drill"));

        // Tab 1 shows the attendance history button; on tab 2, btn_goto starts the communication
        // screen.
        ViewPager tabs = home.findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTexts(root).contains("Check Class Attendance History"));
        tabs.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.btn_goto);
        assertEquals(CommunicationTeacherActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void anImageAttachmentOpensInTheViewerAndAFileIsDownloaded() throws Exception {
        // One notice has an image attachment and the other a PDF. Positions 0 and 1 tapped below
        // are taken to be these two, in that order.
        addNotification("Sports photo", "/files/event.png");
        addNotification("Staff handbook", "/files/handbook.pdf");
        Activity home = loginTeacher();
        NotifTeacherFragment notifications = (NotifTeacherFragment) fragment(home, NotifTeacherFragment.class);
        RecyclerView list = notifications.getView().findViewById(R.id.recycler);
        waitUntil("the notices with attachments", () -> list.getAdapter().getItemCount() >= 4);

        tapAttachment(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewImageFragment viewer = (ViewImageFragment) notifications.getChildFragmentManager().findFragmentByTag("ViewImage");
        assertNotNull("the image opens in the viewer", viewer);
        // The viewer gets the attachment path joined to the server's origin.
        assertEquals(server.origin() + "/files/event.png", viewer.getArguments().getString("image_url"));

        tapAttachment(list, 1);
        // The saved name is the URL's last segment plus the extension: "handbook.pdf" + ".pdf".
        File file = new File(Environment.getExternalStorageDirectory(), "Demo Academy/Attachments/handbook.pdf.pdf");
        // The download counts as finished when the toast appears, since no app is installed to
        // open the file. The saved bytes must then equal the server's file.
        waitUntil("the download", () -> "No Application found to open this file.".equals(latestToast()));
        assertArrayEquals(Files.readAllBytes(server.dir().resolve("files/handbook.pdf")), Files.readAllBytes(file.toPath()));
    }

    /**
     * Each push type opens its screen from both staff home activities, passing the room on and
     * clearing the matching unread count; an unknown or missing type stays on the home.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aPushTypeForwardsToItsScreen() {
        // Keys are push types and values are the expected screens; null means no screen may start.
        // The LinkedHashMap keeps the order and allows the null key.
        loginTeacher();
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("daily", CommunicationChatTeacherActivity.class);
        routes.put("group", GroupChatTeacherActivity.class);
        routes.put("medical", MedicalChatTeacherActivity.class);
        routes.put("event", EventActivity.class);
        routes.put("School Event", EventActivity.class);
        routes.put("report", StudentReportActivity.class);
        routes.put("student_attendance", NoteActivity.class);
        routes.put("transfer_letter", TransferLetterActivity.class);
        routes.put("unknown", null);
        routes.put(null, null);
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        for (Class<?> home : Arrays.asList(TeacherNotificationActivity.class, TeacherNotificationActivityNormal.class)) {
            for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
                // Both counts are reset before every push, so each check sees the effect of that
                // single push only.
                preferences.setUnreadChatCount(3);
                preferences.setMedicalMessageCount(2);
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                    // Screens started before this push (the login's permission request) do not count.
                }
                // The room is an empty GetMessagesRoomResponse; the test only checks whether it is
                // passed on.
                Intent push = new Intent(RuntimeEnvironment.getApplication(), home).putExtra("push_type", route.getKey()).putExtra("room", room);
                // The forwarding happens in onCreate; a saved state leaves the home's first
                // fragment (and its requests) out.
                Robolectric.buildActivity((Class<? extends Activity>) home, push).create(new Bundle()).destroy();
                Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                String what = home.getSimpleName() + " " + route.getKey();
                if (route.getValue() == null) {
                    assertNull(what, forwarded);
                    continue;
                }
                assertEquals(what, route.getValue().getName(), forwarded.getComponent().getClassName());
                // Worked case: "daily" or "group" sets the chat count from 3 to 0, "medical" sets
                // the medical count from 2 to 0, and only these three forward the room. "report"
                // leaves 3 and 2 unchanged and sends no room.
                boolean chat = route.getKey().equals("daily") || route.getKey().equals("group");
                boolean medical = route.getKey().equals("medical");
                assertEquals(what, chat ? 0 : 3, preferences.getUnreadChatCount());
                assertEquals(what, medical ? 0 : 2, preferences.getMedicalMessageCount());
                assertEquals(what, chat || medical, forwarded.hasExtra("room"));
            }
        }
        // Waits until the app's HTTP client has no running calls, so no request started by the
        // opened screens is still running when the test ends.
        OkHttpClient http = CyvaRenApp.getInstance().getHttpClient();
        waitUntil("the screens' requests", () -> http.dispatcher().runningCallsCount() == 0);
    }

    /**
     * The world time of the server's replies differs from the device clock by more than the
     * allowed gap: the staff home shows the blocking clock dialog with the gap.
     */
    @Test
    public void aDeviceClockOffWorldTimeIsReportedOnTheStaffHome() {
        // An offset of -(3*60+30)*60*1000 = -12,600,000 ms puts the server 3 h 30 min behind, and
        // the message reports the whole hours as "3 hour,".
        server.setClockOffset(-(3 * 60 + 30) * 60 * 1000L);
        assertTrue(loginTeacher() instanceof TeacherNotificationActivityNormal);
        // Picks, among the shown dialogs, the AlertDialog titled "Device Clock Mismatch", and
        // fails if there is none.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Device Clock Mismatch".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().orElseThrow(AssertionError::new);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your device clock is off world clock by 3 hour,"));
    }

    @Test
    public void bottomNavigationSwitchesBetweenHomeMenuAndCalendar() {
        // The event is dated on the server's today, so it falls in the month the calendar shows
        // first.
        String today = server.withState(State::today);
        server.withState(st -> st.add("calendar_events", State.object("id", st.nextId("calendar_events"),
                "title", "Inter-house sports", "start_date", today, "end_date", today)));
        Activity home = loginTeacher();
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        View root = home.getWindow().getDecorView();

        // navigation_gifts shows the menu fragment, navigation_cart the calendar and
        // navigation_shop the notifications fragment again, as the assertions below check.
        navigation.setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof MainTeacherFragment);
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("Attendance", "Reports", "Transfer Letters")));

        navigation.setSelectedItemId(R.id.navigation_cart);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof CalendarTeacherFragment);
        // texts lays the window out first, which the calendar needs before its event text can be
        // read.
        waitUntil("this month's event", () -> texts((ViewGroup) root).contains("Inter-house sports"));

        navigation.setSelectedItemId(R.id.navigation_shop);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof TeacherNotificationFragmentNormal);
    }

    @Test
    public void eachMenuTileOpensItsScreen() throws Exception {
        Activity home = loginTeacher();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair is an R.id field name and the expected activity class, relative to the
        // com.cyvaren.app.teacher.menu.item package.
        String[][] tiles = {
                {"menu_analytics", "analytics.AnalyticsActivity"},
                {"menu_assignment", "assignment.AssignmentTeacherActivity"},
                {"menu_attendance", "attendance.AttendanceStuffActivity"},
                {"menu_bus", "bus.BusTeacherActivity"},
                {"menu_chat", "communication.CommunicationTeacherActivity"},
                {"menu_app_info", "cyvaren.CyvaRenTeacherActivity"},
                {"menu_photo_gallery", "gallery.image.PhotoGalleryTeacherActivity"},
                {"menu_video_gallery", "gallery.video.VideoGalleryTeacherActivity"},
                {"menu_school_info", "info.InfoSchoolTeacherActivity"},
                {"menu_medical", "medical.MedicalTeacherActivity"},
                {"menu_absent_note", "note.AbsentNoteActivity"},
                {"menu_report", "report.StudentReportTeacherActivity"},
                {"menu_staff_profile", "staff.StaffProfileActivity"},
                {"menu_timetable", "timetable.TimetableTeacherActivity"},
                {"menu_transfer", "transfer.TransferLetterActivity"}};
        for (String[] tile : tiles) {
            // The id is read by reflection from the static R.id field, so getInt takes a null
            // receiver.
            click(home, R.id.class.getField(tile[0]).getInt(null));
            assertEquals(tile[0], "com.cyvaren.app.teacher.menu.item." + tile[1], nextStartedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void theProfileButtonOpensTheStaffProfile() {
        loginTeacher();
        // This test starts TeacherNotificationActivity directly, not the Normal home that the
        // login opens; its tab 1 is titled "Profile".
        Activity home = start(new Intent(RuntimeEnvironment.getApplication(), TeacherNotificationActivity.class));
        ViewPager tabs = home.findViewById(R.id.view_pager);
        assertEquals("Profile", tabs.getAdapter().getPageTitle(1));
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.btn_goto);
        Activity profile = nextActivity();
        assertTrue(profile instanceof StaffProfileActivity);
        // The staff name comes from the server, so the test waits for it to appear.
        waitUntil("the profile from the server", () -> visibleTexts(profile.getWindow().getDecorView()).contains("Samuel Okafor"));
    }

    // ---------------------------------------------------------------- helpers

    private void addNotification(String title, String attachment) {
        // Adds a notice for the staff audience with a string id; the body is the title followed by
        // a period, the attachment may be null, and it is sent at the state's current time.
        server.withState(st -> st.add("notifications", State.object("id", String.valueOf(st.nextId("notifications")),
                "sender_id", 101, "audience", "staff", "title", title, "body", title + ".", "attachment", attachment,
                "sent_at", st.now())));
    }

    private static void tapAttachment(RecyclerView list, int position) {
        // Without a layout the list has no view holders, and findViewHolderForAdapterPosition
        // would return null.
        layout(list.getRootView());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notificationAttachment).performClick();
    }

    /**
     * The fragment in the staff home's container.
     */
    private static Fragment shown(Activity home) {
        // The fragment currently held in R.id.fragment_container, which the bottom navigation
        // replaces.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the first fragment of that type, or null if none is found.
     */
    static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
        return fragment(((FragmentActivity) activity).getSupportFragmentManager(), type::isInstance);
    }

    /**
     * Checks each fragment before searching its child fragments, and returns null when nothing
     * matches.
     */
    static Fragment fragment(FragmentManager manager, Predicate<Fragment> test) {
        for (Fragment f : manager.getFragments()) {
            if (test.test(f)) return f;
            Fragment inner = fragment(f.getChildFragmentManager(), test);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Lays a window's views out on a phone-sized screen, as a frame would.
     */
    static void layout(View root) {
        // Both sizes are EXACTLY, so the root is 480 by 800 whatever its content needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Lays out the whole window before reading, so the group's list rows exist.
     */
    static List<String> texts(ViewGroup group) {
        layout(group.getRootView());
        return visibleTexts(group);
    }
}
