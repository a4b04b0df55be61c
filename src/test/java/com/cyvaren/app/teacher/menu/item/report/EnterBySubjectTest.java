/*
 * Tests entering one subject's scores for a whole arm. subjectEntry opens the first tab as the
 * teacher, expands the first subject row and picks arm A from its popup. It then opens either the
 * named CA or, when given null, the exam. score turns a student row's switch on and types a score.
 * Each test uploads and reads the stored rows through scores: valid scores are stored, a lone dot
 * is refused for its row, and a score over the maximum stops the upload with an error alert.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Entry by subject: one subject's scores for every student of an arm, posted student by student.
 */
public class EnterBySubjectTest extends ReportTestSupport {

    private static Activity subjectEntry(String ca) {
        Activity tabs = openSession(TEACHER, TEACHER_PASSWORD);
        RecyclerView subjects = loaded(fragment(tabs, EnterBySubjectFragment.class).getView().findViewById(R.id.recycler));
        View maths = expand(subjects, 0);
        maths.findViewById(R.id.division_name).performClick();
        // The arms are listed in a separate popup window, so the test waits for it before picking.
        waitUntil("the arms", () -> latestWindow().findViewById(R.id.recycler_view) != null);
        pickInPopup("A");
        // Null selects the exam column instead of a continuous-assessment entry.
        if (ca == null) {
            maths.findViewById(R.id.exam_score).performClick();
        } else {
            choose(maths, R.id.caListView, ca);
        }
        Activity entry = nextActivity();
        loaded(entry.findViewById(R.id.recycler));
        return entry;
    }

    private static void score(Activity entry, int row, String value) {
        View student = ((RecyclerView) entry.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(row);
        ((Switch) student.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) student.findViewById(R.id.editText3)).setText(value);
    }

    @Test
    public void theScoresOfEveryStudentAreStored() {
        Activity entry = subjectEntry("Second CA");
        score(entry, 0, "8");
        score(entry, 1, "9.5");
        click(entry, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success: Report Added"));
        // Student 1 keeps its seeded rows; the typed 8 for subject 1, CA 2 is held as 1/2=8.0.
        assertEquals(Arrays.asList("1/1=8.5", "2/1=6.5", "3/1=9", "1/2=8.0"), scores(1));
        // Student 2 had no scores for this term before, so only the new 9.5 is held.
        assertEquals(Collections.singletonList("1/2=9.5"), scores(2));
    }

    @Test
    public void aLoneDotIsNotANumber() {
        Activity entry = subjectEntry("Second CA");
        score(entry, 0, "7");
        score(entry, 1, ".");
        click(entry, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success: Report Added"));
        // The success alert still appears, while the dot row is refused with a toast and student 2
        // gets no score.
        assertEquals("Invalid number", latestToast());
        assertEquals(Collections.emptyList(), scores(2));
    }

    @Test
    public void aLoneDotIsNotANumberInTheExamEither() {
        Activity entry = subjectEntry(null);
        score(entry, 0, "40");
        score(entry, 1, ".");
        click(entry, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success: Report Added"));
        assertEquals("Invalid number", latestToast());
        // The exam path applies the same number check as the CA path.
        assertEquals(Collections.emptyList(), scores(2));
    }

    @Test
    public void aScoreOverTheMaximumIsAskedForAgain() {
        Activity entry = subjectEntry("Second CA");
        // 11 is over this CA's maximum, since 9.5 is accepted above; the error alert shows without
        // any wait and nothing is stored.
        score(entry, 1, "11");
        click(entry, R.id.upload_btn);
        assertTrue(alertShown("Error!"));
        assertEquals(Collections.emptyList(), scores(2));
    }
}
