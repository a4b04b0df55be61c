/*
 * Runs login, logout and start-up routing through the real screens against the in-process stub
 * server. Each test checks the session stored on the device, the server's state read through
 * withState, the toasts and dialogs shown, and the push token kept in the "instance_id"
 * preferences. Results that arrive through background calls are awaited with waitUntil, not read
 * at once.
 */
package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TestSupport;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.stub.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logging in and out from the launcher, routing at start, the device clock check and the
 * push token registration, against the stub server.
 */
public class LoginTest extends TestSupport {

    /**
     * Throws if the id is missing or is not a TextView, which fails the test on the spot.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Null until the app stores a push token, and null again once logout deletes it.
     */
    private static String pushToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("instance_id", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Finds the account by user_name in the given server list and tests whether its device_tokens
     * contain the token. The read happens inside withState, alongside the server's own handling of
     * calls.
     */
    private boolean serverHasDeviceToken(String list, String user, String token) {
        return server.withState(st -> State.contains(st.find(list, "user_name", user), "device_tokens", token));
    }

    @Test
    public void studentLogsInStoresTheSessionAndRegistersTheDevice() {
        Activity home = loginStudent();

        assertTrue(home instanceof MainActivity);
        // The school name reaches the header only after a server call made once the home screen is
        // shown, so the test waits for it.
        waitUntil("the school header", () -> "Hillcrest Academy".equals(text(home, R.id.textView8)));
        SharedPreferenceManager session = new SharedPreferenceManager(home);
        assertTrue(session.isLoggedIn() && session.isStudent());
        // The access token stored on the device must map, on the server, to the account that just
        // logged in.
        assertEquals("student", server.withState(st -> State.str(st.accountForToken(session.getAccessToken()), "user_name")));
        // The push token is registered in the background, so the test waits until it is stored
        // locally and also listed on the student's server record.
        waitUntil("the push token on the server", () -> pushToken() != null && serverHasDeviceToken("students", STUDENT, pushToken()));
    }

    @Test
    public void staffLogsInToTheStaffHomeAndStartingAgainGoesStraightThere() {
        Activity home = loginTeacher();

        assertTrue(home instanceof TeacherNotificationActivityNormal);
        waitUntil("the school header", () -> "Hillcrest Academy".equals(text(home, R.id.textView8)));
        assertFalse(new SharedPreferenceManager(home).isStudent());
        waitUntil("the push token on the server", () -> pushToken() != null && serverHasDeviceToken("staff", TEACHER, pushToken()));
        // With the staff session still stored, a fresh launch goes from the splash straight to the
        // staff home.
        assertTrue(launch() instanceof TeacherNotificationActivityNormal);
    }

    @Test
    public void startingAgainAsAStudentOpensTheStudentHome() {
        loginStudent();
        // A stored student session makes a fresh launch open the student home with no login
        // screen.
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordOrSideShowsTheServersMessageAndStays() {
        Activity login = launch();
        type(login, R.id.username_edit, STUDENT);
        type(login, R.id.password_edit, "Wrong@123");
        click(login, R.id.sign_in_btn);
        waitUntil("the refusal", () -> "Invalid user name or password.".equals(latestToast()));

        // A student's account on the staff side is refused as the wrong user type.
        click(login, R.id.teacher_btn);
        type(login, R.id.password_edit, STUDENT_PASSWORD);
        click(login, R.id.sign_in_btn);
        waitUntil("the refusal", () -> "This is a student account. Please sign in on the parent side.".equals(latestToast()));

        Intent started;
        // Intents without a component, such as permission requests, are allowed. One that names a
        // screen would mean a refused login still navigated.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull("no screen opens", started.getComponent());
        }
        assertFalse(new SharedPreferenceManager(login).isLoggedIn());
    }

    @Test
    public void emptyUserNameShowsTheCodesMessageAndSendsNothing() {
        Activity login = launch();
        type(login, R.id.password_edit, STUDENT_PASSWORD);
        click(login, R.id.sign_in_btn);

        // The expected error is compared exactly, double space included.
        assertEquals("Please enter a  username", ((EditText) login.findViewById(R.id.username_edit)).getError().toString());
        assertEquals("Please enter username and password", latestToast());
        // The login call shows its progress dialog before it sends anything.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressHUD
                && ((ContextWrapper) d.getContext()).getBaseContext() == login));
    }

    @Test
    public void logoutFromEachHomeClearsTheSessionAndOpensLogin() {
        // The student runs first, then the teacher, in the same test. The second login starts from
        // a new launch after the first logout.
        for (boolean staff : new boolean[]{false, true}) {
            Activity home = staff ? loginTeacher() : loginStudent();
            // The test waits for the token first; otherwise the check after logout would pass
            // without any deletion taking place.
            waitUntil("the push token on the device", () -> pushToken() != null);
            // The token is captured before logout, because logout clears the stored session.
            String token = new SharedPreferenceManager(home).getAccessToken();

            click(home, R.id.logout);
            // Logout asks for confirmation in a popup, and yes_field confirms it.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.yes_field).performClick();

            assertTrue(nextActivity() instanceof LoginActivity);
            assertFalse(new SharedPreferenceManager(home).isLoggedIn());
            // The server no longer knows the old access token, so logout revoked it there as well
            // as on the device.
            assertNull(server.withState(st -> st.accountForToken(token)));
            waitUntil("the push token deleted", () -> pushToken() == null);
        }
    }

    @Test
    public void aDeviceClockFarFromTheServersShowsTheBlockingDialog() {
        // The server clock runs ahead by 3×3,600,000 + 30,000 = 10,830,000 ms, that is 3 hours and
        // 30 seconds.
        server.setClockOffset(3 * 60 * 60 * 1000L + 30_000);
        loginStudent();

        // Every dialog shown is searched for the one with this title; if none is found, an
        // AssertionError is thrown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "Device Clock Mismatch".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().orElseThrow(AssertionError::new);
        assertTrue(dialog.isShowing());
        // Only the hours part is checked. The minutes and seconds the message shows are not pinned
        // here.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your device clock is off world clock by 3 hour,"));
    }

    @Test
    public void theClockGapIsWrittenInHoursMinutesAndSeconds() {
        // 3,725,000 ms is 3725 s, which is 1 hour (3600) plus 2 min (120) plus 5 seconds.
        assertEquals("1 hour,2 min,5 seconds", BaseActivity.getDelayTimeString(3_725_000L));
        // The sign is dropped. Because the minutes and seconds are zero, they are left out and
        // only "26 hour," remains.
        assertEquals("26 hour,", BaseActivity.getDelayTimeString(-26 * 3_600_000L));
        // Under a second gives the empty string.
        assertEquals("", BaseActivity.getDelayTimeString(999L));
    }

    @Test
    public void aSessionTheServerDoesNotKnowIsRefused() {
        // A session is stored by hand with a token the server never issued, marked as a student,
        // without going through login.
        BaseResponse<LoginResponse> stale = new BaseResponse<>();
        stale.data = new LoginResponse();
        stale.data.apiToken = "no-such-token";
        SharedPreferenceManager session = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        session.setUserInfo(stale);
        session.setStudent(true);

        // Routing trusts the stored session, so the student home opens before the server has had a
        // say.
        Activity home = launch();

        assertTrue(home instanceof MainActivity);
        waitUntil("the refusal", () -> "Unauthenticated.".equals(latestToast()));
        // The header stays empty because the school request was refused.
        assertEquals("", text(home, R.id.textView8));
    }
}
