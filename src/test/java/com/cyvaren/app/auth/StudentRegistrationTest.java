/*
 * Drives student registration end to end against the server state that the support class holds.
 * Each test passes the credentials step, then walks the step fragments with helpers that fill
 * fields, tap next and wait for the next step. It then checks the summary, toasts, field errors
 * and the student record stored on the server. The applicant constants decide whether the summary
 * registers at once or opens the fee step. PaystackSdk.setTestChargeSucceeds decides whether a
 * card charge goes through.
 */
package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvaren.app.R;
import com.cyvaren.app.auth.student.BioDataFragment;
import com.cyvaren.app.auth.student.ParentInfoRegFragment;
import com.cyvaren.app.auth.student.PickPhotoStudentFragment;
import com.cyvaren.app.auth.student.RegistrationFeePay;
import com.cyvaren.app.auth.student.RegistrationStudentFragment;
import com.cyvaren.app.auth.student.SchoolProfileRegFragment;
import com.cyvaren.app.auth.student.ShowDetailsFragment;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import co.paystack.android.PaystackSdk;

/**
 * Student registration from the login screen's registration button: the credentials the school
 * issued, bio data, school profile, parent or guardian, photo, the summary, then either the
 * registration itself or, for an applicant whose fee is due, the registration fee.
 */
public class StudentRegistrationTest extends RegistrationTestSupport {
    // APP-1001's fee is not due (status "inactive"), APP-1002's is (status "active").
    private static final String FREE = "APP-1001", FREE_PASSWORD = "Apply@1001";
    /**
     * The second applicant's summary leads to RegistrationFeePay instead of registering, and a
     * student record appears only after a charged card.
     */
    private static final String DUE = "APP-1002", DUE_PASSWORD = "Apply@1002";
    /**
     * Shared so that the phone typed in bio data and the phone read back on the edit step are the
     * same value.
     */
    private static final String PHONE = "08012345678";

    @Test
    public void registersStudentWhoThenLogsInWithTheIssuedCredentials() {
        // startAs returns with the bio data step on top, which is where reachSummary expects to
        // begin.
        FragmentActivity reg = startAs(FREE, FREE_PASSWORD);
        // true fills the arm and club too, so they reach both the summary and the stored account
        // below.
        ShowDetailsFragment summary = reachSummary(reg, true);
        assertEquals("Tobi", text(summary, R.id.tv_ftname));
        assertEquals("Ikeja", text(summary, R.id.tv_lga));
        assertEquals("JSS 1", text(summary, R.id.tv_classinformation));
        assertEquals("B", text(summary, R.id.tv_division));
        assertEquals("2026/2027", text(summary, R.id.tv_session));
        // fillFather picks "Father", so the summary's first parent section carries the father's
        // heading and name.
        assertEquals("Fathers' Information", text(summary, R.id.info_text_one));
        assertEquals("Musa", text(summary, R.id.tv_parent_ftname));

        // For an applicant whose fee is not due, next on the summary submits at once. settle lets
        // the request finish and the result dialog show.
        tap(summary, R.id.next_btn);
        settle();
        // The message is read from the latest AlertDialog Robolectric recorded, which is the
        // success dialog raised by the submit.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView152);
        assertTrue(message.getText().toString().startsWith("Registration successful"));
        // The stored fields show how form choices are mapped: class JSS 1 becomes class_id 1 and
        // arm B becomes section_id 2. The date picked with month argument 2 is stored as the third
        // month, so pickDate counts months from zero.
        JsonObject student = account("students", FREE);
        assertEquals("Bello", student.get("last_name").getAsString());
        assertEquals(1, student.get("class_id").getAsInt());
        assertEquals(2, student.get("section_id").getAsInt());
        assertEquals("Lagos", student.get("state_of_origin").getAsString());
        assertEquals("2014-03-05", student.get("dob").getAsString());
        assertEquals("Press Club", student.get("club").getAsString());

        // Logging in with the same issued credentials opening MainActivity proves the new account
        // works.
        Activity home = login(FREE, FREE_PASSWORD, false);
        assertTrue(home instanceof MainActivity);
    }

