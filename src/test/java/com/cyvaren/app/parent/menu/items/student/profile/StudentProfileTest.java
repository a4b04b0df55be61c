/*
 * Drives the student profile screen and its two-step editor through the UI against the stub
 * server, then checks both the stored records and what the profile shows. openProfile logs a
 * student in and opens the profile from the menu, and openEditor taps Edit on it and waits for the
 * editor's static model to be filled. The tests type into fields and press each step's next
 * button. They then read the server state back through student() or a lookup on the parents
 * collection. The editor is held as static state on the edit activity, so the bio data step counts
 * as ready only once that field and its lgaId are set.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.stub.State;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The student's profile from the menu: the three pages, the two-step editor and its checks.
 */
public class StudentProfileTest extends MenuScreenSupport {

    /**
     * Returns the profile only after its pager has an adapter, so the tests can switch pages and
     * look up fragments without depending on how fast the screen loads.
     */
    private Activity openProfile() {
        Activity profile = openStudentMenu(loginStudent(), "Profile");
        waitUntil("the profile pages", () -> pager(profile).getAdapter() != null);
        return profile;
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /**
     * Idling the main looper runs whatever the page switch queued on the main thread, so the
     * caller finds the new page's fragment and views.
     */
    private static void showPage(Activity activity, int page) {
        pager(activity).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the editor from the profile and waits until its bio data step has what it needs.
     */
    private Activity openEditor(Activity profile) {
        click(profile, R.id.edit_profile);
        Activity editor = nextActivity();
        // Besides the adapter, the condition requires the static edit model and its lgaId, so
        // typing starts only after the loaded data is in place.
        waitUntil("the bio data step", () -> pager(editor).getAdapter() != null
                && StudentProfileEditActivity.editProfileParentModel != null
                && StudentProfileEditActivity.editProfileParentModel.lgaId != null);
        return editor;
    }

    /**
     * Reads the stored record for student 1 afresh on each call, so asserts see what the editor
     * sent rather than a copy taken earlier.
     */
    private JsonObject student() {
        return server.withState(st -> st.findById("students", 1));
    }

    @Test
    public void profileShowsBioDataSchoolAndParentsFromTheServer() {
        Activity profile = openProfile();
        List<String> bio = texts(fragment(profile, BioDataFragment.class));
        assertTrue(bio.contains("5 Garden Avenue, Northvale"));
        assertTrue(bio.contains("Onitsha North"));
        // Each page is shown before its fragment is searched, so the lookup does not depend on
        // which pages the pager has already built.
        showPage(profile, 1);
        List<String> school = texts(fragment(profile, SchoolProfileFragment.class));
        assertTrue(school.contains("Samuel Okafor"));
        assertTrue(school.contains("HA/2025/001"));
        showPage(profile, 2);
        List<String> parents = texts(fragment(profile, ParentInfoFragment.class));
        assertTrue(parents.contains("Chinedu Obi"));
        assertTrue(parents.contains("Ngozi Obi"));
    }

    @Test
    public void anEditIsSavedOnTheServerAndShownOnTheProfile() {
        Activity profile = openProfile();
        Activity editor = openEditor(profile);
        type(editor, R.id.first_name, "Adaeze");
        type(editor, R.id.email_address, "ada.obi@mail.test");
        // Next moves from bio data to the parent step, which the test checks by the parent
        // container becoming visible.
        click(editor, R.id.next_btn);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.parent_container).getVisibility());
        // Both parent phone fields are filled because the parent step refuses to save without a
        // correct number, as theEditorsChecksShowTheirMessagesAndSaveNothing shows.
        type(editor, R.id.phone_number_parenttwo, "08011112222");
        type(editor, R.id.phone_number_parent, "08033334444");
        click(editor, R.id.next6_btn);
        // Saving is asynchronous: the test waits for the confirmation dialog, and pressing its
        // positive button is what finishes the editor.
        waitUntil("the saved dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        JsonObject s = student();
        assertEquals("Adaeze", State.str(s, "first_name"));
        assertEquals("ada.obi@mail.test", State.str(s, "email"));
        // The date of birth is not touched in this test, yet it must still reach the server as
        // 2014-04-12.
        assertEquals("2014-04-12", State.str(s, "dob"));
        // The value typed into phone_number_parenttwo is stored on the parent record whose
        // relation is father.
        assertEquals("08011112222", server.withState(st -> State.str(st.find("parents", "relation", "father"), "phone")));

        // The editor's result is not handed to the profile automatically here, so the test takes
        // the intent the profile started for a result and returns RESULT_OK with it, which is what
        // makes the profile load again.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent());
        waitUntil("the reloaded parents", () -> {
            // showPage runs inside the condition so each check shows page 2 again and looks the
            // fragment up afresh, since the reload may replace it.
            showPage(profile, 2);
            ParentInfoFragment parents = findFragment(profile, ParentInfoFragment.class);
            return parents != null && texts(parents).contains("08033334444");
        });
        // The full name in the profile's visible text must carry the new first name.
        assertTrue(visibleTexts(profile.getWindow().getDecorView()).contains("Adaeze Nkem Obi"));
    }

    @Test
    public void aDateOfBirthPickedInTheEditorIsSaved() {
        Activity editor = openEditor(openProfile());
        click(editor, R.id.date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // updateDate takes a zero-based month, so 4 is May: the pick (2014, 4, 13) must reach the
        // server as 2014-05-13, which is what the wait below checks.
        picker.updateDate(2014, 4, 13);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every test here that gets past the bio data step types a valid email first; the stored
        // student's email starts empty.
        type(editor, R.id.email_address, "ada.obi@mail.test");
        click(editor, R.id.next_btn);
        type(editor, R.id.phone_number_parenttwo, "08011112222");
        type(editor, R.id.phone_number_parent, "08033334444");
        click(editor, R.id.next6_btn);
        waitUntil("the picked date of birth on the server", () -> "2014-05-13".equals(State.str(student(), "dob")));
    }

    @Test
    public void aGuardianNeedsARelationAndIsSavedWithThePickedOne() {
        Activity editor = openEditor(openProfile());
        type(editor, R.id.email_address, "ada.obi@mail.test");
        click(editor, R.id.next_btn);
        // Choosing Guardian in the stay-with popup switches the parent step to the guardian
        // fields.
        click(editor, R.id.stayWith);
        pickInPopup(R.id.recycler_view, "Guardian");
        type(editor, R.id.g_full_name_parenttwo, "Ifeanyi");
        type(editor, R.id.g_last_name_parenttwo, "Okeke");
        type(editor, R.id.g_home_address_parenttwo, "9 Lake Road, Northvale");
        type(editor, R.id.g_phone_number_parenttwo, "08077778888");
        type(editor, R.id.g_email_address_parenttwo, "ifeanyi.okeke@mail.test");
        // All guardian fields are filled but no relation is picked, and that alone must stop the
        // save with "Fill all Fields".
        click(editor, R.id.next6_btn);
        assertEquals("Fill all Fields", latestToast());

        click(editor, R.id.relation_guardian);
        pickInPopup(R.id.recycler_view, "Aunty");
        click(editor, R.id.next6_btn);
        waitUntil("the saved dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked relation is stored lower-cased, so "Aunty" becomes "aunty", on the parent
        // record found by the guardian's first and last name joined with a space.
        waitUntil("the guardian on the server", () -> "aunty".equals(
                server.withState(st -> State.str(st.find("parents", "name", "Ifeanyi Okeke"), "guardian_relation"))));
    }

    @Test
    public void theEditorsChecksShowTheirMessagesAndSaveNothing() {
        // Walks through the checks in order, fixing one field at a time so that the next refusal
        // is the one expected; the closing asserts show that no refused attempt wrote to the
        // server.
        Activity editor = openEditor(openProfile());
        type(editor, R.id.email_address, "ada@");
        click(editor, R.id.next_btn);
        assertTrue(ShadowToast.showedToast("Please enter a valid Email"));
        // The parent container staying GONE shows the bio data step did not advance after the bad
        // email.
        assertEquals(View.GONE, editor.findViewById(R.id.parent_container).getVisibility());

        type(editor, R.id.email_address, "ada.obi@mail.test");
        // "0801" is too short for the phone check, and its message is the same text the parent
        // step gives at the end.
        type(editor, R.id.phone_address, "0801");
        click(editor, R.id.next_btn);
        assertEquals("Enter correct phone number!", latestToast());

        type(editor, R.id.phone_address, "08055556666");
        click(editor, R.id.next_btn);
        // A digit in a parent's name fails the name check on the parent step.
        type(editor, R.id.full_name_parenttwo, "Chin3du");
        click(editor, R.id.next6_btn);
        assertTrue(ShadowToast.showedToast("Please enter a valid name"));

        type(editor, R.id.full_name_parenttwo, "Chinedu");
        type(editor, R.id.email_address_parent, "ngozi.obi");
        click(editor, R.id.next6_btn);
        assertTrue(ShadowToast.showedToast("Please enter a valid Email"));

        type(editor, R.id.email_address_parent, "ngozi.obi@mail.test");
        // With the name and email now valid, the next refusal on the parent step is the phone
        // message.
        click(editor, R.id.next6_btn);
        assertEquals("Enter correct phone number!", latestToast());

        // The editor is still open, the student's email is still empty and the mother's phone
        // keeps its stored value, so none of the refused steps saved anything.
        assertFalse(editor.isFinishing());
        assertEquals("", State.str(student(), "email"));
        assertEquals("+234 800 000 3002", server.withState(st -> State.str(st.find("parents", "relation", "mother"), "phone")));
    }
}
