/*
 * Tests the report sessions list and the three-tab report screen. It checks which session is
 * listed, which tab each role starts on and may open, and the teacher's student list with its name
 * search. It also drives the principal's class, arm and department filter through to one student's
 * CA report. page reads the pager's current index; names idles and lays out a list, then reads
 * every row's name. openFilter and pick work the principal's filter, which opens as a separate
 * window and is read back as the window shown last.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.CustomViewPager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The report sessions, the three report tabs and who may open them, and viewing results.
 */
public class ReportTabsTest extends ReportTestSupport {

    private static int page(Activity tabs) {
        // Index 0 holds the by-subject tab, 1 the enter-result tab and 2 the view-result tab, as
        // these tests use them.
        return ((CustomViewPager) tabs.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private static List<String> names(RecyclerView students) {
        // Idles and lays out first, so that rows rebound after a filter change can be found by
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        layout(students.getRootView());
        List<String> out = new java.util.ArrayList<>();
        // Counts from the adapter, so the names reflect the items left by the current search.
        for (int i = 0; i < students.getAdapter().getItemCount(); i++) {
            out.add(text(students.getLayoutManager().findViewByPosition(i), R.id.route_name));
        }
        return out;
    }

    /**
     * The principal's class, arm and department filter, opened.
     */
    private static android.view.View openFilter(ViewResultPrincipalFragment page) {
        // The button opens the filter as a new window, returned as the one shown last.
        page.getView().findViewById(R.id.viewStudentReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return latestWindow();
    }

    /**
     * Opens a picker of the principal's filter and taps the choice with that label.
     */
    private static void pick(android.view.View filter, int picker, String label) {
        filter.findViewById(picker).performClick();
        // The picker opens its own popup, which pickInPopup finds as the window shown last.
        pickInPopup(label);
    }

    @Test
    public void onlyTheOpenSessionIsListedAndATeacherOpensEveryTab() {
        Activity sessions = openFromStaffMenu(TEACHER, TEACHER_PASSWORD, R.id.menu_report);
        RecyclerView list = loaded(sessions.findViewById(R.id.recycler));
        // Exactly one row is listed: the open session.
        assertEquals(Collections.singletonList("2026/2027 Session Report Entry"), visibleTexts(list));
        tapRow(list, 0);
        Activity tabs = nextActivity();
        assertEquals(0, page(tabs));
        // Each subject row is followed by its department scope, so two subjects give four visible
        // texts.
        assertEquals(Arrays.asList("Mathematics", "All departments - JSS 1", "Basic Science", "All departments - JSS 1"),
                visibleTexts(loaded(fragment(tabs, EnterBySubjectFragment.class).getView().findViewById(R.id.recycler))));
        click(tabs, R.id.timeline_tab);
        assertEquals(1, page(tabs));
        click(tabs, R.id.notification_tab);
        assertEquals(2, page(tabs));
    }

    @Test
    public void aPrincipalStartsOnTheResultsAndMayNotEnterScores() {
        Activity tabs = openSession(PRINCIPAL, PRINCIPAL_PASSWORD);
        // A principal starts on the results tab, index 2.
        assertEquals(2, page(tabs));
        click(tabs, R.id.timeline_tab3);
        // Both entry tabs are refused with a toast, and the pager stays on index 2.
        assertEquals("Not Authorized", latestToast());
        click(tabs, R.id.timeline_tab);
        assertEquals("Not Authorized", latestToast());
        assertEquals(2, page(tabs));
    }

    @Test
    public void theClassesStudentsLoadAndFilterByName() {
        Activity tabs = openSession(TEACHER, TEACHER_PASSWORD);
        click(tabs, R.id.notification_tab);
        ViewResultFragment page = fragment(tabs, ViewResultFragment.class);
        pickClass(page, "JSS 1 / A");
        RecyclerView students = loaded(page.getView().findViewById(R.id.recycler));
        assertEquals(Arrays.asList("Ada Nkem Obi", "Tunde Bello"), names(students));
        ((EditText) page.getView().findViewById(R.id.search)).setText("TUN");
        assertEquals(Collections.singletonList("Tunde Bello"), names(students));
    }

    @Test
    public void aPrincipalChoosesClassArmAndDepartmentBeforeAReportIsAsked() {
        Activity tabs = openSession(PRINCIPAL, PRINCIPAL_PASSWORD);
        ViewResultPrincipalFragment page = fragment(tabs, ViewResultPrincipalFragment.class);
        android.view.View filter = openFilter(page);
        pick(filter, R.id.class_container, "SS 1");
        // With only a class chosen, asking for the report is refused.
        filter.findViewById(R.id.getReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select all parameters", latestToast());
        // The filter is reopened and taken again as the window shown last before the arm and
        // department are picked.
        page.getView().findViewById(R.id.viewStudentReport).performClick();
        filter = latestWindow();
        pick(filter, R.id.division_container, "A");
        pick(filter, R.id.department_container, "Science");
        filter.findViewById(R.id.getReport).performClick();
        // The SS 1, arm A and Science choice lists one student.
        RecyclerView students = loaded(page.getView().findViewById(R.id.studentListView));
        assertEquals(Collections.singletonList("Ifeoma Nwosu"), names(students));
    }

    @Test
    public void aPrincipalOpensAJssClassUnderAllDepartmentsAndSeesAStudentsScores() {
        Activity tabs = openSession(PRINCIPAL, PRINCIPAL_PASSWORD);
        ViewResultPrincipalFragment page = fragment(tabs, ViewResultPrincipalFragment.class);
        android.view.View filter = openFilter(page);
        pick(filter, R.id.class_container, "JSS 1");
        pick(filter, R.id.division_container, "A");
        // A JSS class is opened under the All departments choice.
        pick(filter, R.id.department_container, "All departments");
        filter.findViewById(R.id.getReport).performClick();
        RecyclerView students = loaded(page.getView().findViewById(R.id.studentListView));
        assertEquals(Arrays.asList("Ada Nkem Obi", "Tunde Bello"), names(students));

        // Expands the first student and picks First CA, which opens that student's report window.
        choose(expand(students, 0), R.id.caListView, "First CA");
        waitUntil("Ada's report", () -> latestWindow().findViewById(R.id.report_view) != null);
        RecyclerView rows = latestWindow().findViewById(R.id.report_view).findViewById(R.id.recycler);
        // Lays out the report so its rows exist; in child 1, the seeded 8.5 out of 10 is shown as
        // 85 with grade A.
        layout(rows.getRootView());
        // Ada's seeded first CA: 8.5 of 10 in Mathematics.
        assertEquals(Arrays.asList("Mathematics", "First Term", "85", "A"), visibleTexts(rows.getChildAt(1)));
    }
}