    @Test
    public void feeStepShowsTheServersFeeAndRegistersOnlyOnceTheCardIsCharged() {
        FragmentActivity reg = startAs(DUE, DUE_PASSWORD);
        // false sets only class and school type. For this applicant that passes the school step,
        // whereas the other applicant is refused without every field.
        ShowDetailsFragment summary = reachSummary(reg, false);
        tap(summary, R.id.next_btn);
        RegistrationFeePay pay = waitForStep(reg, RegistrationFeePay.class);
        // Lets the fee lookup answer, so the amount the server sends is on screen before it is
        // read.
        settle();
        assertEquals("₦ 15000", text(pay, R.id.fee));
        assertEquals("Registration Fee", text(pay, R.id.title));

        // The card inputs are found by their hints, since the test reaches them by no id.
        fillCard(pay, "4084084084084081", "12/40", "408");
        tap(pay, R.id.btn_pay);
        settle();
        // With the charge left failing, the status shows the charge error and no student is
        // stored, so registration waits on payment.
        assertEquals("Not paid: Card not charged: no card payment service is connected", text(pay, R.id.payment_status));
        assertNull(account("students", DUE));

        // After a charge succeeds on the same form, the student is stored and exactly one
        // transaction is recorded; the failed attempt added none.
        PaystackSdk.setTestChargeSucceeds(true);
        tap(pay, R.id.btn_pay);
        settle();
        assertEquals("Paid", text(pay, R.id.payment_status));
        assertNotNull(account("students", DUE));
        assertEquals(1, (int) server.withState(st -> st.obj("registration").getAsJsonArray("transactions").size()));
    }

    @Test
    public void aFeeLookupThatComesAfterTheSummaryIsGoneIsLetGo() {
        FragmentActivity reg = startAs(DUE, DUE_PASSWORD);
        // next starts the fee lookup and back removes the summary before it answers. settle then
        // delivers the reply to a detached fragment, and the test passes if nothing throws.
        reachSummary(reg, false).getView().findViewById(R.id.next_btn).performClick();
        reg.onBackPressed();
        settle();
    }

    @Test
    public void editingFromTheSummaryKeepsEveryStepAndSubmitsTheChange() {
        FragmentActivity reg = startAs(FREE, FREE_PASSWORD);
        ShowDetailsFragment summary = reachSummary(reg, true);
        // The edit step opens prefilled from every earlier step, as the assertions on bio, school
        // and parent fields below check.
        tap(summary, R.id.edit_details);
        BioDataFragmentUpdate edit = waitForStep(reg, BioDataFragmentUpdate.class);
        settle();
        assertEquals("Tobi", text(edit, R.id.first_name));
        assertEquals(PHONE, text(edit, R.id.phone_address));
        assertTrue(((RadioButton) edit.getView().findViewById(R.id.gender_male)).isChecked());
        assertEquals("Ikeja", text(edit, R.id.lga_edit));
        assertEquals("JSS 1", text(edit, R.id.class_information_edit));
        assertEquals("Press Club", text(edit, R.id.school_club_edit));
        assertEquals("Father", text(edit, R.id.who_text));
        assertTrue(shown(edit, R.id.f_container));
        assertEquals("Musa", text(edit, R.id.first_namef));

        // Name, blood group and photo are changed. btn_done returns to a fresh summary that keeps
        // the untouched parent and LGA values.
        fill(edit, R.id.first_name, "Tobiloba");
        choose(edit, R.id.bloodgroup_container, "O+");
        takePhoto(reg, edit, R.id.imageView34);
        tap(edit, R.id.btn_done);
        ShowDetailsFragment changed = waitForStep(reg, ShowDetailsFragment.class);
        assertEquals("Tobiloba", text(changed, R.id.tv_ftname));
        assertEquals("O+", text(changed, R.id.tv_bloodGroup));
        assertEquals("Musa", text(changed, R.id.tv_parent_ftname));
        assertEquals("Ikeja", text(changed, R.id.tv_lga));

        tap(changed, R.id.next_btn);
        settle();
        // The edited first name, not the original, is what the server stores.
        assertEquals("Tobiloba", account("students", FREE).get("first_name").getAsString());
    }

    @Test
    public void credentialsStepRefusesWhatTheSchoolDidNotIssue() {
        // Opens registration without startAs, so the credentials step itself is on top.
        FragmentActivity reg = openRegistration(false);
        Fragment first = step(reg);
        // Empty fields are refused locally, so the toast is there without settle.
        tap(first, R.id.next_btn);
        assertEquals("Fill all necessary", latestToast());

        fill(first, R.id.username_edit, FREE);
        fill(first, R.id.password_edit, "wrong");
        tap(first, R.id.next_btn);
        settle();
        // A wrong password is refused only after the server answers, hence settle before reading
        // the toast.
        assertEquals("Invalid user name or password.", latestToast());

        // Marks the first applicant in the server state as registered. The toast below shows this
        // record is the one these credentials match.
        server.withState(st -> st.obj("registration").getAsJsonArray("applicants").get(0).getAsJsonObject()).addProperty("registered", true);
        fill(first, R.id.password_edit, FREE_PASSWORD);
        tap(first, R.id.next_btn);
        settle();
        assertEquals("These credentials have already been used to register. Please log in.", latestToast());
        // Every refusal leaves the credentials step on top.
        assertTrue(step(reg) instanceof RegistrationStudentFragment);
    }

