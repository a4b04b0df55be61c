/*
 * Drives the staff bus screen as a logged-in teacher against the stub server. The first test waits
 * for the two seeded routes, adds a third route to the server state, calls the fragment's refresh
 * hook directly and then taps a row to read the driver popup. The second test clears the server's
 * auth tokens so every reload is refused, checks that the spinner stops, then starts another
 * reload and recreates the activity before its reply lands.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.stub.State;

import org.junit.Test;

import java.util.List;

/**
 * Bus routes from the staff menu: the list, a pull that reloads it, a route's driver.
 */
public class BusTeacherTest extends MenuScreenSupport {

    @Test
    public void routesLoadReloadOnPullAndARowShowsItsDriver() {
        Activity screen = openStaffMenu(loginTeacher(), R.id.menu_bus);
        RecyclerView list = screen.findViewById(R.id.recycler);
        BusTeacherAdapter adapter = (BusTeacherAdapter) list.getAdapter();
        // Routes load asynchronously, so checking the adapter's size at once would race the
        // request.
        waitUntil("the routes", () -> adapter.getData().size() == 2);
        assertEquals("Northvale Central", adapter.getData().get(0).getMainRoute());

        server.withState(st -> st.add("bus_routes", State.object("main_route", "Hill View", "route", "Hill View - Ridge Road",
                "driver_name", "Bola Ade", "driver_mobile", "+234 800 000 4003", "driver_pic", "/files/avatar_staff.png",
                "pickup_from", "06:40 AM", "pickup_to", "07:05 AM", "drop_off_from", "02:50 PM", "drop_off_to", "03:25 PM")));
        fragment(screen, BusTeacherFragment.class).onRefresh();
        waitUntil("the reloaded routes", () -> adapter.getData().size() == 3);

        // Row 1 is a seeded route, so the popup shows its driver, its route and its pickup window
        // joined as "from - to".
        tapRow(list, 1);
        List<String> popup = visibleTexts(latestPopup().getContentView());
        assertTrue(popup.contains("Peter Udo"));
        assertTrue(popup.contains("Lake Road - Garden Avenue"));
        assertTrue(popup.contains("06:30 AM - 07:10 AM"));
    }

    @Test
    public void aRefusedReloadStopsTheSpinnerAndOneThatComesAfterTheScreenIsGoneIsLetGo() {
        Activity screen = openStaffMenu(loginTeacher(), R.id.menu_bus);
        waitUntil("the routes", () -> ((BusTeacherAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getData().size() == 2);
        // The server ends the session, so each reload is refused.
        server.withState(st -> {
            st.obj("auth_tokens").entrySet().clear();
            return null;
        });
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // Turned on first so that the wait below proves the refused reply switched it off.
        refresh.setRefreshing(true);
        fragment(screen, BusTeacherFragment.class).onRefresh();
        waitUntil("the refused reload", () -> !refresh.isRefreshing());
        fragment(screen, BusTeacherFragment.class).onRefresh();
        // The second reload is still pending when the screen is rebuilt, so the wait only passes
        // once its late reply has been handled without the old screen.
        screen.recreate();
        waitUntil("the reply", () -> !ShowDialog.progressHUD.isShowing());
    }
}
