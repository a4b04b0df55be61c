package com.cyvaren.app.teacher.menu.item.attendance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * Helpers of the staff attendance, gate and report tests: the staff menu, fragments inside a
 * screen, taps on list rows, the class picker and the network state.
 */
public abstract class AttendanceTestSupport extends TestSupport {

    /**
     * Logs in as that staff member and opens an item of the staff menu; returns the screen opened.
     */
    protected static Activity openFromStaffMenu(String user, String password, int menuItem) {
        // The staff menu sits under the navigation_gifts tab, which is selected before the item is
        // clicked.
        Activity home = login(user, password, true);
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, menuItem);
        // Returns the activity the menu item started.
        return nextActivity();
    }

    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " on " + activity, found);
        return found;
    }

    /**
     * Depth first through child fragment managers. Returns the first match in manager order, or
     * null when none is found.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Picks a class in the class picker of the fragment's page.
     */
    protected static void pickClass(Fragment page, String label) {
        // The class picker is a child fragment of the page, not of the activity.
        Fragment picker = find(page.getChildFragmentManager(), ClassDepartmentSelectionFragment.class);
        assertNotNull("no class picker", picker);
        RecyclerView classes = picker.getView().findViewById(R.id.recyclerView);
        // The classes come from the server. Rows are searched only after the adapter has some and
        // a layout has made them.
        waitUntil("the classes", () -> classes.getAdapter().getItemCount() > 0);
        layout(page.getView().getRootView());
        for (int i = 0; i < classes.getChildCount(); i++) {
            if (visibleTexts(classes.getChildAt(i)).contains(label)) {
                classes.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no laid-out row shows the label, including a row below the 800px window.
        throw new AssertionError("no class " + label);
    }

    /**
     * The number of rows once the list has any.
     */
    protected static RecyclerView loaded(RecyclerView list) {
        // Returns the list itself, laid out so its rows can be read.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list.getRootView());
        return list;
    }

    /**
     * A finger tap on the row at position (lists that take taps through a touch listener).
     */
    protected static void tapRow(RecyclerView recycler, int position) {
        // Lays out first, since findViewByPosition returns null for a row that does not exist. The
        // row must fall inside the 480x800 window.
        layout(recycler.getRootView());
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        // The centre of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart reads as a tap, not a scroll or a long
        // press.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fixed 480x800 size. Views past it are not laid out, so helpers that read rows only see what
     * fits.
     */
    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Whether an alert dialog "title: message" starting with that text has been shown in this
     * test (other dialogs may be shown after it).
     */
    protected static boolean alertShown(String start) {
        // Every dialog shown in this test is checked, not only the latest. A null title reads as
        // "null: ...".
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                String text = shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
                if (text.startsWith(start)) return true;
            }
        }
        return false;
    }

    /**
     * Turns the device's network off, or on again as a validated network, telling the system's
     * network listeners (WorkManager's among them).
     */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = connectivity();
        // Offline is a capabilities object without INTERNET and VALIDATED.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The old NetworkInfo is updated too, so code that checks either API sees the same state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Setting the state does not reach the registered callbacks by itself.
        tellNetworkListeners();
    }

    /**
     * Tells the network listeners the current state again (a listener registered while the state
     * was changing hears it too).
     */
    protected static void tellNetworkListeners() {
        ConnectivityManager cm = connectivity();
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Iterates over a copy, because a callback may register or unregister while it is told.
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