    @Test
    public void bioDataStepStopsOnAMissingOrWrongField() {
        FragmentActivity reg = startAs(FREE, FREE_PASSWORD);
        BioDataFragment bio = (BioDataFragment) step(reg);
        tap(bio, R.id.next_btn);
        assertEquals("Fill all necessary!", latestToast());

        fillBioData(bio);
        // A digit in the name gives both the generic toast and a field error on the name.
        fill(bio, R.id.first_name, "T0bi");
        tap(bio, R.id.next_btn);
        assertEquals("Fill all necessary!", latestToast());
        assertEquals("Please enter a valid name", ((EditText) bio.getView().findViewById(R.id.first_name)).getError().toString());

        fill(bio, R.id.first_name, "Tobi");
        // An address with no dot in its domain is refused with an error on the email field.
        fill(bio, R.id.email_address, "tobi@mail");
        tap(bio, R.id.next_btn);
        assertEquals("Please enter a valid Email", ((EditText) bio.getView().findViewById(R.id.email_address)).getError().toString());

        fill(bio, R.id.email_address, "tobi.bello@mail.test");
        // Nine digits are refused, while PHONE's eleven pass.
        fill(bio, R.id.phone_address, "080123456");
        tap(bio, R.id.next_btn);
        assertEquals("Enter correct phone number!", latestToast());
        assertTrue(step(reg) instanceof BioDataFragment);

        // "Non Nigerian" hides state and LGA and needs neither.
        choose(bio, R.id.country_container, "Non Nigerian");
        assertFalse(shown(bio, R.id.state_container));
        assertFalse(shown(bio, R.id.lga_container));
        // Even an empty phone passes once "Non Nigerian" is chosen, so the next step appears.
        fill(bio, R.id.phone_address, "");
        tap(bio, R.id.next_btn);
        waitForStep(reg, SchoolProfileRegFragment.class);
        // The model shared by the steps loses the LGA that fillBioData picked earlier, because
        // choosing "Non Nigerian" clears it.
        assertNull(com.cyvaren.app.auth.student.RegistrationStudentActivity.registrationStudentModel.lgaId);
    }

    @Test
    public void schoolAndParentStepsAskForWhatTheChoicesNeed() {
        FragmentActivity reg = startAs(FREE, FREE_PASSWORD);
        BioDataFragment bio = (BioDataFragment) step(reg);
        fillBioData(bio);
        tap(bio, R.id.next_btn);
        Fragment school = waitForStep(reg, SchoolProfileRegFragment.class);
        // Waits for the school step's choices to load before they are picked.
        settle();
        // Whose fee is not due fills every school field.
        fillSchoolProfile(school, false);
        // The applicant whose fee is not due is refused until arm, department, team and club are
        // also set.
        tap(school, R.id.next_btn);
        assertEquals("Fill all necessary", latestToast());
        fillSchoolProfile(school, true);
        tap(school, R.id.next_btn);
        Fragment parent = waitForStep(reg, ParentInfoRegFragment.class);

        // With no parent or guardian chosen, next does nothing and the parent step stays.
        tap(parent, R.id.next_btn);
        assertTrue(step(reg) instanceof ParentInfoRegFragment);
        // Each choice shows only its own containers: mother and father for both parents, the
        // guardian block alone, or the father block alone.
        choose(parent, R.id.who_container, "Both Parent");
        assertTrue(shown(parent, R.id.m_container) && shown(parent, R.id.f_container) && !shown(parent, R.id.g_container));
        choose(parent, R.id.who_container, "Guardian");
        assertTrue(!shown(parent, R.id.m_container) && !shown(parent, R.id.f_container) && shown(parent, R.id.g_container));
        choose(parent, R.id.who_container, "Father");
        assertTrue(!shown(parent, R.id.m_container) && shown(parent, R.id.f_container) && !shown(parent, R.id.g_container));

        fillFather(parent);
        // An empty father first name and an email with no domain both give the same "Fill all
        // Fields" toast.
        fill(parent, R.id.first_namef, "");
        tap(parent, R.id.next_btn);
        assertEquals("Fill all Fields", latestToast());
        fill(parent, R.id.first_namef, "Musa");
        fill(parent, R.id.email_addressf, "musa.bello");
        tap(parent, R.id.next_btn);
        assertEquals("Fill all Fields", latestToast());
        fill(parent, R.id.email_addressf, "musa.bello@mail.test");
        fill(parent, R.id.phone_addressf, "080123456");
        tap(parent, R.id.next_btn);
        assertEquals("Enter correct phone number!", latestToast());
        assertTrue(step(reg) instanceof ParentInfoRegFragment);

        // "Same address" copies the student's address.
        ((android.widget.CheckBox) parent.getView().findViewById(R.id.checkBox2)).setChecked(true);
        assertEquals("3 Lake Road, Northvale", text(parent, R.id.home_addressf));
        // Ten digits pass the parent phone check, where nine did not.
        fill(parent, R.id.phone_addressf, "0801234567");
        tap(parent, R.id.next_btn);
        waitForStep(reg, PickPhotoStudentFragment.class);
    }

