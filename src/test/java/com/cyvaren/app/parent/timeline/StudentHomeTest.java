/*
 * Starts from a student login and drives the home screen's timeline tabs, bottom navigation,
 * first-run tour and push handling on Robolectric against the stub server. child finds a tab
 * fragment among the children of the fragment in fragment_container; list and rows read a tab's
 * RecyclerView and the texts of the rows laid out on screen; pullToRefresh calls the
 * SwipeRefreshLayout's private listener directly. Tests change server state through withState
 * before logging in or refreshing, then poll with waitUntil and settle. nextScreen drains the
 * queue of started activities, and the tour helpers read TapTargetView internals by reflection to
 * step through the tour.
 */
package com.cyvaren.app.parent.timeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TestSupport;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.download_manager.DownloadFileFromURL;
import com.cyvaren.app.parent.calendar.CalendarFragment;
import com.cyvaren.app.parent.menu.MenuFragment;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.timeline.tab.AssignmentFragment;
import com.cyvaren.app.parent.timeline.tab.AttendancetabFragment;
import com.cyvaren.app.parent.timeline.tab.NotificationFragment;
import com.cyvaren.stub.State;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The student home from the launcher against the stub server: timeline tabs, paging,
 * attachments, the bottom navigation with menu and calendar, the first-run tour and pushes.
 */
public class StudentHomeTest extends TestSupport {

