/*
 * Checks the student's timetable screen, a ViewPager of class, C.A. test and examination pages,
 * against the stub server. rows finds whichever page fragment is asked for and returns its
 * adapter's data, treating a page not yet created as empty, so waitUntil can poll it before the
 * pager builds that page. classSubjects maps the class page's rows to subject names, and
 * openTimetable waits for two of them, so each test starts after the opening day's classes have
 * loaded. showPage switches the pager and idles so the new page attaches.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's timetable from the menu: the class timetable a weekday at a time, the C.A. test
 * and the examination timetables.
 */
public class TimetableTest extends MenuScreenSupport {

    /**
     * What a page's list holds; empty while the page is not there yet.
     */
    private static List<?> rows(Activity screen, Class<? extends Fragment> page) {
        Fragment f = findFragment(screen, page);
        // An empty list instead of a failure lets waitUntil keep polling until the pager creates
        // this page.
        if (f == null) return List.of();
        RecyclerView list = f.getView().findViewById(R.id.recycler);
        // The adapter's type decides how its data is read; anything other than the class or C.A.
        // test adapter is cast to ExamAdapter and throws if it is not one.
        if (list.getAdapter() instanceof ClassRoomAdapter) return ((ClassRoomAdapter) list.getAdapter()).getData();
        if (list.getAdapter() instanceof CATestAdapter) return ((CATestAdapter) list.getAdapter()).getData();
        return ((ExamAdapter) list.getAdapter()).getData();
    }

    private static List<String> classSubjects(Activity screen) {
        List<String> subjects = new ArrayList<>();
        for (Object row : rows(screen, ClassRoomFragment.class)) {
            subjects.add(((GetClassTimetableResponse) row).subject);
        }
        return subjects;
    }

    private Activity openTimetable() {
        Activity screen = openStudentMenu(loginStudent(), "Timetable");
        // Two subjects are what the stub serves for the day the page opens on.
        waitUntil("Monday's classes", () -> classSubjects(screen).size() == 2);
        return screen;
    }

    private static void showPage(Activity screen, int page) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(page);
        // Idling lets the pager create and attach the chosen page's fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void classTestAndExamTimetablesLoad() {
        Activity screen = openTimetable();
        assertEquals("Mathematics", classSubjects(screen).get(0));
        showPage(screen, 1);
        // Page 1 holds the C.A. tests and page 2 the examinations.
        waitUntil("the C.A. tests", () -> rows(screen, CATestFragment.class).size() == 1);
        assertEquals("Mathematics", ((GetContinuesAssessmentTimetableResponse) rows(screen, CATestFragment.class).get(0)).subject);
        showPage(screen, 2);
        waitUntil("the examinations", () -> rows(screen, ExaminationFragment.class).size() == 2);
        assertEquals("English Language", ((GetExamTimetableResponse) rows(screen, ExaminationFragment.class).get(1)).subject);
    }

    @Test
    public void aDayTabShowsOnlyThatDaysClasses() {
        Activity screen = openTimetable();
        View page = fragment(screen, ClassRoomFragment.class).getView();
        // Each day tab filters the data already loaded, so the assertions follow the click without
        // waiting.
        page.findViewById(R.id.textView125).performClick();
        assertEquals(List.of("Basic Science"), classSubjects(screen));
        page.findViewById(R.id.textView124).performClick();
        // A day with no classes leaves the list empty and shows the no-info text.
        assertEquals(List.of(), classSubjects(screen));
        assertEquals(View.VISIBLE, page.findViewById(R.id.noinfotext).getVisibility());
        page.findViewById(R.id.textView126).performClick();
        // Back on the opening day, both subjects return and the no-info text is hidden again.
        assertEquals(List.of("Mathematics", "English Language"), classSubjects(screen));
        assertEquals(View.GONE, page.findViewById(R.id.noinfotext).getVisibility());
    }
}