    // ---------------------------------------------------------------- the steps

    /**
     * Opens registration and passes the first step with issued credentials; the bio data step is
     * on top once the applicant's status and the countries have arrived.
     */
    private FragmentActivity startAs(String user, String password) {
        // Passes the credentials step with the given user and password.
        FragmentActivity reg = openRegistration(false);
        Fragment first = step(reg);
        fill(first, R.id.username_edit, user);
        fill(first, R.id.password_edit, password);
        tap(first, R.id.next_btn);
        waitForStep(reg, BioDataFragment.class);
        // Waits for the applicant's status and the country list to arrive on the bio data step.
        settle();
        return reg;
    }

    /**
     * Fills every bio field with values that pass for a Nigerian student.
     */
    private static void fillBioData(Fragment bio) {
        fill(bio, R.id.first_name, "Tobi");
        fill(bio, R.id.last_name, "Bello");
        fill(bio, R.id.email_address, "tobi.bello@mail.test");
        fill(bio, R.id.phone_address, PHONE);
        fill(bio, R.id.home_address, "3 Lake Road, Northvale");
        choose(bio, R.id.gender_container, "male");
        // Tapping the date container opens the picker that pickDate answers.
        tap(bio, R.id.dof_cont);
        pickDate(2014, 2, 5);
        choose(bio, R.id.country_container, "Nigeria");
        // The country must be chosen and settled first, because the state list loads only after
        // it; the LGA follows the state.
        settle();
        choose(bio, R.id.state_container, "Lagos");
        choose(bio, R.id.lga_container, "Ikeja");
        choose(bio, R.id.religion_container, "Christianity");
    }

    /**
     * Class and school type (the session comes preset to the current one); with every field also
     * the arm, department, team and club.
     */
    private static void fillSchoolProfile(Fragment school, boolean everyField) {
        choose(school, R.id.class_information_container, "JSS 1");
        choose(school, R.id.school_type_container, "Day School");
        if (everyField) {
            choose(school, R.id.division_container, "B");
            choose(school, R.id.departament_container, "Science");
            choose(school, R.id.sport_team_container, "Blue House");
            choose(school, R.id.school_club_container, "Press Club");
        }
    }

    /**
     * Choosing "Father" first makes the father fields visible before they are typed into.
     */
    private static void fillFather(Fragment parent) {
        choose(parent, R.id.who_container, "Father");
        fill(parent, R.id.first_namef, "Musa");
        fill(parent, R.id.last_namef, "Bello");
        fill(parent, R.id.email_addressf, "musa.bello@mail.test");
        fill(parent, R.id.phone_addressf, "08098765432");
        fill(parent, R.id.home_addressf, "3 Lake Road, Northvale");
    }

    /**
     * From the bio data step through every step to the summary, living with the father.
     */
    private ShowDetailsFragment reachSummary(FragmentActivity reg, boolean everySchoolField) {
        // Expects the bio data step on top, as startAs leaves it.
        Fragment bio = step(reg);
        fillBioData(bio);
        tap(bio, R.id.next_btn);
        Fragment school = waitForStep(reg, SchoolProfileRegFragment.class);
        settle();
        fillSchoolProfile(school, everySchoolField);
        tap(school, R.id.next_btn);
        Fragment parent = waitForStep(reg, ParentInfoRegFragment.class);
        fillFather(parent);
        tap(parent, R.id.next_btn);
        Fragment photo = waitForStep(reg, PickPhotoStudentFragment.class);
        // With no photo, next shows the toast and stays on the step. The photo is then taken and
        // next moves on.
        tap(photo, R.id.next_btn);
        assertEquals("Please select a profile photo", latestToast());
        takePhoto(reg, photo, R.id.imageView34);
        tap(photo, R.id.next_btn);
        return waitForStep(reg, ShowDetailsFragment.class);
    }

    private static void fillCard(Fragment pay, String number, String expiry, String cvc) {
        View form = pay.getView().findViewById(R.id.card_form);
        byHint(form, "Card number").setText(number);
        byHint(form, "MM/YY").setText(expiry);
        byHint(form, "CVC").setText(cvc);
    }

    /**
     * Depth-first search from root. It returns the first EditText whose hint equals the given
     * text; contentEquals compares the hint CharSequence by content.
     */
    private static EditText byHint(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) return (EditText) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText found = byHint(g.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        // null tells the calling level to go on with the next sibling.
        return null;
    }
}