    private static void settle() {
        // Advances the main looper's clock by 200 ms, so tasks posted with a delay in that span
        // run too, not only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static <T extends Fragment> T child(Activity home, Class<T> type) {
        // Only the children of the fragment now in the container are searched, so this finds
        // timeline tabs only while the timeline is shown; no match fails the test.
        Fragment main = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler);
    }

    /**
     * The titles (textView3) or the statuses (textView6), as textId says, of the rows shown.
     */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static void pullToRefresh(Fragment fragment) throws Exception {
        // mListener is SwipeRefreshLayout's private listener; calling onRefresh directly reloads
        // without simulating the drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.refreshLayout))).onRefresh();
    }

    private void addNotification(String title, String attachment) {
        // Sent to all with a sender id of 101 and stamped with the server state's own clock; a
        // null attachment gives a notification with nothing attached.
        server.withState(st -> st.add("notifications", State.object("audience", "all", "sender_id", 101, "title", title,
                "body", title + ".", "attachment", attachment, "sent_at", st.now())));
    }

    @Test
    public void timelineShowsHeaderTabsAndTheServersListsAndPullingReloads() throws Exception {
        // This late class mark is expected as the first row of the class attendance list below.
        server.withState(st -> st.add("attendance_history", State.object("type", "class", "student_id", 1, "status", "late",
                "date", "2099-01-02", "time", "09:30", "attendance_type", "AM")));
        Activity home = loginStudent();
        waitUntil("the school header", () -> "Hillcrest Academy".equals(((TextView) home.findViewById(R.id.textView8)).getText().toString()));
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // The three tab titles joined with spaces and compared in one assertion, so their order is
        // checked too.
        assertEquals("Notification Assignment Attendance", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        RecyclerView notifications = list(child(home, NotificationFragment.class));
        waitUntil("the notifications", () -> rows(notifications, R.id.textView3).contains("PTA meeting"));
        RecyclerView assignments = list(child(home, AssignmentFragment.class));
        waitUntil("the assignments", () -> rows(assignments, R.id.textView6).contains("Write a short essay on your favourite book."));

        addNotification("Sports day", null);
        // The notification added after login appears only once the tab reloads.
        pullToRefresh(child(home, NotificationFragment.class));
        waitUntil("the reloaded notifications", () -> rows(notifications, R.id.textView3).contains("Sports day"));

        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        Fragment attendance = child(home, AttendancetabFragment.class);
        // Page 2 of the pager is the attendance tab; its row count must match the class marks the
        // server holds for student 1.
        waitUntil("the class attendance", () -> rows(list(attendance), R.id.textView6).indexOf("Late") == 0);
        assertEquals("Ada Nkem Obi", rows(list(attendance), R.id.textView3).get(0));
        assertEquals(marks("class"), list(attendance).getAdapter().getItemCount());
        // The gate button switches the same list to gate marks, checked the same way.
        attendance.getView().findViewById(R.id.gate_attendance_btn).performClick();
        waitUntil("the gate attendance", () -> rows(list(attendance), R.id.textView6).indexOf("Clock-out") == 0);
        assertEquals(marks("gate"), list(attendance).getAdapter().getItemCount());

        // The timeline is the home's first screen: one Back leaves the home.
        home.onBackPressed();
        settle();
        assertTrue(home.isFinishing());
    }

    private int marks(String type) {
        // Counts the server's attendance marks of the given type for student 1, to match the
        // list's row count.
        return server.withState(st -> st.filter("attendance_history", a -> State.same(a, "type", type) && State.same(a, "student_id", 1)).size());
    }

    /**
     * The class of the next screen the app started (the system's permission request left out).
     */
    private static String nextScreen() {
        Intent started;
        // Pops started intents in order, skipping any with no component, such as a permission
        // request; each call uses them up, and it returns null when none are left.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                return started.getComponent().getClassName();
            }
        }
        return null;
    }

    private static List<String> listOf(String... items) {
        return java.util.Arrays.asList(items);
    }

    @Test
    public void scrollingLoadsTheNextPageAndPullingDownStartsPagingOver() throws Exception {
        server.withState(st -> {
            // Thirteen extra assignments for class 1, each on its own day, so the list has more
            // than one page.
            for (int i = 1; i <= 13; i++) {
                st.add("assignments", State.object("teacher_id", 102, "class_id", 1, "section_id", 1, "subject_id", 1,
                        "assignment", "Task " + i, "created_at", String.format(Locale.US, "2026-10-%02d 09:00:00", i)));
            }
            return null;
        });
        Activity home = loginStudent();
        AssignmentFragment tab = child(home, AssignmentFragment.class);
        RecyclerView assignments = list(tab);
        // The first page holds 10; scrolling to row 9, the last loaded row, triggers the next
        // page.
        waitUntil("the first page", () -> assignments.getAdapter().getItemCount() == 10);
        settle();

        assignments.scrollToPosition(9);
        // The second page adds only 5, reaching 15, so every matching assignment is now loaded.
        waitUntil("the second page", () -> assignments.getAdapter().getItemCount() == 15);
        assignments.scrollToPosition(14);
        settle();

        addNotificationlessAssignment();
        pullToRefresh(tab);
        // Dropping back to 10 shows that pulling down replaced the list with page one instead of
        // appending to it.
        waitUntil("page one again", () -> assignments.getAdapter().getItemCount() == 10);
        assignments.scrollToPosition(0);
        settle();
        assignments.scrollToPosition(9);
        // One more assignment gives 16 once page two loads again.
        waitUntil("page two again", () -> assignments.getAdapter().getItemCount() == 16);
        List<String> texts = new ArrayList<>();
        // Rows are gathered one scroll step at a time because only laid-out rows can be read; rows
        // seen twice collapse in the set, so 16 distinct texts mean nothing was repeated or
        // skipped.
        for (int i = 0; i < 16; i++) {
            assignments.scrollToPosition(i);
            settle();
            texts.addAll(rows(assignments, R.id.textView6));
        }
        assertEquals(16, new HashSet<>(texts).size());
    }

    private void addNotificationlessAssignment() {
        server.withState(st -> st.add("assignments", State.object("teacher_id", 102, "class_id", 1, "section_id", 1,
                "subject_id", 1, "assignment", "Task new", "created_at", st.now())));
    }

    @Test
    public void attachmentsOpenAsImagesOrDownloadTheServersBytes() throws Exception {
        addNotification("Sports day photo", "/files/event.png");
        Activity home = loginStudent();
        NotificationFragment tab = child(home, NotificationFragment.class);
        RecyclerView notifications = list(tab);
        waitUntil("the notifications", () -> rows(notifications, R.id.textView3).contains("Sports day photo"));

        // An image attachment opens the ViewImage fragment in the tab's own child fragment
        // manager, with the attachment's path turned into the server's file URL.
        attachmentOf(notifications, "Sports day photo").performClick();
        settle();
        ViewImageFragment viewer = (ViewImageFragment) tab.getChildFragmentManager().findFragmentByTag("ViewImage");
        assertNotNull(viewer);
        assertEquals(server.fileUrl("/files/event.png"), viewer.getArguments().getString("image_url"));

        // A PDF attachment downloads instead; the file is compared byte for byte with the server's
        // copy once the toast marks the end.
        attachmentOf(notifications, "PTA meeting").performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Example School/Attachments/pta_meeting.pdf");
        waitUntil("the download", () -> "No Application found to open this file.".equals(latestToast()));
        assertArrayEquals(Files.readAllBytes(server.dir().resolve("files/pta_meeting.pdf")), Files.readAllBytes(pdf.toPath()));

        // DownloadFileFromURL is started directly with the link it reads from pdf_link and
        // finishes when done.
        Activity receipt = Robolectric.buildActivity(DownloadFileFromURL.class, new Intent()
                .putExtra("pdf_link", server.fileUrl("/files/handbook.pdf"))).setup().get();
        waitUntil("the receipt download", receipt::isFinishing);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GSS Gwako").listFiles();
        // Exactly one file, so the folder held only this download.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(server.dir().resolve("files/handbook.pdf")), Files.readAllBytes(saved[0].toPath()));
        assertEquals("Download Completed", latestToast());

        // A link the server has no file for finishes the activity with the failure toast instead.
        Activity missing = Robolectric.buildActivity(DownloadFileFromURL.class, new Intent()
                .putExtra("pdf_link", server.fileUrl("/files/missing.pdf"))).setup().get();
        waitUntil("the failed download", missing::isFinishing);
        assertEquals("Download Failed", latestToast());
    }

    private static View attachmentOf(RecyclerView list, String title) {
        // Searches only rows on screen and fails if the title is not among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textView3)).getText().toString())) {
                return row.findViewById(R.id.notificationAttachment);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void bottomNavigationOpensTheMenuAndTheCalendarWithTheMonthsEvents() {
        Calendar now = Calendar.getInstance();
        // %tY-%tm- yields the year and the two-digit month, so the event spans days 10 and 11 of
        // the current month.
        String month = String.format(Locale.US, "%tY-%tm-", now, now);
        server.withState(st -> st.add("calendar_events", State.object("title", "Inter-house sports",
                "start_date", month + "10", "end_date", month + "11")));
        Activity home = loginStudent();
        BottomNavigationView navigation = home.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_gifts);
        settle();
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MenuFragment);
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
        List<String> opened = new ArrayList<>();
        // Each position is scrolled into view first so its view holder exists to be clicked; the
        // started screen's class is recorded with the common package prefix removed.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            settle();
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened.add(nextScreen().replace("com.cyvaren.app.parent.menu.items.", ""));
        }
        // The fourteen menu entries must start these screens in this order.
        assertEquals(listOf("communication.CommunicationActivity", "medical.MedicalActivity",
                "document.DocumentActivity", "event.EventActivity", "galleries.photo.PhotoGalleryActivity",
                "galleries.video.VideoGalleryActivity", "info.InfoSchoolActivity", "fee.FeeActivity",
                "student.profile.StudentProfileActivity", "suggestion.SuggestionActivity", "timetable.TimetableActivity",
                "note.NoteActivity", "report.StudentReportActivity", "cyvaren.CyvaRenActivity"), opened);

        navigation.setSelectedItemId(R.id.navigation_cart);
        settle();
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarFragment);
        RecyclerView events = list(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        waitUntil("the month's events", () -> {
            settle();
            return rows(events, R.id.event_title).contains("Inter-house sports");
        });

        GridView grid = home.findViewById(R.id.calendar_grid);
        settle();
        // Date.getDate gives the day of the month; every cell with day 11 is clicked, and the last
        // dialog opened is checked.
        for (int p = 0; p < grid.getCount(); p++) {
            Object day = grid.getItemAtPosition(p);
            if (day != null && ((java.util.Date) day).getDate() == 11) {
                grid.performItemClick(grid.getChildAt(p), p, p);
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(java.util.Arrays.asList(shadowOf(dialog).getItems()).contains("Inter-house sports"));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void anEventOverNewYearShowsOnTheFirstOfJanuary() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        server.withState(st -> st.add("calendar_events", State.object("title", "New year break",
                "start_date", year + "-12-30", "end_date", (year + 1) + "-01-02")));
        Activity home = loginStudent();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_cart);
        settle();
        // Calendar.MONTH counts from 0, so the loop clicks 12 minus the current month index times:
        // from October, index 9, it clicks for 9, 10 and 11, three clicks, landing on January of
        // next year.
        for (int month = Calendar.getInstance().get(Calendar.MONTH); month <= Calendar.DECEMBER; month++) {
            home.findViewById(R.id.calendar_next_button).performClick();
        }
        RecyclerView events = list(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        waitUntil("January's events", () -> {
            settle();
            return rows(events, R.id.event_title).contains("New year break");
        });
        GridView grid = home.findViewById(R.id.calendar_grid);
        // Clicks the first cell showing day 1 and stops, so only one dialog opens.
        for (int p = 0; p < grid.getCount(); p++) {
            if (grid.getItemAtPosition(p) != null && ((java.util.Date) grid.getItemAtPosition(p)).getDate() == 1) {
                grid.performItemClick(grid.getChildAt(p), p, p);
                break;
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(java.util.Arrays.asList(shadowOf(dialog).getItems()).contains("New year break"));
    }

    @Test
    public void theFirstRunTourRunsOnceAndNotAgain() throws Exception {
        Activity home = loginStudent();
        List<String> shown = new ArrayList<>();
        TapTargetView tour;
        // The cap of 10 ends the loop if the tour kept showing targets.
        while ((tour = tour(home)) != null && shown.size() < 10) {
            shown.add(String.valueOf(title(field(tour, "target", Object.class))));
            // Calling the tour's private listener advances it the way a tap on the target would;
            // the 2 s idle lets the next target appear.
            field(tour, "listener", TapTargetView.Listener.class).onTargetClick(tour);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // The three navigation targets, then the three timeline tabs.
        assertEquals(6, shown.size());
        assertTrue(shown.get(0).startsWith("You can view school announcements"));
        assertEquals("Read announcements sent by the school.", shown.get(3));

        // Starting the home again must show no tour, so its completion is remembered across
        // activities.
        Activity again = start(new Intent(home, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(tour(again));
    }

    private static TapTargetView tour(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Searches the decor's children from the last one down, so the topmost visible tour view
        // is found first.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TapTargetView && ((TapTargetView) decor.getChildAt(i)).isVisible()) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static Object title(Object target) throws Exception {
        // The title is a private field of TapTarget, read by reflection.
        Field f = com.getkeepsafe.taptargetview.TapTarget.class.getDeclaredField("title");
        f.setAccessible(true);
        return f.get(target);
    }

    private static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // Reads any private field of TapTargetView by name and casts it to the expected type.
        Field f = TapTargetView.class.getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner));
    }

    @Test
    public void aPushOpensItsScreenAndClearsItsCounter() {
        Activity home = loginStudent();
        SharedPreferenceManager preferences = new SharedPreferenceManager(home);
        // A document count of 3 is set so the push can be seen to clear it.
        preferences.setDocumentCount(3);

        // A push of type document must reset that counter and start the document screen.
        start(new Intent(home, MainActivity.class).putExtra("push_type", "document"));

        assertEquals(0, preferences.getDocumentCount());
        assertEquals(DocumentActivity.class.getName(), nextScreen());
    }
}
