/*
 * Drives the staff menu screens against the stub server and checks what they show and what they
 * save. openProfile opens the staff profile and keeps it in the profile field, which the editor
 * tests read again after the editor has started. openEditor taps Edit, catches the started intent
 * from the application's shadow and starts it itself, storing the intent in the caller's array so
 * the editor's result can be handed back to the profile. The tests move through tabs with click
 * and page, tick popup rows with the list-based pickInPopup, and read the stored staff 102 record
 * through server.withState.
 */
package com.cyvaren.app.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.teacher.menu.item.cyvaren.CyvaRenTeacherActivity;
import com.cyvaren.app.teacher.menu.item.gallery.image.PhotoTeacherPagerActivity;
import com.cyvaren.app.teacher.menu.item.gallery.video.VideoTeacherActivity;
import com.cyvaren.app.teacher.menu.item.info.AboutUsTeacherFragment;
import com.cyvaren.app.teacher.menu.item.info.InfoSchoolTeacherFragment;
import com.cyvaren.app.teacher.menu.item.info.OutStaffTeacherFragment;
import com.cyvaren.app.teacher.menu.item.staff.BioDataStuffFragment;
import com.cyvaren.app.teacher.menu.item.staff.NextOfKinStuffFragment;
import com.cyvaren.app.teacher.menu.item.staff.SchoolProfileStuffFragment;
import com.cyvaren.app.teacher.menu.item.staff.StaffProfileFragment;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffBioDataEditFragment;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffNextOfKinEditFragment;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffSchoolProfileEditFragment;
import com.cyvaren.app.teacher.menu.item.timetable.CATestTeacherFragment;
import com.cyvaren.app.teacher.menu.item.timetable.ClassRoomTeacherFragment;
import com.cyvaren.app.tools.MultiClassDivisionView;
import com.cyvaren.stub.State;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The staff member's profile (view and edit), school info, galleries, timetable and the app's info
 * page, each opened from the staff menu against the stub server.
 */
public class StaffSchoolTest extends SchoolTestSupport {

    /**
     * Set by openProfile and read after openEditor returns, so tests that use openEditor can still
     * reach the profile screen behind it.
     */
    private Activity profile;

    private Activity openProfile() {
        profile = openStaffMenu(R.id.menu_staff_profile);
        // Asking for the bio data page before returning gives callers a profile whose first tab is
        // already present.
        page(profile, BioDataStuffFragment.class);
        return profile;
    }

    @Test
    public void theProfileShowsTheLoginHeaderAndTheProfileTabs() {
        Activity screen = openProfile();
        View root = screen.getWindow().getDecorView();
        assertEquals("Samuel Okafor", text(root, R.id.textView8));
        assertEquals("Academic", text(root, R.id.class_field));
        assertEquals("14 River Street, Northvale", text(root, R.id.textView31));
        View bio = page(screen, BioDataStuffFragment.class);
        assertEquals("Lagos", text(bio, R.id.textView71));
        assertEquals("Surulere", text(bio, R.id.lga_field));
        assertEquals("1988-06-21", text(bio, R.id.textView73));
        assertEquals("single", text(bio, R.id.textView79));

        // notification_tab and assigment_tab are the ids of the profile's second and third tabs,
        // here the school profile and the next of kin.
        click(screen, R.id.notification_tab);
        View school = page(screen, SchoolProfileStuffFragment.class);
        assertEquals("teacher", text(school, R.id.textView88));
        // Lists on the profile are joined with " | ", and the text is trimmed before comparing.
        assertEquals("JSS 1 - A | JSS 1 - B", text(school, R.id.textView80).trim());
        assertEquals("Mathematics | Basic Science", text(school, R.id.subject_list).trim());
        assertEquals("Science", text(school, R.id.textView100).trim());
        assertEquals("Permanent Staff", text(school, R.id.employmentstatus));

        click(screen, R.id.assigment_tab);
        View kin = page(screen, NextOfKinStuffFragment.class);
        assertEquals(Arrays.asList("Chidi Okafor", "brother", "08030000102"),
                Arrays.asList(text(kin, R.id.textView88), text(kin, R.id.textView86), text(kin, R.id.textView84)));
    }

