/*
 * Drives the staff registration wizard on the staff side of the login screen, one fragment step at
 * a time. The steps run in a fixed order: credentials, bio data, school profile, next of kin,
 * photo and the summary. startAs and reachPhoto carry a test to the photo step, so each step's
 * checks start from the same filled form. The tests check the summary, the record the stub server
 * stores, a login with the new credentials, the refilling of values when going back and on again,
 * and the validation that stops each step.
 */
package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.auth.teacher.NextOfKinRegFragment;
import com.cyvaren.app.auth.teacher.PickPhotoTeacherFragment;
import com.cyvaren.app.auth.teacher.SchoolProfileTeacherRegFragment;
import com.cyvaren.app.auth.teacher.ShowTeacherDetailsFragment;
import com.cyvaren.app.auth.teacher.TeacherBioDataRegFragment;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Staff registration from the login screen's staff side: the issued credentials, bio data, school
 * profile (classes, arms, departments and subjects from the server), next of kin, photo and the
 * summary.
 */
public class StaffRegistrationTest extends RegistrationTestSupport {
    /**
     * The same pair is typed on the first step and later used to log in, so the record the server
     * stores must accept it.
     */
    private static final String USER = "STF-2001", PASSWORD = "Apply@2001";

    @Test
    public void registersTeacherWhoThenLogsInOnTheStaffSide() {
        FragmentActivity reg = startAs(USER, PASSWORD);
        Fragment photo = reachPhoto(reg);
        // takePhoto answers the camera intent with an 8×8 bitmap, so the photo step then has a
        // picture and lets Next through.
        takePhoto(reg, photo, R.id.imageView34);
        tap(photo, R.id.next_btn);
        ShowTeacherDetailsFragment summary = waitForStep(reg, ShowTeacherDetailsFragment.class);
        assertEquals("Halima", text(summary, R.id.tv_ftname));
        // Each list field on the summary ends every item with ", ". One chosen item therefore
        // shows as "SS 1, ".
        assertEquals("SS 1, ", text(summary, R.id.tv_class));
        assertEquals("A, ", text(summary, R.id.tv_division));
        assertEquals("Physics, ", text(summary, R.id.tv_subjects));
        assertEquals("wife", text(summary, R.id.tv_relationship));

        tap(summary, R.id.next_btn);
        // Submitting calls the server; settle waits for that call and its answer before the
        // approval dialog and the record are read.
        settle();
        assertEquals("your registration is being processed and the information provided is subject to approval",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject staff = account("staff", USER);
        assertEquals("teaching", staff.get("staff_type").getAsString());
        JsonArray teaches = staff.getAsJsonArray("teaches");
        // Exactly one teaching entry is stored, for the single class and subject ticked in
        // reachPhoto. Its ids are the stub server's own.
        assertEquals(1, teaches.size());
        assertEquals(3, teaches.get(0).getAsJsonObject().get("class_id").getAsInt());
        assertEquals(4, teaches.get(0).getAsJsonObject().get("subject_id").getAsInt());
        assertEquals("Yusuf", staff.getAsJsonObject("next_of_kin").get("first_name").getAsString());

        // The credentials entered during registration work on the staff side straight away.
        Activity home = login(USER, PASSWORD, true);
        assertTrue(home instanceof TeacherNotificationActivityNormal);
    }

    @Test
    public void goingBackAndOnAgainRefillsTheStepsFromTheForm() {
        FragmentActivity reg = startAs(USER, PASSWORD);
        reachPhoto(reg);
        // From the photo step, three back presses pop the photo, next of kin and school steps in
        // turn, leaving bio data on top. Idling runs the pending fragment transactions.
        reg.onBackPressed();
        reg.onBackPressed();
        reg.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment bio = waitForStep(reg, TeacherBioDataRegFragment.class);
        assertEquals("Halima", text(bio, R.id.first_name));

        // Going forward again builds the school step anew. Its fields are refilled from the form
        // the wizard kept, once settle lets its server lists load.
        tap(bio, R.id.next_btn);
        Fragment school = waitForStep(reg, SchoolProfileTeacherRegFragment.class);
        settle();
        assertEquals("Physics Teacher", text(school, R.id.disignation_text));
        assertEquals("teaching", text(school, R.id.staff_type_text));
        assertEquals("Science, ", text(school, R.id.department_edit));
        // The subjects chosen earlier show in school_club_edit, with the same trailing ", " as the
        // summary.
        assertEquals("Physics, ", text(school, R.id.school_club_edit));
        tap(school, R.id.next_btn);
        Fragment kin = waitForStep(reg, NextOfKinRegFragment.class);
        assertEquals("wife", text(kin, R.id.kin_relation));
        assertEquals("Yusuf", text(kin, R.id.first_name));
        assertEquals("08011112222", text(kin, R.id.phone_address));
    }

    @Test
    public void stepsStopOnAMissingOrWrongField() {
        FragmentActivity reg = startAs(USER, PASSWORD);
        Fragment bio = step(reg);
        fillBioData(bio);
        // A four-digit phone number is refused before the email is looked at.
        fill(bio, R.id.phone_address, "0801");
        tap(bio, R.id.next_btn);
        assertEquals("Enter correct phone number!", latestToast());
        // An incomplete email gives both the generic toast and an error on the field itself.
        fill(bio, R.id.email_address, "halima@");
        tap(bio, R.id.next_btn);
        assertEquals("Fill all Fields", latestToast());
        assertEquals("Please enter a valid Email", ((EditText) bio.getView().findViewById(R.id.email_address)).getError().toString());
        // The email is optional; the phone number is not.
        fill(bio, R.id.email_address, "");
        fill(bio, R.id.phone_address, "08033334444");
        tap(bio, R.id.next_btn);

        Fragment school = waitForStep(reg, SchoolProfileTeacherRegFragment.class);
        settle();
        // A designation alone is not enough; the academic and staff types are still required.
        fill(school, R.id.disignation_text, "Physics Teacher");
        tap(school, R.id.next_btn);
        assertEquals("Fill all Fields", latestToast());
        choose(school, R.id.academic_type_container, "Academic");
        choose(school, R.id.staff_type_container, "Teaching");
        tap(school, R.id.next_btn);
        // A teaching post with no class or arm chosen is refused at Next.
        assertEquals("Invalid class or division selection", latestToast());
        // At this point, with no class or arm chosen, tapping the subjects field is refused with
        // this toast.
        tap(school, R.id.school_club_container);
        assertEquals("Available only for Teacher", latestToast());
        // Classes of a non-teaching post are not asked for.
        choose(school, R.id.staff_type_container, "Exam Officer");
        tap(school, R.id.next_btn);
        Fragment kin = waitForStep(reg, NextOfKinRegFragment.class);

        fill(kin, R.id.first_name, "Yusuf");
        fill(kin, R.id.last_name, "Sani");
        fill(kin, R.id.phone_address, "08011112222");
        fill(kin, R.id.home_address, "9 Hill Street, Northvale");
        // Every field is filled except the relationship, which alone blocks this step.
        tap(kin, R.id.next_btn);
        assertEquals("Fill all Fields", latestToast());
        choose(kin, R.id.academic_type_container, "Wife");
        fill(kin, R.id.email_address, "yusuf.sani");
        tap(kin, R.id.next_btn);
        assertEquals("Please enter a valid Email", ((EditText) kin.getView().findViewById(R.id.email_address)).getError().toString());
        // A bad next-of-kin email keeps the wizard on this step.
        assertTrue(step(reg) instanceof NextOfKinRegFragment);
        fill(kin, R.id.email_address, "");
        tap(kin, R.id.next_btn);

        Fragment photo = waitForStep(reg, PickPhotoTeacherFragment.class);
        tap(photo, R.id.next_btn);
        // Without a photo, Next stays on the photo step.
        assertEquals("Please select a profile photo", latestToast());
        assertTrue(step(reg) instanceof PickPhotoTeacherFragment);
    }

    // ---------------------------------------------------------------- the steps

    private FragmentActivity startAs(String user, String password) {
        // The staff button is pressed before registration is opened, so the wizard starts on the
        // staff side.
        FragmentActivity reg = openRegistration(true);
        Fragment first = step(reg);
        fill(first, R.id.username_edit, user);
        fill(first, R.id.password_edit, password);
        tap(first, R.id.next_btn);
        waitForStep(reg, TeacherBioDataRegFragment.class);
        // settle lets the bio step's server lists load before any dropdown in it is opened.
        settle();
        return reg;
    }

    private static void fillBioData(Fragment bio) {
        fill(bio, R.id.first_name, "Halima");
        fill(bio, R.id.last_name, "Sani");
        fill(bio, R.id.email_address, "halima.sani@mail.test");
        fill(bio, R.id.phone_address, "08033334444");
        fill(bio, R.id.home_address, "9 Hill Street, Northvale");
        choose(bio, R.id.gender_container, "female");
        choose(bio, R.id.maritalstatus_container, "Married");
        tap(bio, R.id.dof_cont);
        // The month is zero-based, as in Android's DatePicker.
        pickDate(1990, 6, 21);
        choose(bio, R.id.country_container, "Nigeria");
        // Choosing a country starts server calls; settle waits for them so the state list has its
        // rows before it is opened.
        settle();
        choose(bio, R.id.state_container, "Anambra");
        choose(bio, R.id.lga_container, "Awka South");
        choose(bio, R.id.religion_container, "Islam");
    }

    /**
     * Bio data, a teaching post in SS 1 arm A (Science, Physics), next of kin; returns the photo
     * step.
     */
    private Fragment reachPhoto(FragmentActivity reg) {
        // The bio step is on top here only if startAs, or a new wizard, just led to it.
        Fragment bio = step(reg);
        fillBioData(bio);
        tap(bio, R.id.next_btn);

        Fragment school = waitForStep(reg, SchoolProfileTeacherRegFragment.class);
        settle();
        fill(school, R.id.disignation_text, "Physics Teacher");
        choose(school, R.id.academic_type_container, "Academic");
        choose(school, R.id.staff_type_container, "Teaching");
        choose(school, R.id.employmentstatus_type_container, "Permanent Staff");
        tap(school, R.id.dateofjoiningcontainer);
        pickDate(2020, 8, 1);
        tap(school, R.id.departament_container);
        // Departments are a checkbox list: Science is ticked, then textView143 in the same popup
        // is clicked before moving on.
        tick("Science");
        latestPopup().getContentView().findViewById(R.id.textView143).performClick();
        tap(school, R.id.class_name);
        // The class is a single-choice list picked by a simulated touch. The arm is ticked, and
        // its popup is then dismissed by hand.
        pick("SS 1");
        tap(school, R.id.division_names);
        tick("A");
        latestPopup().dismiss();
        tap(school, R.id.school_club_container);
        // The subjects list is fetched from the server when its field is tapped, so the test waits
        // before ticking a row. Each row combines subject, department and class.
        settle();
        tick("Physics - Science - SS 1");
        latestPopup().getContentView().findViewById(R.id.textView143).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(school, R.id.next_btn);

        Fragment kin = waitForStep(reg, NextOfKinRegFragment.class);
        // "Wife" is chosen here and shows in lower case on the summary.
        choose(kin, R.id.academic_type_container, "Wife");
        fill(kin, R.id.first_name, "Yusuf");
        fill(kin, R.id.last_name, "Sani");
        fill(kin, R.id.phone_address, "08011112222");
        fill(kin, R.id.home_address, "9 Hill Street, Northvale");
        tap(kin, R.id.next_btn);
        return waitForStep(reg, PickPhotoTeacherFragment.class);
    }
}
