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

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's timetable from the menu: the class timetable a weekday at a time, the C.A. test
 * and the examination timetables.
 */
public class TimetableTest extends MenuScreenSupport {

    private static RecyclerView list(Activity screen, Class<? extends Fragment> page) {
        return fragment(screen, page).getView().findViewById(R.id.recycler);
    }

    private static List<String> classSubjects(Activity screen) {
        List<String> subjects = new ArrayList<>();
        for (GetClassTimetableResponse row : ((ClassRoomAdapter) list(screen, ClassRoomFragment.class).getAdapter()).getData()) {
            subjects.add(row.subject);
        }
        return subjects;
    }

    private Activity openTimetable() {
        Activity screen = openStudentMenu(loginStudent(), "Timetable");
        waitUntil("Monday's classes", () -> classSubjects(screen).size() == 2);
        return screen;
    }

    private static void showPage(Activity screen, int page) {
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void classTestAndExamTimetablesLoad() {
        Activity screen = openTimetable();
        assertEquals("Mathematics", classSubjects(screen).get(0));
        showPage(screen, 1);
        waitUntil("the C.A. tests", () -> ((CATestAdapter) list(screen, CATestFragment.class).getAdapter()).getData().size() == 1);
        assertEquals("Mathematics", ((CATestAdapter) list(screen, CATestFragment.class).getAdapter()).getData().get(0).subject);
        showPage(screen, 2);
        waitUntil("the examinations", () -> ((ExamAdapter) list(screen, ExaminationFragment.class).getAdapter()).getData().size() == 2);
        assertEquals("English Language", ((ExamAdapter) list(screen, ExaminationFragment.class).getAdapter()).getData().get(1).subject);
    }

    @Test
    public void aDayTabShowsOnlyThatDaysClasses() {
        Activity screen = openTimetable();
        View page = fragment(screen, ClassRoomFragment.class).getView();
        page.findViewById(R.id.textView125).performClick();
        assertEquals(List.of("Basic Science"), classSubjects(screen));
        page.findViewById(R.id.textView124).performClick();
        assertEquals(List.of(), classSubjects(screen));
        assertEquals(View.VISIBLE, page.findViewById(R.id.noinfotext).getVisibility());
        page.findViewById(R.id.textView126).performClick();
        assertEquals(List.of("Mathematics", "English Language"), classSubjects(screen));
        assertEquals(View.GONE, page.findViewById(R.id.noinfotext).getVisibility());
    }
}