    /**
     * Opens the editor from the profile's Edit button; returns it with its starting intent kept
     * for the result.
     */
    private Activity openEditor(Intent[] started) {
        openProfile();
        click(profile, R.id.edit_profile);
        // The condition both checks for the next started activity and stores it in started[0], so
        // the caller later has the exact intent for receiveResult.
        waitUntil("the editor", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Robolectric only records started intents, so the caught intent is launched here to get a
        // live editor.
        return start(started[0]);
    }

    @Test
    public void editingSavesTheThreeStepsAndTheProfileShowsThem() {
        // A one-element array lets openEditor hand back the intent it caught as well as the
        // editor.
        Intent[] started = new Intent[1];
        Activity editor = openEditor(started);
        View bio = page(editor, StaffBioDataEditFragment.class);
        ((EditText) bio.findViewById(R.id.home_address)).setText("2 Lake Road, Northvale");
        // Next on the first step moves the editor's pager to item 1, the school step.
        bio.findViewById(R.id.next_btn).performClick();
        ViewPager steps = editor.findViewById(R.id.view_pager);
        assertEquals(1, steps.getCurrentItem());

        View school = page(editor, StaffSchoolProfileEditFragment.class);
        // The school step fills its class picker from the server; one selected class shows that
        // load has finished before the other pickers are used.
        waitUntil("the school's classes", () -> ((MultiClassDivisionView) school.findViewById(R.id.multiclassDivisionView))
                .getSelectedClasses().size() == 1);
        school.findViewById(R.id.department_name).performClick();
        // Ticking row 1 in the department popup adds Arts to the Science already chosen, as the
        // field text then shows.
        pickInPopup(Arrays.asList(1));
        assertEquals("Science, Arts", text(school, R.id.department_name).trim());
        school.findViewById(R.id.subject_edit).performClick();
        // The subject popup is not open right after the click, so the test waits for it before
        // ticking rows 0 and 1.
        waitUntil("the subjects", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pickInPopup(Arrays.asList(0, 1));
        assertEquals("Mathematics, English Language", text(school, R.id.subject_edit).trim());
        school.findViewById(R.id.next_btn).performClick();
        assertEquals(2, steps.getCurrentItem());

        View kin = page(editor, StaffNextOfKinEditFragment.class);
        ((EditText) kin.findViewById(R.id.kin_phone_number_edit)).setText("08039990000");
        kin.findViewById(R.id.next_btn).performClick();
        // This saved dialog is the framework AlertDialog, unlike the appcompat one imported for
        // school info, hence the fully qualified name.
        waitUntil("the saved message", () -> latestDialog() instanceof android.app.AlertDialog && latestDialog().isShowing());
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        JsonObject teacher = server.withState(st -> st.findById("staff", 102));
        assertEquals("2 Lake Road, Northvale", State.str(teacher, "address"));
        // Departments are stored as a JSON array of ids, compared here by its compact text.
        assertEquals("[1,2]", teacher.get("departments").toString());
        assertEquals("08039990000", State.str(teacher.getAsJsonObject("next_of_kin"), "phone"));

        // The editor's own result code and intent are delivered to the profile with the intent
        // that started it, which makes the profile load again.
        shadowOf(profile).receiveResult(started[0], shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The header address is waited for because the profile's reload is asynchronous.
        waitUntil("the saved address in the header", () -> text(profile.getWindow().getDecorView(), R.id.textView31).equals("2 Lake Road, Northvale"));
        click(profile, R.id.notification_tab);
        View saved = page(profile, SchoolProfileStuffFragment.class);
        // The profile joins departments with " | ", where the editor's field showed ", ".
        waitUntil("the saved school details", () -> text(saved, R.id.textView100).trim().equals("Science | Arts"));
        assertEquals("Mathematics | English Language", text(saved, R.id.subject_list).trim());
    }

    @Test
    public void profileAndSchoolInfoRepliesThatComeAfterTheScreenIsGoneAreLetGo() {
        Activity screen = openProfile();
        // The edit screen reports a saved change, so the profile loads again.
        fragment(screen, StaffProfileFragment.class).onActivityResult(111, Activity.RESULT_OK, null);
        // recreate discards the screen while its reload request is pending; the wait ends once the
        // shared progress HUD is dismissed.
        screen.recreate();
        waitUntil("the profile", () -> !ShowDialog.progressHUD.isShowing());
        // The same case for school info, where getSchoolProfile is called directly to start a
        // request before recreate.
        Activity info = openStaffMenuAgain(R.id.menu_school_info);
        fragment(info, InfoSchoolTeacherFragment.class).getSchoolProfile();
        info.recreate();
        waitUntil("the school info", () -> !ShowDialog.progressHUD.isShowing());
    }

    @Test
    public void anEmptyFirstNameIsRefusedAndNothingIsSaved() {
        Activity editor = openEditor(new Intent[1]);
        View bio = page(editor, StaffBioDataEditFragment.class);
        ((EditText) bio.findViewById(R.id.first_name)).setText("");
        // An empty first name must stop the first step with a toast, keep the pager on item 0 and
        // leave the stored first name unchanged.
        bio.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter First Name", latestToast());
        assertEquals(0, ((ViewPager) editor.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Samuel", server.withState(st -> State.str(st.findById("staff", 102), "first_name")));
    }

    @Test
    public void aRecordWithoutCountryOpensInTheProfile() {
        // With country removed from the staff record, the profile must still open and show the
        // other bio data.
        server.withState(st -> st.findById("staff", 102).remove("country"));
        View bio = page(openProfile(), BioDataStuffFragment.class);
        assertEquals("Lagos", text(bio, R.id.textView71));
    }

    @Test
    public void aRecordWithoutEmploymentStatusOrNextOfKinOpensInTheProfileAndTheEditor() {
        // Both keys are removed from the staff_profiles entry; the lambda returns the last
        // remove's result only because withState takes a lambda that returns a value.
        server.withState(st -> {
            st.obj("staff_profiles").getAsJsonObject("102").remove("employment_status");
            return st.obj("staff_profiles").getAsJsonObject("102").remove("next_of_kin");
        });
        Activity editor = openEditor(new Intent[1]);
        click(profile, R.id.notification_tab);
        // A missing employment status shows as empty text both on the profile and in the editor.
        assertEquals("", text(page(profile, SchoolProfileStuffFragment.class), R.id.employmentstatus));
        assertEquals("", text(page(editor, StaffSchoolProfileEditFragment.class), R.id.employmentstatus));
        ((ViewPager) editor.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("", text(page(editor, StaffNextOfKinEditFragment.class), R.id.kin_first_name_edit));
    }

    /**
     * Ticks the rows at the positions in the open checkbox popup, then taps its OK.
     */
    private static void pickInPopup(List<Integer> rows) {
        // The latest popup is taken from the application's shadow, so whichever popup opened last
        // is the one whose rows get ticked.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        // Without a layout pass the RecyclerView has no row views, and findViewByPosition would
        // return null.
        layout(popup);
        for (int row : rows) list.getLayoutManager().findViewByPosition(row).performClick();
        // textView143 is the popup's OK; idling the looper lets its handler update the field
        // before the caller reads it.
        popup.findViewById(R.id.textView143).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schoolInfoShowsThePrincipalCallsTheSchoolAndListsTheStaff() {
        // Granting CALL_PHONE up front keeps a permission request out of the call flow the test
        // walks through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity screen = openStaffMenu(R.id.menu_school_info);
        View about = page(screen, AboutUsTeacherFragment.class);
        assertEquals("Grace Adeyemi", text(about, R.id.textView108));
        about.findViewById(R.id.img_phone).performClick();
        AlertDialog numbers = (AlertDialog) latestDialog();
        // Picking row 1 of the number list opens a confirmation whose positive button starts the
        // dial intent with the tel: data checked below.
        numbers.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+234 800 000 1003", shadowOf(screen).getNextStartedActivity().getDataString());

        click(screen, R.id.notification_tab);
        View staff = page(screen, OutStaffTeacherFragment.class);
        // After the switch to the non-academic tab, its texts are the two tab titles, then each
        // section name followed by its staff's names and designations.
        staff.findViewById(R.id.non_academic_tab).performClick();
        assertEquals(Arrays.asList("Academic", "Non-Academic", "FINANCE", "Musa Ibrahim", "Bursar", "SECURITY", "Musa Danjuma", "Gate Security"), staffTab(staff));
    }

    @Test
    public void galleriesOpenThePhotoPagerAndPlayAVideo() {
        Activity screen = openStaffMenu(R.id.menu_photo_gallery);
        RecyclerView galleries = screen.findViewById(R.id.recycler);
        waitUntil("the galleries", () -> galleries.getAdapter().getItemCount() == 3);
        tapRow(galleries, 0);
        Activity album = nextActivity();
        RecyclerView files = album.findViewById(R.id.recycler);
        waitUntil("the files", () -> files.getAdapter().getItemCount() == 2);
        // Tapping the second of the two files opens the pager on it, so the counter reads "2 / 2".
        tapRow(files, 1);
        Activity pager = nextActivity();
        assertTrue(pager instanceof PhotoTeacherPagerActivity);
        assertEquals("2 / 2", text(pager.getWindow().getDecorView(), R.id.photo_counter));

        Activity videos = openStaffMenuAgain(R.id.menu_video_gallery);
        RecyclerView list = videos.findViewById(R.id.recycler);
        waitUntil("the video galleries", () -> list.getAdapter().getItemCount() == 2);
        tapRow(list, 0);
        Activity video = nextActivity();
        assertTrue(video instanceof VideoTeacherActivity);
        // The video screen loads its player script with the gallery's video id and a start time of
        // zero.
        assertEquals("javascript:loadVideo('hA7sAnthem1', 0.0)", videoLoaded(video));
    }

    @Test
    public void theTimetableShowsOneWeekdayAtATimeAndTheTests() {
        Activity screen = openStaffMenu(R.id.menu_timetable);
        View root = screen.getWindow().getDecorView();
        assertEquals(Arrays.asList("Samuel Okafor", "teaching", "Academic"), Arrays.asList(text(root, R.id.user_name_field),
                text(root, R.id.class_field), text(root, R.id.division_field)));
        View classroom = page(screen, ClassRoomTeacherFragment.class);
        RecyclerView slots = classroom.findViewById(R.id.recycler);
        // The classroom page starts on one weekday with a single slot; textView125 and textView124
        // switch to other days, the last of which has no slots and shows the empty text.
        waitUntil("monday", () -> slots.getAdapter().getItemCount() == 1);
        // Layout is needed before getChildAt can return the slot row views.
        layout(root);
        assertEquals("Mathematics", text(slots.getChildAt(0), R.id.route_city));
        assertEquals("JSS 1 -A", text(slots.getChildAt(0), R.id.textView27));
        classroom.findViewById(R.id.textView125).performClick();
        layout(root);
        assertEquals("Basic Science", text(slots.getChildAt(0), R.id.route_city));
        classroom.findViewById(R.id.textView124).performClick();
        assertEquals(View.VISIBLE, classroom.findViewById(R.id.noinfotext).getVisibility());

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View tests = page(screen, CATestTeacherFragment.class);
        RecyclerView caSlots = tests.findViewById(R.id.recycler);
        waitUntil("the C.A. tests", () -> caSlots.getAdapter().getItemCount() == 1);
        layout(root);
        assertEquals("2026-10-12", text(caSlots.getChildAt(0), R.id.textView27));
    }

    @Test
    public void theAppsInfoPageShowsItsContentInTheStaffColour() {
        Activity screen = openStaffMenu(R.id.menu_app_info);
        assertTrue(screen instanceof CyvaRenTeacherActivity);
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("About CyvaRen", "Version 1.0")));
        // The header's background is read as a ColorDrawable and must have the staff dark primary
        // colour.
        assertEquals(ContextCompat.getColor(screen, R.color.primaryTeacherDark),
                ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.header).getBackground()).getColor());
    }
}
