/*
 * Drives the gate screen's fingerprint attendance end to end against the stub server. A login as
 * the gate user opens the verify screen and a spinner chooses the attendance type. Each capture
 * feeds queued template bytes to the scanner stub. An unknown finger leads through the student
 * picker, whose result is handed back by hand, to enrolment and a record; later captures are
 * matched against stored templates. Outcomes are read from the server's attendance_history and
 * gate_fingerprints, from toasts, and from the local database, whose cached instance newDevice
 * clears before each test.
 */
package com.cyvaren.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.teacher.menu.item.attendance.AttendanceTestSupport;
import com.cyvaren.stub.State;
import com.suprema.BioMiniFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The school gate's fingerprint attendance, as the security staff's start screen.
 */
public class GateAttendanceTest extends AttendanceTestSupport {
    /**
     * Tunde's template, enrolled on the server in the seed data.
     */
    private static final byte[] TUNDE = "BIOMINI-TEMPLATE:tunde-right-thumb".getBytes(StandardCharsets.US_ASCII);
    /**
     * A template the seed data holds no match for, so its first capture shows the no-match path
     * and the picker, as the tests expect.
     */
    private static final byte[] ADA = "BIOMINI-TEMPLATE:ada-left-thumb".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void newDevice() throws Exception {
        // The gate database is one per process; each test is a new device.
        Field instance = StudentDatabase.class.getDeclaredField("instance");
        // setAccessible lets reflection write the field whatever its access modifier; for a static
        // field, set ignores its first argument, so null is enough, and the cached database from
        // an earlier test is dropped.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Position 0 of the spinner leaves the type unset, 1 gives clock_in and 2 gives clock_out,
     * judging by the records the tests expect.
     */
    private static Activity openGate(int attendanceType) {
        Activity gate = login("gate", "Gate@123", true);
        assertTrue(gate instanceof VerifyUserActivity);
        ((Spinner) gate.findViewById(R.id.statusSpinner)).setSelection(attendanceType);
        // Idling the main looper lets the spinner's selection callback run before the caller
        // captures.
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    private static void capture(Activity gate, byte[] finger) {
        // The stub's next capture must be queued before the click, since the click is what reads
        // it.
        BioMiniFactory.setNextCapture(finger);
        click(gate, R.id.capture);
    }

    /**
     * No match, then the picker: the students load from the server into the gate database and the
     * tapped one is enrolled with the finger just captured.
     */
    private static void enrolFirstStudent(Activity gate, byte[] finger) {
        capture(gate, finger);
        waitUntil("no match", () -> gate.findViewById(R.id.selectStudent).getVisibility() == View.VISIBLE);
        click(gate, R.id.selectStudent);
        Activity picker = nextActivity();
        RecyclerView students = picker.findViewById(R.id.studentList);
        // Three rows means the whole student list has arrived; the picker fills it asynchronously,
        // so the test polls.
        waitUntil("the students", () -> students.getAdapter().getItemCount() == 3);
        // A RecyclerView attaches no child views until it is laid out, so getChildAt(0) would find
        // no row without this pass.
        layout(picker.getWindow().getDecorView());
        students.getChildAt(0).performClick();
        // Robolectric does not route the picker's result back by itself, so the test hands the
        // gate's pending request intent, with the picker's result code and data, to the gate,
        // which then enrols the finger.
        shadowOf(gate).receiveResult(shadowOf(gate).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The gate records of today on the server, "student_id attendance_type".
     */
    private List<String> gateRecords() {
        return server.withState(st -> {
            List<String> out = new ArrayList<>();
            // Only gate records dated the server's today count, so class marks and other days in
            // the state never show up.
            for (com.google.gson.JsonObject a : st.filter("attendance_history", a -> State.same(a, "type", "gate") && State.same(a, "date", st.today()))) {
                out.add(State.str(a, "student_id") + " " + State.str(a, "attendance_type"));
            }
            return out;
        });
    }

    @Test
    public void anUnknownFingerIsEnrolledForThePickedStudentAndClocksIn() {
        Activity gate = openGate(1);
        enrolFirstStudent(gate, ADA);
        // Spinner position 1 and the first picker row must yield exactly one record: student 1,
        // clock_in.
        waitUntil("the clock-in on the server", () -> gateRecords().equals(java.util.Collections.singletonList("1 clock_in")));
        assertEquals("Ada Nkem Obi", text(gate.getWindow().getDecorView(), R.id.studentName));
        waitUntil("the saved clock-in's message", () -> "Attendance marked successfully".equals(latestToast()));
        // The server keeps the enrolled template as the Base64 text of the raw captured bytes.
        assertEquals(java.util.Base64.getEncoder().encodeToString(ADA),
                server.withState(st -> State.str(st.find("gate_fingerprints", "student_id", 1), "fingerprint")));
    }

    @Test
    public void aStoredTemplateFromTheServerIsMatched() {
        enrolFirstStudent(openGate(1), ADA);
        // The first enrolment also saved the picked students, with their server templates, on the
        // device.
        waitUntil("the first clock-in", () -> gateRecords().size() == 1);
        // The next shift: the gate screen again, with the students the picker stored.
        Activity gate = launch();
        ((Spinner) gate.findViewById(R.id.statusSpinner)).setSelection(2);
        // With position 2, the seeded template is matched against the locally stored ones and sent
        // as a clock_out for student 2.
        capture(gate, TUNDE);
        waitUntil("the clock-out on the server", () -> gateRecords().contains("2 clock_out"));
        assertEquals("Tunde Bello", text(gate.getWindow().getDecorView(), R.id.studentName));
        // Bytes that match no stored template: the screen shows no-match, hides the match panel
        // and sends nothing, so the count stays at two.
        capture(gate, "someone else".getBytes(StandardCharsets.US_ASCII));
        waitUntil("no match", () -> gate.findViewById(R.id.noMatchText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gate.findViewById(R.id.matchFoundContainer).getVisibility());
        assertEquals(2, gateRecords().size());
    }

    @Test
    public void anAttendanceTheServerRefusesIsKeptOnTheDeviceAndNotShownAsMarked() {
        Activity gate = openGate(1);
        enrolFirstStudent(gate, ADA);
        waitUntil("the saved clock-in's message", () -> "Attendance marked successfully".equals(latestToast()));
        // Ada has left the school: the server no longer knows her.
        server.withState(st -> st.list("students").remove(st.findById("students", 1)));
        // The toast count before the capture; an unchanged count afterwards proves no success
        // message follows a refused record.
        int toasts = ShadowToast.shownToastCount();
        capture(gate, ADA);
        // The local attendance table is queried on a pool thread and joined; one row means the
        // refused record was kept on the device.
        waitUntil("the refused clock-in kept on the device", () -> CompletableFuture.supplyAsync(
                () -> StudentDatabase.getDatabase(gate).getAttendanceDao().getAttendances().size()).join() == 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.matchFoundContainer).getVisibility());
        assertEquals(1, gateRecords().size());
    }

    @Test
    public void withoutAnAttendanceTypeNothingIsCaptured() {
        // Position 0 leaves the type unset, so the capture stops at the toast.
        Activity gate = openGate(0);
        capture(gate, TUNDE);
        assertEquals("Please select Attendance type", latestToast());
        // A second of looper time lets any posted or delayed work run, showing that no match
        // attempt or record follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, gate.findViewById(R.id.noMatchText).getVisibility());
        assertTrue(gateRecords().isEmpty());
    }
}
