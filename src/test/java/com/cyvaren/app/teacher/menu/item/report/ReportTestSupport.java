package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.teacher.menu.item.attendance.AttendanceTestSupport;
import com.cyvaren.stub.State;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the staff report tests: the session list, the report tabs and rows with their term
 * and CA choices.
 */
public abstract class ReportTestSupport extends AttendanceTestSupport {

    /**
     * From the staff menu's reports to the report tabs of the open session.
     */
    protected static Activity openSession(String user, String password) {
        Activity sessions = openFromStaffMenu(user, password, R.id.menu_report);
        // Row 0 is the open session, the only one listed.
        tapRow(loaded(sessions.findViewById(R.id.recycler)), 0);
        return nextActivity();
    }

    /**
     * Opens the term and CA choices of a list row; returns the row.
     */
    protected static View expand(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that is not laid out, hence the assertion below.
        layout(list.getRootView());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        row.findViewById(R.id.go_next_profile).performClick();
        // Laid out again so that the opened term and CA lists have children.
        layout(list.getRootView());
        return row;
    }

    /**
     * Taps the choice (term or CA) with that label in a row's term or CA list.
     */
    protected static void choose(View row, int listId, String label) {
        RecyclerView list = row.findViewById(listId);
        // getChildCount counts only laid-out children, so a choice off screen is not found and
        // ends in the AssertionError.
        layout(row.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(label)) {
                list.getChildAt(i).performClick();
                // Runs the work the tap posted before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /**
     * The window shown last (a popup or a drop-down), laid out.
     */
    protected static View latestWindow() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The last name is the window added last. With no window shown, names is empty and this
        // throws.
        View root = windows.getRootView(names[names.length - 1]);
        layout(root);
        return root;
    }

    /**
     * Taps the row with that text in the list of the window shown last.
     */
    protected static void pickInPopup(String label) {
        View popup = latestWindow();
        RecyclerView list = popup.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(label)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no choice " + label + " in " + visibleTexts(popup));
    }

    /**
     * A GET of the stub server as the seeded student (as the student's own report screens ask).
     */
    protected String asStudent(String path) throws Exception {
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        okhttp3.Request login = new okhttp3.Request.Builder().url(server.baseUrl() + "login?user_name=" + STUDENT + "&password="
                + STUDENT_PASSWORD + "&user_type=student").post(okhttp3.RequestBody.create(null, new byte[0])).build();
        String token;
        try (okhttp3.Response r = http.newCall(login).execute()) {
            // The login answer carries the token at data.api_token.
            token = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data").get("api_token").getAsString();
        }
        okhttp3.Request get = new okhttp3.Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer " + token).build();
        try (okhttp3.Response r = http.newCall(get).execute()) {
            return r.body().string();
        }
    }

    /**
     * The scores held on the server for a student in the current session's first term,
     * "subject_id/ca_id=score".
     */
    protected List<String> scores(int studentId) {
        return server.withState(st -> {
            List<String> out = new ArrayList<>();
            // Term 4 is the current session's first term. Callers compare lists in order, so the
            // order filter returns is kept.
            for (JsonObject s : st.filter("report_scores", s -> State.same(s, "student_id", studentId) && State.same(s, "term_id", 4))) {
                // Exam rows have no CA id and come out as "subject/null".
                out.add(State.str(s, "subject_id") + "/" + State.str(s, "ca_id") + "=" + State.str(s, "score"));
            }
            return out;
        });
    }
}
