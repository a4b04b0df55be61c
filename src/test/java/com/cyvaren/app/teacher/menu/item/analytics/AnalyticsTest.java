/*
 * Checks the analytics screen a principal opens from the staff menu against counts taken from the
 * stub server state. openAnalytics waits for the pager's adapter, pages are reached by fragment
 * class, and figures reads a figure list as text rows after forcing a layout. choose walks one
 * page's dialog through session, term and date and submits it, after which the tests poll for the
 * refetched rows. Seeding is done inside server.withState before the screen opens.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.teacher.menu.item.analytics.staff.AnalyticsStaffAttendanceFragment;
import com.cyvaren.app.teacher.menu.item.analytics.staff.AnalyticsStaffFragment;
import com.cyvaren.app.teacher.menu.item.analytics.student.AnalyticalStudentFeeStatusFragment;
import com.cyvaren.app.teacher.menu.item.analytics.student.AnalyticsStudentClassAttendanceFragment;
import com.cyvaren.app.teacher.menu.item.analytics.student.AnalyticsStudentFragment;
import com.cyvaren.stub.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Analytics from the principal's staff menu: the students' and the staff's figures the server
 * counts, refetched for a session, term and date chosen in the dialog, and the shares shown.
 */
public class AnalyticsTest extends MenuScreenSupport {

