/*
 * Drives the staff assignment screen against the stub server. Each test logs in, opens the screen
 * from the staff menu and waits for its school data. It then fills the class, department, section
 * and subject pickers in that order, since the subject picker first asks for a class and then a
 * department. A file is attached by answering the chooser's intent with a file from the cache
 * directory. The checks then cover the stub's stored record and upload, the history tab, a
 * student's own list, and the picker guards.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.stub.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Assignments from the principal's staff menu: the pickers, a text sent with a file, the history,
 * and what a student of that class then sees.
 */
public class AssignmentTeacherTest extends MenuScreenSupport {

    private Activity openAssignments(Activity home) {
        Activity screen = openStaffMenu(home, R.id.menu_assignment);
        AssignmentTeacherFragment form = fragment(screen, AssignmentTeacherFragment.class);
        // The pickers are filled from this data, so picking before the private response field is
        // set would find an empty popup.
        waitUntil("the school data", () -> schoolData(form) != null);
        return screen;
    }

    /**
     * Reads the fragment's private field by reflection. A renamed or missing field turns into an
     * AssertionError, so the test fails at once instead of timing out.
     */
    private static Object schoolData(AssignmentTeacherFragment form) {
        try {
            Field f = AssignmentTeacherFragment.class.getDeclaredField("response");
            f.setAccessible(true);
            return f.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the picker's popup and taps the row whose text equals the label. The label must match
     * a row of the popup's list exactly.
     */
    private static void pick(Activity screen, int picker, String label) {
        click(screen, picker);
        pickInPopup(R.id.recycler, label);
    }

    /**
     * Picks a file in the chooser the upload field opens.
     */
    private static File attach(Activity screen, String name, String content) throws Exception {
        // The file goes into the app's cache directory so that a file URI for it can be handed
        // back to the screen.
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        click(screen, R.id.textView49);
        // The upload field starts a chooser for a result. Its intent is taken here so that the
        // same request can be answered with a success result carrying the file.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the queued result handling so the field already shows the file when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void anAssignmentWithAFileIsSentListedInTheHistoryAndGivenToTheClass() throws Exception {
        Activity screen = openAssignments(login(PRINCIPAL, PRINCIPAL_PASSWORD, true));
        pick(screen, R.id.textView45, "SS 1");
        pick(screen, R.id.departments, "Science");
        pick(screen, R.id.textView39, "A");
        pick(screen, R.id.textView37, "Physics");
        type(screen, R.id.editText2, "Read chapter 2 and answer the questions.");
        File file = attach(screen, "motion.txt", "Questions on motion");
        // After a pick, the upload field shows the path of the chosen file.
        assertEquals(file.getPath(), ((TextView) screen.findViewById(R.id.textView49)).getText().toString());
        click(screen, R.id.textView47);
        waitUntil("the assignment to be sent", () -> "Assignment sent".equals(latestToast()));
        // A successful send resets the form, so the class picker shows its placeholder again.
        assertEquals("Class", ((TextView) screen.findViewById(R.id.textView45)).getText().toString());

        JsonObject stored = server.withState(st -> st.find("assignments", "assignment", "Read chapter 2 and answer the questions."));
        assertEquals("3", State.str(stored, "class_id"));
        assertEquals("4", State.str(stored, "subject_id"));
        assertEquals("1", State.str(stored, "section_id"));
        String path = State.str(stored, "file_path");
        // The stored path begins with "/files/". Stripping that prefix gives the key the stub
        // keeps the upload under, whose bytes must equal the file's.
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.withState(st -> st.upload(path.substring("/files/".length())).data));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Lets the pager switch pages and the history page start its load.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = fragment(screen, AssignmentHistoryFragment.class).getView().findViewById(R.id.recycler_view);
        waitUntil("the history", () -> !((AssignmentHistoryAdapter) history.getAdapter()).getAssignments().isEmpty());
        // The first history entry is expected to be the assignment just sent.
        GetAssignmentHistoryResponse latest = ((AssignmentHistoryAdapter) history.getAdapter()).getAssignments().get(0);
        assertEquals("Read chapter 2 and answer the questions.", latest.assignment);
        assertEquals("Physics", latest.subjectName);
        assertEquals("SS 1", latest.className);

        // Logs in as another student of that class through the API, without the UI.
        JsonArray theirs = getAs("ifeoma", "Student@789", false, "student/assignments").getAsJsonArray("data");
        JsonObject given = theirs.get(0).getAsJsonObject();
        assertEquals("Read chapter 2 and answer the questions.", given.get("assignment").getAsString());
        // Only the ending has to match, since the student's path may carry a prefix before the
        // stored path.
        assertTrue(given.get("file_path").getAsString().endsWith(path));
    }

    @Test
    public void theClassTeacherSendsToAJssClassForAllDepartmentsAndItsStudentGetsIt() {
        // Runs as the seeded class teacher rather than the principal.
        Activity screen = openAssignments(loginTeacher());
        pick(screen, R.id.textView45, "JSS 1");
        // A JSS class is sent for all departments instead of a single one.
        pick(screen, R.id.departments, "All departments");
        pick(screen, R.id.textView39, "A");
        pick(screen, R.id.textView37, "Mathematics");
        type(screen, R.id.editText2, "Learn the 12 times table.");
        click(screen, R.id.textView47);
        waitUntil("the assignment to be sent", () -> "Assignment sent".equals(latestToast()));

        // The newest entry in the seeded student's list must be this assignment.
        JsonObject adas = getAs(STUDENT, STUDENT_PASSWORD, false, "student/assignments").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Learn the 12 times table.", adas.get("assignment").getAsString());
    }

    @Test
    public void thePickersFollowTheClassAndDepartmentAndATextIsRequired() throws Exception {
        Activity screen = openAssignments(login(PRINCIPAL, PRINCIPAL_PASSWORD, true));
        // The subject picker refuses to open until a class is chosen, and then until a department
        // is chosen.
        click(screen, R.id.textView37);
        assertEquals("Choose Class", latestToast());
        pick(screen, R.id.textView45, "SS 1");
        click(screen, R.id.textView37);
        assertEquals("Choose Department", latestToast());

        pick(screen, R.id.departments, "Arts");
        click(screen, R.id.textView37);
        // The subjects offered follow the department: an Arts choice leaves out the science
        // subject and mathematics.
        List<String> subjects = visibleTexts(latestPopup().getContentView());
        assertTrue(subjects.contains("Literature in English"));
        assertFalse(subjects.contains("Physics"));
        assertFalse(subjects.contains("Mathematics"));
        pickInPopup(R.id.recycler, "Literature in English");
        pick(screen, R.id.textView39, "A");

        // Counting before and after shows that the refused send adds no record, even with a file
        // attached.
        int before = server.withState(st -> st.records("assignments").size());
        attach(screen, "poem.txt", "A poem");
        click(screen, R.id.textView47);
        assertEquals("Please type assignment", latestToast());
        assertEquals(before, (int) server.withState(st -> st.records("assignments").size()));
    }
}
