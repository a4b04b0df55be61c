package com.cyvaren.app.parent.menu.items;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the fee and report tests: opening a screen from the student home's menu, finding a
 * fragment on a screen, the rows of a list, taps on rows and texts, and the popup last shown.
 */
public abstract class FeeReportTestSupport extends TestSupport {

    /**
     * FileProvider keeps the folders it shares in a static cache, which would still name an
     * earlier test's storage folder (before these tests, and for the tests after them).
     */
    @Before
    @After
    public void forgetSharedFolders() throws ReflectiveOperationException {
        // Reaches the private static cache by reflection. If that field is renamed, this throws
        // and every test of the class fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Logs in as the seeded student and opens a menu entry of the student home.
     */
    protected static Activity openFromMenu(String entry) {
        return openFromMenu(loginStudent(), entry);
    }

    /**
     * Opens a menu entry of the student home already shown.
     */
    protected static Activity openFromMenu(Activity home, String entry) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
        // Only laid-out rows exist as children, so an entry below the 800 px screen is not found.
        layout(home.getWindow().getDecorView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (entry.equals(((TextView) item.findViewById(R.id.menu_item_name)).getText().toString())) {
                item.performClick();
                // The activity the menu entry started.
                return nextActivity();
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * The first fragment of that type on the screen, at any depth.
     */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " on " + activity, found);
        return found;
    }

    /**
     * Depth-first: a fragment is tested before its child fragments, and the first match wins.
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
     * The shown texts of each laid-out row of a list, top to bottom.
     */
    protected static List<List<String>> rowTexts(RecyclerView list) {
        // Only rows laid out on the 480 × 800 screen are returned. Rows further down are missing.
        layout(list.getRootView());
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(visibleTexts(list.getChildAt(i)));
        return rows;
    }

    /**
     * The laid-out row at position.
     */
    protected static View row(RecyclerView list, int position) {
        layout(list.getRootView());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        return row;
    }

    /**
     * A finger tap on the row at position (lists that take taps through a touch listener).
     */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre, in the list's coordinates. Down and up 10 ms apart make a tap.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first shown view under root whose text is text.
     */
    protected static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        // A view that is not VISIBLE is skipped with everything under it.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The content of the popup window shown last.
     */
    protected static View popup() {
        // Fails the test if no popup has been shown yet.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup shown", window);
        return window.getContentView();
    }

    /**
     * Lays a window's views out on a phone-sized screen, as a frame would.
     */
    protected static void layout(View root) {
        // Exact 480 × 800 specs give every view a size, so lists create and place their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
