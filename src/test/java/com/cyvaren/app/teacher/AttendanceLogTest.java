/*
 * Robolectric tests of the staff attendance log on the staff home. The tests first add rows to the
 * stub server's "attendance_history" list, then call openFilter. openFilter logs in, moves the
 * home's pager to tab 1, finds the class log fragment and opens its filter popup. The tests fill
 * that popup with pick, pickDate and the name field, press its search button, and read the rows of
 * the log's recycler. openFilter sets home and logView, and openAgain needs logView, so openAgain
 * can only follow an openFilter call in the same test.
 */
package com.cyvaren.app.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.cyvaren.stub.State;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The staff attendance log on the home's attendance tab: the filter dialog's choices decide which
 * history request is sent and so what the list shows.
 */
public class AttendanceLogTest extends TestSupport {

    /**
     * Set by openFilter; logView is the class log fragment's view, read by the tests and by
     * openAgain.
     */
    private Activity home;
    private View logView;

    /**
     * Logs in as the SS 1 teacher and opens the filter dialog of the class attendance log.
     */
    private PopupWindow openFilter() {
        home = login("teacher2", "Teacher@456", true);
        ViewPager tabs = home.findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The search goes through child fragment managers too. It takes the first fragment that is
        // an AttendanceLogFragment and whose "attendance_type" argument is "Class".
        AttendanceLogFragment log = (AttendanceLogFragment) StaffHomeTest.fragment(((androidx.fragment.app.FragmentActivity) home)
                .getSupportFragmentManager(), f -> f instanceof AttendanceLogFragment && "Class".equals(f.getArguments().getString("attendance_type")));
        logView = log.getView();
        logView.findViewById(R.id.check_attendance_btn).performClick();
        // The click on check_attendance_btn shows the filter, so the newest popup is that filter.
        return latestPopup();
    }

