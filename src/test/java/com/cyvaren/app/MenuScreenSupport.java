package com.cyvaren.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers of the student and staff menu screens' tests: opening a menu entry from the home
 * screen, finding a screen's fragments, tapping list rows, and another user's calls to the server.
 */
public abstract class MenuScreenSupport extends TestSupport {

    /**
     * From the student home, the menu tab's entry of that name.
     */
    public static Activity openStudentMenu(Activity home, String entry) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        // Runs the work the tab switch posts, so the menu list exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
        // Rows become children only once laid out, so only entries that fit the 480 x 800 screen
        // can be found.
        layout(home.getWindow().getDecorView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (entry.equals(((TextView) item.findViewById(R.id.menu_item_name)).getText().toString())) {
                item.performClick();
                return nextActivity();
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * From the staff home, the menu tab's tile with that id.
     */
    public static Activity openStaffMenu(Activity home, int tile) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        // Runs the work the tab switch posts, so the tile exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(home, tile);
        return nextActivity();
    }

    /**
     * The first fragment of that type on the screen, at any depth.
     */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = findFragment(activity, type);
        assertNotNull("no " + type.getSimpleName() + " on " + activity, found);
        return found;
    }

    /**
     * The first fragment of that type with a view on the screen, or null.
     */
    public static <T extends Fragment> T findFragment(Activity activity, Class<T> type) {
        // The screen must be a FragmentActivity, or this cast throws.
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A fragment without a view is passed over, but its child fragments are still
            // searched.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            // Depth first: a match inside an earlier fragment wins over its later siblings.
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * The visible texts of a fragment's view.
     */
    public static List<String> texts(Fragment fragment) {
        return visibleTexts(fragment.getView());
    }

    /**
     * A finger tap on the row at position (lists that take taps through a touch listener).
     */
    public static void tapRow(RecyclerView recycler, int position) {
        // findViewByPosition only returns rows that are laid out, so the window is laid out first.
        layout(recycler.getRootView());
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] list = new int[2];
        recycler.getLocationInWindow(list);
        // Coordinates are relative to the list: a 480 x 100 row at window y 300 in a list at y 200
        // is tapped at (240, 150).
        float x = at[0] - list[0] + row.getWidth() / 2f;
        float y = at[1] - list[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sent to the list rather than performClick, so item touch listeners see it; a down and an
        // up 10 ms apart at one point read as a tap, not a long press or drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The popup window shown last.
     */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Taps the row showing label in the list (listId) of the popup shown last.
     */
    public static void pickInPopup(int listId, String label) {
        View content = latestPopup().getContentView();
        // The popup has its own window, so its view tree needs its own layout pass.
        layout(content.getRootView());
        RecyclerView list = content.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out rows are searched, so the label's row must fit on screen.
            if (visibleTexts(list.getChildAt(i)).contains(label)) {
                tapRow(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + visibleTexts(list));
    }

    /**
     * Taps the view that opens a date picker and sets that day in it.
     */
    public static void pickDate(View opener, Calendar day) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) latestDialog();
        // Calendar months are zero-based, as updateDate expects, so they pass straight through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // updateDate alone fires no date-set callback; pressing the positive button does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A day from today.
     */
    public static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        // add rolls over months and years: Jan 30 plus 3 days is Feb 2, and negative days go back.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * Lays a window's views out on a phone-sized screen, as a frame would.
     */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Logs in on the server as another user and makes one GET as that user; returns the reply.
     */
    protected JsonObject getAs(String user, String password, boolean staff, String path) {
        try {
            OkHttpClient http = new OkHttpClient();
            // User and password go into the query string exactly as given, so they must not hold
            // characters a URL needs escaped; the form body is empty.
            JsonObject login = call(http, new Request.Builder().url(server.baseUrl() + "login?user_name=" + user
                    + "&password=" + password + "&user_type=" + (staff ? "teacher" : "student"))
                    .post(new FormBody.Builder().build()).build());
            // A reply without data.api_token throws a runtime exception here rather than an
            // AssertionError.
            String token = login.getAsJsonObject("data").get("api_token").getAsString();
            return call(http, new Request.Builder().url(server.baseUrl() + path).header("authorization", "Bearer " + token).build());
        } catch (IOException e) {
            // Network failures show up as test failures.
            throw new AssertionError(e);
        }
    }

    private static JsonObject call(OkHttpClient http, Request request) throws IOException {
        // Closing the response releases its connection; the body is read before that.
        try (Response response = http.newCall(request).execute()) {
            // The reply is parsed whatever its status and must be a JSON object.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
