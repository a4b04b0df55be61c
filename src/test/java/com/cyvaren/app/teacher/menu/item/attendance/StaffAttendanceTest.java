/*
 * Tests the staff attendance page against the stub server. The device location is set first, then
 * the page is opened from the staff menu and given time for the location to arrive. Each test
 * presses a status and send, and checks the stored staff_attendance record and the alert shown.
 * Other tests cover a missing location, a staff member who teaches no class, and an absence queued
 * offline that is posted once the network returns.
 */
package com.cyvaren.app.teacher.menu.item.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.stub.State;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Staff attendance: clock-in, clock-out or absent goes to the server with the device's location.
 */
public class StaffAttendanceTest extends AttendanceTestSupport {

    /**
     * Grants fine location permission and sets a last known location on the network provider.
     * Without this the page has no location to send.
     */
    private static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private Activity openStaffPage() {
        Activity attendance = openFromStaffMenu(TEACHER, TEACHER_PASSWORD, R.id.menu_attendance);
        // The location service answers after a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return attendance;
    }

    /**
     * Every staff attendance record the stub holds. Each test starts with none, so one record
     * means one send.
     */
    private List<JsonObject> held() {
        return server.withState(st -> st.records("staff_attendance"));
    }

    @Test
    public void clockOutIsRecordedWithTheDeviceLocation() {
        locateAt(6.5244, 3.3792);
        Activity attendance = openStaffPage();
        click(attendance, R.id.clock_out);
        // Pressing clock-out selects that button.
        assertTrue(attendance.findViewById(R.id.clock_out).isSelected());
        click(attendance, R.id.send_attendance);
        waitUntil("the clock-out on the server", () -> held().size() == 1);
        JsonObject record = held().get(0);
        assertEquals("clock-out", State.str(record, "status"));
        // The coordinates reach the server exactly as set on the device.
        assertEquals("6.5244,3.3792", State.str(record, "latitude") + "," + State.str(record, "longitude"));
        waitUntil("the answer", () -> alertShown("clock-out: You have successfully clocked out"));
        // Once the clock-out succeeds, the page selects the clock-in button again.
        assertTrue(attendance.findViewById(R.id.clock_in).isSelected());
    }

    @Test
    public void withoutALocationNothingIsSent() {
        // GPS is enabled, but no last known location is set, so the page finds no location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity attendance = openStaffPage();
        click(attendance, R.id.send_attendance);
        assertTrue(alertShown("Error: No Location Found"));
        // Waits an extra second so a delayed send would already have reached the stub, then checks
        // that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(held().isEmpty());
    }

    @Test
    public void staffWhoTeachNoClassCannotOpenStudentAttendance() {
        // This account teaches no class, so the student attendance tab must refuse it.
        Activity attendance = openFromStaffMenu("bursar", "Bursar@123", R.id.menu_attendance);
        ((TabLayout) attendance.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not Authorized", latestToast());
        // The pager stays on the staff page.
        assertEquals(0, ((ViewPager) attendance.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void anAbsenceSentOfflineIsPostedByTheWorkerOnceConnected() {
        locateAt(9.0765, 7.3986);
        Activity attendance = openStaffPage();
        // An absence asks for a reason in a dialog before anything is sent.
        click(attendance, R.id.absent);
        click(attendance, R.id.send_attendance);
        android.app.AlertDialog reason = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) reason.findViewById(R.id.absentReasonEditText)).setText("Hospital appointment");
        // The network is cut before the dialog is confirmed, so the send meets no connection.
        setOnline(false);
        reason.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the poor internet answer", () -> alertShown("Poor Internet!"));
        assertTrue(held().isEmpty());
        setOnline(true);
        // The state is announced again on each poll, because the worker's network callback may
        // register after setOnline has already told the listeners.
        waitUntil("the absence on the server", () -> {
            tellNetworkListeners();
            return held().size() == 1;
        });
        // The queued record keeps the status, the reason typed in the dialog and the latitude set
        // before the page opened.
        assertEquals("absent Hospital appointment 9.0765", State.str(held().get(0), "status") + " "
                + State.str(held().get(0), "message") + " " + State.str(held().get(0), "latitude"));
    }
}
