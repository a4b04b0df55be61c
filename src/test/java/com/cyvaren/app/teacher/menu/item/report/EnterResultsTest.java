/*
 * Exercises score entry from the teacher's report tab. Each entry test opens a session, picks the
 * class "JSS 1 / A", expands the first student's row, opens the entry screen from either a CA
 * choice or the exam button, types scores into the first three rows, uploads them and compares the
 * stored scores for student 1. Other tests cover a score over the maximum, the disabled actions
 * after choosing the session report, and rebuilding the page after its static list is cleared.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Entering scores: for one student every subject, or for one subject every student.
 */
public class EnterResultsTest extends ReportTestSupport {

    /**
     * Ada's row of entry by student, opened.
     */
    private static View adasRow() {
        Activity tabs = openSession(TEACHER, TEACHER_PASSWORD);
        tabs.findViewById(R.id.timeline_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EnterResultFragment page = fragment(tabs, EnterResultFragment.class);
        pickClass(page, "JSS 1 / A");
        // Row 0 is only expanded once the list has loaded.
        return expand(loaded(page.getView().findViewById(R.id.recycler)), 0);
    }

    /**
     * When ca is false, the exam button is tapped and choice is ignored, so callers pass null.
     */
    private static Activity studentEntry(String choice, boolean ca) {
        View ada = adasRow();
        if (ca) {
            choose(ada, R.id.caListView, choice);
        } else {
            ada.findViewById(R.id.exam_score).performClick();
        }
        // The tap on the row starts the entry screen, and its rows load before scores can be
        // typed.
        Activity entry = nextActivity();
        loaded(entry.findViewById(R.id.recycler));
        return entry;
    }

    /**
     * findViewByPosition only returns rows that are laid out, which the first three rows are in
     * these tests.
     */
    private static void score(Activity entry, int row, String value) {
        RecyclerView rows = entry.findViewById(R.id.recycler);
        ((EditText) rows.getLayoutManager().findViewByPosition(row).findViewById(R.id.editText3)).setText(value);
    }

    @Test
    public void entryByStudentIsRebuiltWhenTheAppComesBackFromANewProcess() {
        Activity tabs = openSession(TEACHER, TEACHER_PASSWORD);
        tabs.findViewById(R.id.timeline_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment(tabs, EnterResultFragment.class);
        // Waits until no HTTP call is running or queued and the main looper is idle, so the page's
        // data is in place before the static field is cleared.
        okhttp3.Dispatcher calls = CyvaRenApp.getInstance().getHttpClient().dispatcher();
        waitUntil("the pages' requests", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // A new process starts with the static fields empty, and the system rebuilds the page.
        EnterResultFragment.studentReportDataItemlist = null;
        // Recreating rebuilds the fragment, and the assertion shows that it fills the static list
        // again rather than relying on it.
        tabs.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(EnterResultFragment.studentReportDataItemlist);
    }

    @Test
    public void aStudentsCaScoresAreSavedForEverySubject() throws Exception {
        Activity entry = studentEntry("Second CA", true);
        assertEquals("SECOND CA Score", text(entry.getWindow().getDecorView(), R.id.textView643));
        score(entry, 0, "9");
        score(entry, 1, "7.75");
        score(entry, 2, "6");
        click(entry, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success !"));
        // The three existing entries stay unchanged and the three typed scores are appended in row
        // order as decimals, so "9" is stored as 9.0. English Language's 7.75 out of 10 then
        // appears as 77.5 percent.
        assertEquals(Arrays.asList("1/1=8.5", "2/1=6.5", "3/1=9", "1/2=9.0", "2/2=7.75", "3/2=6.0"), scores(1));
        // The student's own CA report now shows them (out of the CA's 10).
        assertTrue(asStudent("report/ca?session=2&term=4&ca=2").contains("{\"subject\":\"English Language\",\"term\":\"First Term\",\"percentage\":77.5"));
    }

    @Test
    public void theExamScoreIsSavedAsTheTermScore() {
        Activity entry = studentEntry(null, false);
        assertEquals("First Term Exam Score", text(entry.getWindow().getDecorView(), R.id.textView643));
        score(entry, 0, "51");
        score(entry, 1, "47");
        score(entry, 2, "40");
        click(entry, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success !"));
        // Where the CA test's new entries carry 2 in the middle field, these carry null.
        assertEquals(Arrays.asList("1/1=8.5", "2/1=6.5", "3/1=9", "1/null=51.0", "2/null=47.0", "3/null=40.0"), scores(1));
    }

    @Test
    public void aScoreOverTheMaximumIsAskedForAgain() {
        Activity entry = studentEntry("Second CA", true);
        // 12 exceeds the CA's maximum of 10, so the upload is refused locally and only the
        // original three entries remain.
        score(entry, 1, "12");
        click(entry, R.id.upload_btn);
        assertTrue(alertShown("Error!"));
        assertEquals(Arrays.asList("1/1=8.5", "2/1=6.5", "3/1=9"), scores(1));
    }

    @Test
    public void afterTheSessionReportNoTermIsLeftToEnterOrComment() {
        View ada = adasRow();
        // Once the session report is chosen, both the comments and the exam actions show the same
        // toast, and no activity is started.
        ada.findViewById(R.id.session_report).performClick();
        ada.findViewById(R.id.comments_ratings_text).performClick();
        assertEquals("Choose Terms or Session Report", latestToast());
        ada.findViewById(R.id.exam_score).performClick();
        assertEquals("Choose Terms or Session Report", latestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
