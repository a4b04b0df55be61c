package com.cyvaren.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the registration tests: the step on top of the wizard, typing and tapping in it,
 * picking from the app's dropdown lists, the date picker and the camera.
 */
public abstract class RegistrationTestSupport extends TestSupport {

    /**
     * Opens the registration screen from the login screen's registration button, on the staff
     * side when staff is true.
     */
    protected static FragmentActivity openRegistration(boolean staff) {
        Activity login = launch();
        if (staff) {
            click(login, R.id.teacher_btn);
        }
        click(login, R.id.registration_btn);
        return (FragmentActivity) nextActivity();
    }

    /**
     * The step on top: the last fragment added to the container.
     */
    protected static Fragment step(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static <T extends Fragment> T waitForStep(FragmentActivity activity, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(step(activity)) && step(activity).getView() != null);
        return type.cast(step(activity));
    }

    /**
     * Runs the main looper until no call to the server is running or waiting and every answer
     * has been handled (answers may start further calls).
     */
    protected static void settle() {
        okhttp3.Dispatcher calls = CyvaRenApp.getInstance().getHttpClient().dispatcher();
        waitUntil("the server calls", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static void fill(Fragment step, int id, String text) {
        EditText edit = step.getView().findViewById(id);
        assertNotNull("no EditText " + id, edit);
        edit.setText(text);
    }

    protected static void tap(Fragment step, int id) {
        View view = step.getView().findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Fragment step, int id) {
        return ((TextView) step.getView().findViewById(id)).getText().toString();
    }

    protected static boolean shown(Fragment step, int id) {
        return step.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the dropdown of a field and taps the row showing that text.
     */
    protected static void choose(Fragment step, int fieldId, String row) {
        tap(step, fieldId);
        pick(row);
    }

    /**
     * Taps the row showing that text in the dropdown list last shown, the way a finger does.
     */
    protected static void pick(String row) {
        RecyclerView list = latestList();
        View child = rowWithText(list, row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Toggles the row showing that text in the checkbox list last shown.
     */
    protected static void tick(String row) {
        rowWithText(latestList(), row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no dropdown shown", popup);
        return popup;
    }

    private static RecyclerView latestList() {
        View content = latestPopup().getContentView();
        RecyclerView list = content.findViewById(R.id.recycler_view);
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return list;
    }

    private static View rowWithText(RecyclerView list, String row) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            for (String t : visibleTexts(child)) {
                if (t.equals(row)) return child;
                seen.append('[').append(t).append(']');
            }
        }
        fail("no row \"" + row + "\" in the list, rows: " + seen);
        return null;
    }

    /**
     * Sets the date in the date picker dialog last shown and confirms it.
     */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the photo view, chooses "Take a Photo" and answers the camera with a small picture.
     */
    protected static void takePhoto(FragmentActivity activity, Fragment step, int photoId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(step, photoId);
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Take a Photo", chooser.getItems()[0].toString());
        chooser.clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertNotNull("the camera was not started", camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The server's record of that user name in "students" or "staff", or null.
     */
    protected JsonObject account(String list, String userName) {
        return server.withState(st -> st.find(list, "user_name", userName));
    }

    protected static ViewGroup root(Fragment step) {
        return (ViewGroup) step.getView();
    }
}
