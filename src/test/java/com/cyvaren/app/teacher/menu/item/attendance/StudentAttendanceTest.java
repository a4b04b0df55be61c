/*
 * Exercises the teacher's attendance screen: the class marks tab with its date, slot and
 * per-student switches, the offline queue that keeps unsent marks in shared preferences, the
 * worker that sends that queue, and the absent notes tab. The attendance field holds the activity
 * that the latest open produced, and markPresent and the save clicks act on it. Results are read
 * back from the stub server's attendance_history, from alerts, and from the queue stored through
 * SharedPreferenceManager.
 */
package com.cyvaren.app.teacher.menu.item.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.server.StudentAttendanceWorker;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.AbsentFragment;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.StudentAttendanceFragment;
import com.cyvaren.stub.State;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Class attendance of a teacher's class, its offline queue, and the class's absent notes.
 */
public class StudentAttendanceTest extends AttendanceTestSupport {

    /**
     * Set by each open and read by the save clicks in the same test, so a test must open the
     * screen before it saves.
     */
    private Activity attendance;

    private StudentAttendanceFragment openClass(String label) {
        attendance = openFromStaffMenu(TEACHER, TEACHER_PASSWORD, R.id.menu_attendance);
        ((TabLayout) attendance.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        StudentAttendanceFragment page = fragment(attendance, StudentAttendanceFragment.class);
        // The page is returned only after its student list has loaded, so callers can reach rows
        // at once.
        pickClass(page, label);
        loaded(page.getView().findViewById(R.id.recycler));
        return page;
    }

    private static void markPresent(StudentAttendanceFragment page, int row) {
        RecyclerView students = page.getView().findViewById(R.id.recycler);
        ((Switch) students.getLayoutManager().findViewByPosition(row).findViewById(R.id.switch1)).setChecked(true);
    }

    /**
     * Today's class marks on the server, "student_id:status" in stored order.
     */
    private List<String> marksToday() {
        return server.withState(st -> {
            List<String> out = new java.util.ArrayList<>();
            // Today's class marks only, kept in the order the server stored them, so assertions on
            // the list also check that order.
            for (JsonObject a : st.filter("attendance_history", a -> State.same(a, "type", "class") && State.same(a, "date", st.today()))) {
                out.add(State.str(a, "student_id") + ":" + State.str(a, "status"));
            }
            return out;
        });
    }

    @Test
    public void theMarksOfADayAndSlotLoadAndAreStored() {
        // The teacher chooses the slot: AM/PM is not bound to the time of day.
        server.withState(st -> {
            // With time_bound off, the slot comes from the AM and PM buttons rather than from the
            // clock.
            st.obj("attendance_settings").addProperty("time_bound", false);
            return null;
        });
        attendance = openFromStaffMenu(TEACHER, TEACHER_PASSWORD, R.id.menu_attendance);
        ((TabLayout) attendance.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        StudentAttendanceFragment page = fragment(attendance, StudentAttendanceFragment.class);
        View root = page.getView();
        // The mode text appears only once the settings have arrived from the server.
        waitUntil("the attendance mode", () -> text(root, R.id.statustext).equals("AM/PM attendance"));
        // Saving before a slot is chosen must raise the slot alert.
        click(attendance, R.id.save);
        assertTrue(alertShown("Alert: Select time either AM or PM"));
        click(attendance, R.id.statusAM);
        pickClass(page, "JSS 1 / A");
        loaded(root.findViewById(R.id.recycler));
        root.findViewById(R.id.const_1).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero based; DECEMBER is the constant for the month wanted.
        picker.updateDate(2026, java.util.Calendar.DECEMBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The seeded marks of 1 December: both present.
        waitUntil("that day's marks", () -> text(root, R.id.present_student).equals("2"));
        // The day and the month with its year are shown in two views, joined here with one space.
        assertEquals("01 December 2026", text(root, R.id.calendar_date_display3) + " " + text(root, R.id.calendar_date_display4));
        RecyclerView students = loaded(root.findViewById(R.id.recycler));
        ((Switch) students.getLayoutManager().findViewByPosition(1).findViewById(R.id.switch1)).setChecked(false);
        assertEquals("2 1 1", text(root, R.id.full_student_size) + " " + text(root, R.id.present_student) + " " + text(root, R.id.absent_student));
        click(attendance, R.id.save);
        waitUntil("the answer", () -> alertShown("Success!: Attendance saved for 2 students"));
        // Only students 1 and 2, the class's two rows, on the chosen day and AM slot; exactly two
        // entries show that the save replaced the seeded marks instead of adding to them.
        assertEquals("1:present 2:absent", server.withState(st -> {
            StringBuilder out = new StringBuilder();
            for (JsonObject a : st.filter("attendance_history", a -> State.same(a, "type", "class") && State.same(a, "date", "2026-12-01")
                    && State.same(a, "attendance_type", "AM") && State.integer(a, "student_id", 0) < 3)) {
                out.append(out.length() == 0 ? "" : " ").append(State.str(a, "student_id")).append(':').append(State.str(a, "status"));
            }
            return out.toString();
        }));
    }

    @Test
    public void marksTakenOfflineAreKeptThenSentByTheWorker() {
        StudentAttendanceFragment page = openClass("JSS 1 / A");
        markPresent(page, 0);
        // Going offline before the save makes the submit fail and keeps the marks in the queue
        // instead of on the server.
        setOnline(false);
        click(attendance, R.id.save);
        waitUntil("the poor internet answer", () -> alertShown("Poor Internet!"));
        SharedPreferenceManager prefs = new SharedPreferenceManager(attendance);
        assertNotNull(prefs.getUnSyncStudentAttendeceData());
        assertEquals(Collections.emptyList(), marksToday());
        setOnline(true);
        // Each poll reports the network again so the queued marks get sent; the loop ends once the
        // queue is empty.
        waitUntil("the queue sent and cleared", () -> {
            tellNetworkListeners();
            return prefs.getUnSyncStudentAttendeceData() == null;
        });
        // Row 0 was switched on and row 1 left off, giving present, then absent.
        assertEquals(Arrays.asList("1:present", "2:absent"), marksToday());
    }

    @Test
    public void marksOfAnotherDayStillWaitingToSyncOutliveASubmit() {
        StudentAttendanceFragment page = openClass("JSS 1 / A");
        SharedPreferenceManager prefs = new SharedPreferenceManager(attendance);
        // A queued PM mark for another day, stored before today's online submit.
        prefs.saveUnSyncStudentAttendeceData("{\"date\":\"2026-12-01 08:00:00\",\"attendance\":[{\"student_id\":\"2\",\"status\":\"absent\",\"type\":\"PM\"}]}");
        markPresent(page, 0);
        click(attendance, R.id.save);
        waitUntil("the answer", () -> alertShown("Success!"));
        // The queue entry keeps its own date after today's save, so a submit neither clears nor
        // overwrites it.
        assertEquals("2026-12-01 08:00:00", prefs.getUnSyncStudentAttendeceData().date);
    }

    @Test
    public void theWorkerKeepsTheQueueUntilTheServerAnswers() {
        Activity home = loginTeacher();
        SharedPreferenceManager prefs = new SharedPreferenceManager(home);
        prefs.saveUnSyncStudentAttendeceData("{\"date\":\"2026-12-01 08:00:00\",\"attendance\":[{\"student_id\":\"2\",\"status\":\"absent\",\"type\":\"PM\"}]}");
        // The worker is built by hand with the stored access token as its only input, a fresh id
        // and a single-thread executor; the remaining constructor arguments are empty or null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("accesstoken", prefs.getAccessToken()).build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        String online = APIClient.getBaseUrl();
        // The base URL is read from this system property; pointing it at port 1 on the loopback
        // address makes the send fail.
        System.setProperty(APIClient.SERVER_PROPERTY, "http://127.0.0.1:1/api/");
        // A failed send returns retry and leaves the queue in place, so the marks are not lost.
        assertEquals(ListenableWorker.Result.retry(), new StudentAttendanceWorker(RuntimeEnvironment.getApplication(), params).doWork());
        assertNotNull(prefs.getUnSyncStudentAttendeceData());
        // Restoring the saved base URL lets the second run reach the stub server, succeed and
        // clear the queue.
        System.setProperty(APIClient.SERVER_PROPERTY, online);
        assertEquals(ListenableWorker.Result.success(), new StudentAttendanceWorker(RuntimeEnvironment.getApplication(), params).doWork());
        assertNull(prefs.getUnSyncStudentAttendeceData());
        // The queued mark reaches the server with its status and PM slot unchanged.
        assertEquals("absent PM", server.withState(st -> {
            JsonObject mark = st.filter("attendance_history", a -> State.same(a, "student_id", 2) && State.same(a, "date", "2026-12-01")
                    && State.same(a, "attendance_type", "PM")).get(0);
            return State.str(mark, "status") + " " + State.str(mark, "attendance_type");
        }));
    }

    @Test
    public void theAbsentNotesOfTheClassLoad() {
        // One absent note for student 2 in class 1, section 1, the class picked below.
        server.withState(st -> st.add("absent_notes", State.object("user_type", "student", "account_id", 2, "name", "Tunde Bello",
                "class", "JSS 1", "section", "A", "class_id", 1, "section_id", 1, "department_id", null,
                "date_absent", "2026-12-02", "date_resumption", "2026-12-04", "leave_reason", "Malaria treatment")));
        attendance = openFromStaffMenu(TEACHER, TEACHER_PASSWORD, R.id.menu_attendance);
        ((TabLayout) attendance.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        AbsentFragment page = fragment(attendance, AbsentFragment.class);
        pickClass(page, "JSS 1 / A");
        RecyclerView notes = loaded(page.getView().findViewById(R.id.recycler));
        // The first row shows the name, class, arm, reason and the absence range joined by " - ".
        assertEquals(Arrays.asList("Tunde Bello", "Class : JSS 1", "Division/Arm : A", "Malaria treatment", "2026-12-02 - 2026-12-04"),
                visibleTexts(notes.getChildAt(0)));
    }
}
