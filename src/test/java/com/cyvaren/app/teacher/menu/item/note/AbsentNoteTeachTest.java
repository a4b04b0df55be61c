/*
 * Drives the staff absence-note screen from the staff menu. fillNote logs in as the teacher, opens
 * the note, sets a start and an end date, and picks a leave reason by its row in the drop-down.
 * One test sends the note and reads the row the stub server stored. The other picks row 3, whose
 * typed-reason popup must refuse an empty entry.
 */
package com.cyvaren.app.teacher.menu.item.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.stub.State;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

/**
 * The staff member's absence note from the staff menu.
 */
public class AbsentNoteTeachTest extends MenuScreenSupport {

    private Activity fillNote(int reason) {
        Activity note = openStaffMenu(loginTeacher(), R.id.menu_absent_note);
        // The start is two days from today and the end four days, so the end falls after the
        // start.
        pickDate(note.findViewById(R.id.textView52), daysFromNow(2));
        pickDate(note.findViewById(R.id.textView53), daysFromNow(4));
        click(note, R.id.textView54);
        // This takes the latest list popup, so it must run after the click that opens the reason
        // drop-down; the argument is a row index in that list.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(reason);
        // Drains the main looper so the choice's handlers have run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return note;
    }

    @Test
    public void theStaffNoteIsStored() {
        Activity note = fillNote(1);
        click(note, R.id.send_btn);
        waitUntil("the note to be sent", () -> "Absence note sent".equals(latestToast()));
        // Only staff rows for account 102 are kept, so a second stored note, or one saved under
        // another type, would change the count below.
        List<JsonObject> mine = server.withState(st -> st.filter("absent_notes", n -> State.same(n, "user_type", "staff") && State.same(n, "account_id", 102)));
        assertEquals(1, mine.size());
        // Reason row 1, chosen in fillNote(1), is stored as this reason text.
        assertEquals("Travel", State.str(mine.get(0), "leave_reason"));
        assertEquals("Samuel Okafor", State.str(mine.get(0), "name"));
    }

    @Test
    public void anEmptyOtherReasonIsRefused() {
        Activity note = fillNote(3);
        // Row 3 opens a popup for a typed reason; confirming it with nothing typed must be
        // refused.
        latestPopup().getContentView().findViewById(R.id.textView10).performClick();
        assertEquals("Leave reason field can't be empty.", latestToast());
        // The send button stays hidden, so the note cannot be sent.
        assertEquals(View.GONE, note.findViewById(R.id.send_btn).getVisibility());
    }
}
