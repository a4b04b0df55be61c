/*
 * Exercises the suggestions screen from the student menu against the stub server. The tests send a
 * complaint and a suggestion through the same title, text and send fields, read them back from the
 * server and from the mailbox page, and cover a reply that arrives after the screen is recreated
 * and the keyboard's reaction to touches. send is the shared step that types both fields and taps
 * send; which kind is sent depends on the tab chosen before it, with suggestion_txt switching from
 * complaint to suggestion.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.cyvaren.stub.State;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/**
 * Suggestions and complaints from the student menu: sending both kinds, the mailbox and a
 * suggestion's replies.
 */
public class SuggestionTest extends MenuScreenSupport {

    private static void send(Activity screen, String title, String text) {
        type(screen, R.id.textView66, title);
        type(screen, R.id.textView67, text);
        click(screen, R.id.textView68);
    }

    @Test
    public void aComplaintAndASuggestionAreSentAndTheMailboxShowsThemWithReplies() {
        Activity screen = openStudentMenu(loginStudent(), "Suggestions");
        send(screen, "Broken fan", "The fan in JSS 1 A does not work.");
        // Each send is awaited through its toast before the next one starts, so the two records
        // reach the server in that order, which the index-based asserts below rely on.
        waitUntil("the complaint to be sent", () -> "Complain Sent!".equals(latestToast()));
        click(screen, R.id.suggestion_txt);
        send(screen, "Chess club", "Please start a chess club on Fridays.");
        waitUntil("the suggestion to be sent", () -> "Suggestion Sent!".equals(latestToast()));

        List<JsonObject> stored = server.withState(st -> st.filter("suggestions", s -> State.same(s, "student_id", 1)));
        // Three records for student 1: one already in the stub data plus the two just sent, which
        // is why the new ones sit at indexes 1 and 2.
        assertEquals(3, stored.size());
        assertEquals("complaint", State.str(stored.get(1), "suggestion_type"));
        assertEquals("Broken fan", State.str(stored.get(1), "suggestion_title"));
        assertEquals("suggestion", State.str(stored.get(2), "suggestion_type"));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager is the mailbox, and idling the looper lets its fragment and list
        // come up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView mailbox = fragment(screen, MailBoxFragment.class).getView().findViewById(R.id.recycler);
        waitUntil("the mailbox", () -> ((MailBoxAdapter) mailbox.getAdapter()).getData().size() == 3);
        List<GetSuggestionsResponse> rows = ((MailBoxAdapter) mailbox.getAdapter()).getData();
        // The mailbox shows the server's order reversed: the suggestion sent last is row 0 and the
        // preloaded "Library hours" is row 2.
        assertEquals("Chess club", rows.get(0).suggestionTitle);
        assertEquals("Library hours", rows.get(2).suggestionTitle);

        // Tapping the preloaded row opens a popup that carries its reply text.
        tapRow(mailbox, 2);
        List<String> popup = visibleTexts(latestPopup().getContentView());
        assertTrue(popup.contains("Thank you. From next week the library closes at 4 PM on weekdays."));
    }

    /**
     * Puts a finger on the screen at the middle of a view.
     */
    private static void touch(Activity screen, View at) {
        // Only an ACTION_DOWN is dispatched, not a full click, at the view's on-screen centre:
        // getLocationOnScreen plus half the view's width and height.
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
        // Dispatching through the decor view passes the event to the activity's dispatchTouchEvent
        // before any child view sees it.
        screen.getWindow().getDecorView().dispatchTouchEvent(down);
    }

    @Test
    public void aReplyThatComesAfterTheScreenIsGoneIsLetGo() {
        // The send starts a request, and recreate then destroys the activity that made it; the
        // wait ends once the shared progress HUD is no longer showing after the reply.
        Activity screen = openStudentMenu(loginStudent(), "Suggestions");
        type(screen, R.id.textView66, "Broken fan");
        type(screen, R.id.textView67, "The fan in JSS 1 A does not work.");
        screen.findViewById(R.id.textView68).performClick();
        screen.recreate();
        waitUntil("the reply", () -> !ShowDialog.progressHUD.isShowing());
    }

    @Test
    public void theKeyboardStaysForATapInTheFocusedDetailsAndHidesForATapOutside() {
        Activity screen = openStudentMenu(loginStudent(), "Suggestions");
        // Laying the views out first gives them real positions and sizes, which touch needs to hit
        // their centres.
        layout(screen.getWindow().getDecorView());
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        View details = screen.findViewById(R.id.textView67);
        details.requestFocus();
        // Robolectric's activity reports the focused view only as a test sets it.
        shadowOf(screen).setCurrentFocus(details);
        // The keyboard is shown explicitly so the test starts from a visible soft input.
        keyboard.showSoftInput(details, 0);

        // A touch inside the focused details field must keep the keyboard, while a touch on the
        // title field outside it must hide it.
        touch(screen, details);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        touch(screen, screen.findViewById(R.id.textView66));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
