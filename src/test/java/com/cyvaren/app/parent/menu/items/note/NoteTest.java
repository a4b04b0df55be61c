/*
 * Drives the student's absence note screen on Robolectric against the stub server and checks both
 * the stored record and what staff read back. fillNote opens the screen from the student menu,
 * sets the absence and resumption days and picks a reason by its row in the popup list. Each test
 * then either sends the form and inspects server state and the teacher's class notes endpoint, or
 * chooses the free-text reason and checks that an empty entry is refused. Record counts are read
 * through withState before and after, so both counts come from the same store.
 */
package com.cyvaren.app.parent.menu.items.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.stub.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The student's absence note from the menu, and the class's absent notes staff read.
 */
public class NoteTest extends MenuScreenSupport {

    /**
     * Uses the US locale so the digits match the stored yyyy-MM-dd text whatever the test
     * machine's default locale is.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Opens the note, picks tomorrow to the day after, then the reason at that row of the list.
     */
    private Activity fillNote(int reason) {
        Activity note = openStudentMenu(loginStudent(), "Absence Note");
        pickDate(note.findViewById(R.id.textView52), daysFromNow(1));
        // The resumption day is daysFromNow(3), two days after the absence day set just above.
        pickDate(note.findViewById(R.id.textView53), daysFromNow(3));
        click(note, R.id.textView54);
        // Robolectric keeps the most recent list popup, and the item click selects the reason by
        // its index; idling the main looper lets the screen apply the choice before the caller
        // sends or reads the form.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(reason);
        shadowOf(Looper.getMainLooper()).idle();
        return note;
    }

    @Test
    public void aNoteIsStoredAndStaffSeeItInTheClassNotes() {
        Activity note = fillNote(0);
        click(note, R.id.send_btn);
        // The screen finishes once the send completes, so isFinishing marks the end of the request
        // before the toast and the server state are read.
        waitUntil("the note to be sent", note::isFinishing);
        assertEquals("Absence note sent", latestToast());

        List<JsonObject> mine = server.withState(st -> st.filter("absent_notes", n -> State.same(n, "user_type", "student") && State.same(n, "account_id", 1)));
        // Takes the last matching record, so other notes stored for the same student do not
        // disturb the checks.
        JsonObject stored = mine.get(mine.size() - 1);
        assertEquals("Sick", State.str(stored, "leave_reason"));
        assertEquals(day(daysFromNow(1)), State.str(stored, "date_absent"));
        assertEquals(day(daysFromNow(3)), State.str(stored, "date_resumption"));

        // Read as the teacher; the first entry is expected to be the note just sent, so the check
        // relies on the endpoint listing the newest note first.
        JsonArray classNotes = getAs(TEACHER, TEACHER_PASSWORD, true, "absent/notes?class_id=1&section_id=1&department_id=0").getAsJsonArray("data");
        JsonObject latest = classNotes.get(0).getAsJsonObject();
        assertEquals("Ada Nkem Obi", latest.get("name").getAsString());
        assertEquals("Sick", latest.get("leave_reason").getAsString());
        assertEquals(day(daysFromNow(1)), latest.get("date_absent").getAsString());
    }

    @Test
    public void anEmptyOtherReasonIsRefusedAndNothingIsSent() {
        int before = server.withState(st -> st.records("absent_notes").size());
        // Row 3 is the reason that opens a popup with a free-text field, which is cleared below.
        Activity note = fillNote(3);
        View popup = latestPopup().getContentView();
        ((EditText) popup.findViewById(R.id.editText)).setText("");
        // Confirming an empty reason must leave the send button hidden, so nothing can reach the
        // server.
        popup.findViewById(R.id.textView10).performClick();
        assertEquals("Leave reason field can't be empty.", latestToast());
        assertEquals(View.GONE, note.findViewById(R.id.send_btn).getVisibility());
        // Same count as before the form was filled, so no note was stored.
        assertEquals(before, (int) server.withState(st -> st.records("absent_notes").size()));
    }
}