    private Activity openAnalytics() {
        Activity screen = openStaffMenu(login(PRINCIPAL, PRINCIPAL_PASSWORD, true), R.id.menu_analytics);
        // A null adapter means the pages are not built yet, so the loop polls until the analytics
        // load has set it.
        waitUntil("the analytics", () -> ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * The rows of a figure list as "TITLE count percent", e.g. "PRESENT 2 66%".
     */
    private static List<String> figures(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Laying out the root makes the list attach its row views; getChildCount counts only
        // attached rows, so rows that were never laid out would be missed.
        layout(list.getRootView());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For a row titled PRESENT with count 2 and percent 66% this yields "PRESENT 2 66%".
            out.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.countValue)).getText()
                    + " " + ((TextView) row.findViewById(R.id.percentageCount)).getText());
        }
        return out;
    }

    private int count(String list, String field, String value) {
        // A null value counts every record of the list; otherwise it counts records whose field
        // equals value ignoring case, so "male" also matches "Male".
        return server.withState(st -> value == null ? st.records(list).size() : st.filter(list, o -> value.equalsIgnoreCase(State.str(o, field))).size());
    }

    /**
     * Opens the page's dialog, picks a session, a term and a date, and asks again.
     */
    private static void choose(Fragment page, String session, String term, int year, int month, int day) {
        page.getView().findViewById(R.id.check_attendance_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = latestPopup().getContentView();
        dialog.findViewById(R.id.session_container).performClick();
        // The session popup replaces the dialog's popup once the sessions arrive, so a changed
        // content view marks them loaded; the term popup is ready after a plain idle.
        waitUntil("the sessions", () -> latestPopup().getContentView() != dialog);
        pickInPopup(R.id.recycler_view, session);
        dialog.findViewById(R.id.term_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickInPopup(R.id.recycler_view, term);
        // Calendar months are zero based, which is why callers pass Calendar.OCTOBER rather than
        // 10; only year, month and day are set.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        pickDate(dialog.findViewById(R.id.date), date);
        // Submitting starts the refetch; callers wait on the expected rows rather than on the
        // reply itself.
        dialog.findViewById(R.id.attendance_btn).performClick();
    }

    @Test
    public void studentAndStaffFiguresComeFromTheServerAndRefetchForTheChosenDay() {
        server.withState(st -> {
            // Three class marks on one day: students 1 and 2 present, student 3 absent.
            for (int student = 1; student <= 3; student++) {
                st.add("attendance_history", State.object("type", "class", "student_id", student, "session_id", 2,
                        "status", student == 3 ? "absent" : "present", "date", "2026-10-14", "time", "08:00", "attendance_type", "AM"));
            }
            for (int staff = 1; staff <= 2; staff++) {
                // Staff 101 and 102 clock in, each minute digit taken from the loop index; staff
                // 102 then also clocks out.
                st.add("staff_attendance", State.object("staff_id", 100 + staff, "status", "clock-in", "date_time", "2026-10-14 07:1" + staff + ":00"));
            }
            // The last add is returned because the withState lambda yields a value.
            return st.add("staff_attendance", State.object("staff_id", 102, "status", "clock-out", "date_time", "2026-10-14 15:00:00"));
        });
        Activity screen = openAnalytics();
        AnalyticsStudentFragment students = fragment(screen, AnalyticsStudentFragment.class);
        assertEquals(String.valueOf(count("students", null, null)), text(students, R.id.total_student_no));
        assertEquals(String.valueOf(count("students", "gender", "male")), text(students, R.id.male_no));
        assertEquals(String.valueOf(count("students", "gender", "female")), text(students, R.id.female_no));

        AnalyticsStudentClassAttendanceFragment classAttendance = fragment(screen, AnalyticsStudentClassAttendanceFragment.class);
        choose(classAttendance, "2026/2027", "First Term", 2026, Calendar.OCTOBER, 14);
        // Two present out of three gives 66% and one absent gives 33%: the shares are cut down to
        // whole percents, not rounded, since 66.67 shows as 66.
        waitUntil("the class attendance of 14 October", () -> figures(classAttendance).contains("PRESENT 2 66%"));
        assertEquals(List.of("PRESENT 2 66%", "ABSENT 1 33%"), figures(classAttendance));
        assertEquals("14-Oct-2026", text(classAttendance, R.id.currentdate));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsStaffFragment staff = fragment(screen, AnalyticsStaffFragment.class);
        // The staff page reuses the student page's ids: total_student_no shows all staff records,
        // and male_no those with academic_type Academic.
        assertEquals(String.valueOf(count("staff", null, null)), text(staff, R.id.total_student_no));
        assertEquals(String.valueOf(count("staff", "academic_type", "Academic")), text(staff, R.id.male_no));
        AnalyticsStaffAttendanceFragment gate = fragment(screen, AnalyticsStaffAttendanceFragment.class);
        choose(gate, "2026/2027", "First Term", 2026, Calendar.OCTOBER, 14);
        waitUntil("the staff gate attendance of 14 October", () -> figures(gate).contains("CLOCK-IN 2 40%"));
        // Shares are taken against all staff: two clock-ins at 40% imply five staff, so the three
        // without a clock-in count as absent (60%) and the one clock-out is 20%.
        assertEquals(List.of("CLOCK-IN 2 40%", "CLOCK-OUT 1 20%", "ABSENT 3 60%"), figures(gate));
    }

    @Test
    public void repliesThatComeAfterTheScreenIsGoneAreLetGo() {
        Activity home = login(PRINCIPAL, PRINCIPAL_PASSWORD, true);
        // The first screen is recreated straight away, so anything it asked for replies to a
        // screen that is gone.
        openStaffMenu(home, R.id.menu_analytics).recreate();
        Activity screen = openStaffMenu(home, R.id.menu_analytics);
        waitUntil("the analytics", () -> ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        choose(fragment(screen, AnalyticsStudentClassAttendanceFragment.class), "2026/2027", "First Term", 2026, Calendar.OCTOBER, 14);
        // Recreating right after submitting makes the class attendance reply arrive after its
        // fragment is destroyed; the test needs only that the progress indicator is dismissed
        // without a crash.
        screen.recreate();
        waitUntil("the reply", () -> !ShowDialog.progressHUD.isShowing());
    }

    @Test
    public void feeStatusSharesSplitTheStudentsByWhatTheyPaid() {
        server.withState(st -> {
            while (st.list("fees").size() > 0) st.list("fees").remove(0);
            while (st.list("student_fees").size() > 0) st.list("student_fees").remove(0);
            while (st.list("fee_payments").size() > 0) st.list("fee_payments").remove(0);
            JsonArray classes = new JsonArray();
            // Every class id goes into class_ids, so the fee applies to each student's class.
            for (JsonObject c : st.records("classes")) classes.add(c.get("id"));
            JsonArray items = new JsonArray();
            items.add(State.object("id", 1, "item_name", "Tuition", "cost", 100000));
            st.add("fees", State.object("id", 1, "session_id", 2, "term_id", 4, "class_ids", classes, "discount", 0,
                    "discount_type", "flat", "tax", 0, "items", items));
            st.add("student_fees", State.object("id", 1, "fee_id", 1, "student_id", 1, "student_discount", 0, "student_discount_type", "flat"));
            st.add("student_fees", State.object("id", 2, "fee_id", 1, "student_id", 2, "student_discount", 0, "student_discount_type", "flat"));
            // Student 1's fee is covered by one paid payment, student 2 has 30000 approved and
            // 70000 awaiting, and student 3 has no fee record.
            st.add("fee_payments", State.object("student_fee_id", 1, "type", "online", "amount", 100000, "status", "paid"));
            st.add("fee_payments", State.object("student_fee_id", 2, "type", "offline", "amount", 30000, "status", "approved"));
            return st.add("fee_payments", State.object("student_fee_id", 2, "type", "offline", "amount", 70000, "status", "awaiting"));
        });
        Activity screen = openAnalytics();
        ((ViewPager) fragment(screen, AnalyticsStudentFragment.class).getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticalStudentFeeStatusFragment fees = fragment(screen, AnalyticalStudentFeeStatusFragment.class);
        // The expected split: student 1 paid, student 2 partly paid because the awaiting 70000
        // does not count, and student 3 non paid; each is one student out of three, or 33%.
        assertEquals(List.of("PAID 1 33%", "NON PAID 1 33%", "PARTLY PAID 1 33%"), figures(fees));
    }
}
