package com.cyvaren.app.school;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Opening the school screens the way a user does (the menu of the student or staff home), and
 * reading what they show.
 */
public abstract class SchoolTestSupport extends MenuScreenSupport {

    /**
     * Null until openStaffMenu runs. It keeps the logged-in staff home so a second tile can be
     * tapped without logging in again.
     */
    private Activity staffHome;

    /**
     * Logs in as the seeded student and taps the menu entry with that name.
     */
    protected static Activity openStudentMenu(String entry) {
        return openStudentMenu(loginStudent(), entry);
    }

    /**
     * Logs in as the seeded teacher and taps the staff menu tile.
     */
    protected Activity openStaffMenu(int tile) {
        staffHome = loginTeacher();
        return openStaffMenuAgain(tile);
    }

    /**
     * Taps another tile of the staff menu opened before.
     */
    protected Activity openStaffMenuAgain(int tile) {
        // Needs openStaffMenu to have run earlier in the same test. Otherwise staffHome is still
        // null.
        return openStaffMenu(staffHome, tile);
    }

    /**
     * The view of the screen's fragment of that type, once it has one.
     */
    protected static View page(Activity screen, Class<? extends Fragment> type) {
        // fragment() fails with an AssertionError while the fragment is not there yet. That counts
        // as "not yet", so the wait keeps polling instead of failing the test.
        waitUntil(type.getSimpleName(), () -> {
            try {
                return fragment(screen, type) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        return fragment(screen, type).getView();
    }

    /**
     * The texts of a school info staff page: its two tabs, then per section the type and each
     * member's name and designation (laid out on a tall screen, so every row is there).
     */
    protected static List<String> staffTab(View page) {
        // Runs pending main-thread work first, so rows posted by adapters exist before the view is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.getRootView();
        // An exact 480 x 4000 layout makes the list lay out every row. A normal-height screen
        // would leave lower rows unbound, and visibleTexts would miss them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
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
        // Matching on the class-name prefix also catches the screen's anonymous and inner listener
        // classes. Signalling ready before such a listener is registered would load no video.
        waitUntil("the screen's player listener", () -> {
            for (Object l : ((YouTubePlayerBridge.YouTubePlayerBridgeCallbacks) web).getListeners()) {
                if (l.getClass().getName().startsWith(screen.getClass().getName())) return true;
            }
            return false;
        });
        // The connectivity broadcast and idle come before the bridge lookup. The assertion below
        // fails if no bridge was registered by then.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        assertNotNull("the player was not set up", bridge);
        // Sent in the same order as on a device: first the iframe API is ready, then the player is
        // ready.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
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
