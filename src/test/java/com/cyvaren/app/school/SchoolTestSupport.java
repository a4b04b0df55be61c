package com.cyvaren.app.school;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.TestSupport;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.robolectric.RuntimeEnvironment;

import java.util.List;


/**
 * Opening the school screens the way a user does (the menu of the student or staff home) and
 * tapping their lists.
 */
public abstract class SchoolTestSupport extends TestSupport {

    private Activity staffHome;

    /**
     * Logs in as the seeded student and taps the menu entry with that name.
     */
    protected static Activity openStudentMenu(String entry) {
        Activity home = showMenu(loginStudent());
        RecyclerView menu = home.findViewById(R.id.menu_recycler);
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
     * Logs in as the seeded teacher and taps the staff menu tile.
     */
    protected Activity openStaffMenu(int tile) {
        staffHome = showMenu(loginTeacher());
        return openStaffMenuAgain(tile);
    }

    /**
     * Taps another tile of the staff menu opened before.
     */
    protected Activity openStaffMenuAgain(int tile) {
        click(staffHome, tile);
        return nextActivity();
    }

    private static Activity showMenu(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        shadowOf(Looper.getMainLooper()).idle();
        layout(home.getWindow().getDecorView());
        return home;
    }

    /**
     * The first fragment of that type on the screen, at any depth.
     */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        T found = fragmentOrNull(activity, type);
        assertNotNull("no " + type.getSimpleName() + " on " + activity, found);
        return found;
    }

    protected static <T extends Fragment> T fragmentOrNull(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * A finger tap on the row at position of a list that takes taps through a touch listener.
     */
    protected static void tapRow(RecyclerView recycler, int position) {
        layout(recycler.getRootView());
        View row = recycler.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " not laid out", row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays a window's views out on a phone-sized screen, as a frame would.
     */
    protected static void layout(View root) {
        layout(root, 800);
    }

    private static void layout(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
    }

    /**
     * The texts of a school info staff page: its two tabs, then per section the type and each
     * member's name and designation (laid out on a tall screen, so every row is there).
     */
    protected static List<String> staffTab(View page) {
        shadowOf(Looper.getMainLooper()).idle();
        layout(page.getRootView(), 4000);
        return visibleTexts(page);
    }

    /**
     * What a video screen hands to its player. The system reports the network as connected and the
     * player's web page reports that the YouTube player is ready, as they would on a device (the
     * web page itself doesn't run here); the screen's player listener then loads its video, and
     * the call the player passes to its page is returned, e.g. "javascript:loadVideo('id', 0.0)".
     */
    protected static String videoLoaded(Activity screen) {
        WebView web = webView(screen.findViewById(R.id.video));
        waitUntil("the screen's player listener", () -> {
            for (Object l : ((YouTubePlayerBridge.YouTubePlayerBridgeCallbacks) web).getListeners()) {
                if (l.getClass().getName().startsWith(screen.getClass().getName())) return true;
            }
            return false;
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        assertNotNull("the player was not set up", bridge);
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webView(((ViewGroup) view).getChildAt(i));
                if (web != null) return web;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