    @Test
    public void theHistoryFollowsTheClassSessionDatesAndNamePicked() {
        // Removes every existing history row of student 3, so the only rows for that student are
        // the ones added below. The loop runs backwards so removing a row does not shift the
        // indexes still to be visited.
        server.withState(st -> {
            JsonArray history = st.list("attendance_history");
            for (int i = history.size() - 1; i >= 0; i--) {
                if (State.same(history.get(i).getAsJsonObject(), "student_id", 3)) history.remove(i);
            }
            return null;
        });
        // Worked case: the range runs from two days ago to today, so the absent row from 20 days
        // ago is left out. The name "ifeoma" leaves out student 2's row, so only yesterday's
        // present row of student 3 is expected.
        addRecord(3, "present", daysAgo(1), "08:00");
        addRecord(3, "absent", daysAgo(20), "08:00");
        addRecord(2, "present", daysAgo(1), "08:00");
        PopupWindow filter = openFilter();
        View dialog = filter.getContentView();
        ((EditText) dialog.findViewById(R.id.search_name)).setText("ifeoma");
        pick(dialog, R.id.session_container, "2026/2027");
        pick(dialog, R.id.class_section_container, "SS 1 / A / Science");
        // Start date is two days before today; the end date picked next is today itself (0 days
        // back).
        pickDate(dialog, R.id.start_date_container, 2);
        pickDate(dialog, R.id.to_date_container, 0);
        pick(dialog, R.id.limit_container, "5");
        dialog.findViewById(R.id.attendance_btn).performClick();

        // A complete, valid search closes the filter popup.
        assertTrue(!filter.isShowing());
        RecyclerView list = logView.findViewById(R.id.recycler_view);
        // The reply arrives asynchronously, so the test waits for any row before checking the
        // exact count of one.
        waitUntil("the history", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(StaffHomeTest.texts(list).containsAll(Arrays.asList("Ifeoma Nwosu", "Class: SS 1", "Department: Science",
                "Division/Arm: A", "Present", "AM", daysAgo(1) + " 08:00")));
    }

    /**
     * The search needs a name; equal start and end dates send nothing; without every filter the
     * short history call runs with only the type and limit, so the name does not narrow it.
     */
    @Test
    public void theFilterDialogChecksItsChoicesBeforeAskingTheServer() {
        // Both rows are dated today at 23:59 and 23:58, so with limit 2 these are the two rows the
        // short history call is expected to return.
        addRecord(3, "present", daysAgo(0), "23:59");
        addRecord(2, "absent", daysAgo(0), "23:58");
        PopupWindow filter = openFilter();
        View dialog = filter.getContentView();
        RecyclerView list = logView.findViewById(R.id.recycler_view);

        // Pressed with an empty name: only the toast appears and the popup stays open.
        dialog.findViewById(R.id.attendance_btn).performClick();
        assertEquals("Please enter name to Search", latestToast());
        assertTrue(filter.isShowing());

        ((EditText) dialog.findViewById(R.id.search_name)).setText("nobody");
        // Start and end are the same day (one day back), which sends no request. Idling is enough
        // here because nothing is awaited, and the list stays empty.
        pickDate(dialog, R.id.start_date_container, 1);
        pickDate(dialog, R.id.to_date_container, 1);
        dialog.findViewById(R.id.attendance_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // Reopens the filter and works on the newest popup. Only the name and the limit are set
        // this time, so not every filter is chosen.
        filter = openAgain();
        dialog = filter.getContentView();
        ((EditText) dialog.findViewById(R.id.search_name)).setText("nobody");
        pick(dialog, R.id.limit_container, "2");
        dialog.findViewById(R.id.attendance_btn).performClick();
        waitUntil("the history", () -> list.getAdapter().getItemCount() > 0);
        // Exactly the limit of 2 rows comes back, and they include both students even though the
        // name was "nobody", which shows the name is not applied to this call.
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> rows = StaffHomeTest.texts(list);
        assertTrue(rows.containsAll(Arrays.asList("Ifeoma Nwosu", "Tunde Bello", daysAgo(0) + " 23:59", daysAgo(0) + " 23:58")));
    }

    // ---------------------------------------------------------------- helpers

    private PopupWindow openAgain() {
        logView.findViewById(R.id.check_attendance_btn).performClick();
        return latestPopup();
    }

    /**
     * Adds a class-type AM row for session 2, with the next free id, for the given student,
     * status, date and time.
     */
    private void addRecord(int studentId, String status, String date, String time) {
        server.withState(st -> st.add("attendance_history", State.object("id", st.nextId("attendance_history"), "type", "class",
                    "student_id", studentId, "session_id", 2, "status", status, "date", date, "time", time, "attendance_type", "AM")));
    }

    /**
     * The date a number of days before today, as "yyyy-MM-dd" in the default time zone; daysAgo(0)
     * is today. It is used both to add rows and to build the expected row text.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return State.format(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    /**
     * Fails the test if no popup has been shown yet.
     */
    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        return popup;
    }

    /**
     * Taps a chooser field and then the row with that text in the list it pops up.
     */
    private static void pick(View dialog, int field, String row) {
        // The popup shown before the click lets the wait detect the chooser, which is a different
        // popup object.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dialog.findViewById(field).performClick();
        waitUntil("the choices", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View choices = latestPopup().getContentView();
        RecyclerView recycler = choices.findViewById(R.id.recycler_view);
        // The chooser's rows are only created once it is laid out, so the recycler has no children
        // to search before this call.
        StaffHomeTest.layout(choices);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // A row matches only if its single visible text equals the wanted label exactly. Only
            // rows that fit in the laid-out height are searched; if none matches, an
            // AssertionError is thrown.
            if (Collections.singletonList(row).equals(visibleTexts(child))) {
                tap(recycler, child);
                return;
            }
        }
        throw new AssertionError("no choice " + row);
    }

    /**
     * Taps the row's centre. getLeft and getTop are relative to the recycler, so the point is in
     * the recycler's own coordinates.
     */
    private static void tap(RecyclerView recycler, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and then an up event 10 ms later at the same point make a tap rather than a
        // drag. Idling afterwards runs whatever the tap posted.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a date field and sets the picker to that many days before today.
     */
    private static void pickDate(View dialog, int field, int days) {
        // The click is expected to show a DatePickerDialog as the latest dialog. Calendar months
        // are zero-based, like updateDate's month, so the value is passed unchanged. The positive
        // button confirms the date.
        dialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
