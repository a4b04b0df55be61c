/*
 * Tests the ratings-and-comment screen reached from the report tabs. ratingsOfAda opens the second
 * tab as the teacher, picks class JSS 1 / A, expands the first student's row and follows its
 * comments link; rate ticks one radio button in a given row of either rating list. held reads the
 * stub server's stored ratings for student 1. One test rates a row in each list, types a comment
 * and checks the stored ids, comment and both arrays; the other checks that the device refuses an
 * empty comment and nothing is stored.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.stub.State;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * A student's affective-domain and psychomotor ratings and the teacher's comment for a term.
 */
public class CommentRatingTest extends ReportTestSupport {

    private static Activity ratingsOfAda() {
        Activity tabs = openSession(TEACHER, TEACHER_PASSWORD);
        tabs.findViewById(R.id.timeline_tab).performClick();
        // Lets the tab switch settle before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EnterResultFragment page = fragment(tabs, EnterResultFragment.class);
        pickClass(page, "JSS 1 / A");
        View ada = expand(loaded(page.getView().findViewById(R.id.recycler)), 0);
        ada.findViewById(R.id.comments_ratings_text).performClick();
        Activity ratings = nextActivity();
        // Waits for the rating list to load, because rate finds its rows by position.
        loaded(ratings.findViewById(R.id.rv_comment));
        return ratings;
    }

    private static void rate(Activity ratings, int listId, int row, int radioId) {
        RecyclerView list = ratings.findViewById(listId);
        // Lays out the whole window first, since findViewByPosition only returns rows that have
        // been laid out.
        layout(ratings.getWindow().getDecorView());
        ((RadioButton) list.getLayoutManager().findViewByPosition(row).findViewById(radioId)).setChecked(true);
    }

    private JsonObject held() {
        // Null until ratings for that student are uploaded, which the empty-comment test relies
        // on.
        return server.withState(st -> st.find("report_ratings", "student_id", "1"));
    }

    @Test
    public void ratingsAndTheCommentAreStoredForTheTerm() {
        Activity ratings = ratingsOfAda();
        // The term text and the session text joined with a space make the heading checked here.
        assertEquals("First Term 2026/2027", text(ratings.getWindow().getDecorView(), R.id.term_sesion) + " "
                + text(ratings.getWindow().getDecorView(), R.id.textView645));
        rate(ratings, R.id.rv_comment, 0, R.id.rb_item_rating5);
        rate(ratings, R.id.physcoMatricListView, 1, R.id.rb_item_rating3);
        ((EditText) ratings.findViewById(R.id.et_comment)).setText("A careful and steady worker.");
        click(ratings, R.id.upload_btn);
        waitUntil("the answer", () -> alertShown("Success!: Comments and Rating added successfully"));
        JsonObject held = held();
        // The stored session id 2 and term id 4 are asserted together with the comment exactly as
        // typed.
        assertEquals("2 4 A careful and steady worker.", State.str(held, "session_id") + " " + State.str(held, "term_id") + " "
                + State.str(held, "teacher_comments"));
        // Each array holds only the one row that was rated, stored as the rating label with its
        // domain or skill name.
        assertEquals("[{\"rating\":\"5 - Excellent\",\"domain\":\"Punctuality\"}]", held.get("domains").toString());
        assertEquals("[{\"rating\":\"3 - Good\",\"skill\":\"Sports and games\"}]", held.get("p_skills").toString());
    }

    @Test
    public void anEmptyCommentIsRefusedOnTheDevice() {
        Activity ratings = ratingsOfAda();
        rate(ratings, R.id.rv_comment, 0, R.id.rb_item_rating4);
        click(ratings, R.id.upload_btn);
        assertEquals("Please add a valid teacher comment", latestToast());
        // Choosing the basic-comment option still leaves no valid comment, so the second upload is
        // refused the same way.
        click(ratings, R.id.basicComment);
        click(ratings, R.id.upload_btn);
        assertEquals("Please add a valid teacher comment", latestToast());
        // Drains pending work before the check, so an upload still queued would show up in held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(held() == null);
    }
}
