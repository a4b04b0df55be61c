/*
 * Opens each of the student's school screens from the student menu with openStudentMenu, against
 * the stub server, and checks lists, popups, started activities and downloaded files. Several
 * tests change the server state through withState before opening a screen, to cover paging edges,
 * empty data and staff grouping. sections is the helper that picks the section headers out of a
 * staff tab's texts.
 */
package com.cyvaren.app.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.cyvaren.CyvaRenActivity;
import com.cyvaren.app.parent.menu.items.event.EventFragment;
import com.cyvaren.app.parent.menu.items.galleries.photo.PhotoGalleryDetailsActivity;
import com.cyvaren.app.parent.menu.items.galleries.photo.PhotoPagerActivity;
import com.cyvaren.app.parent.menu.items.galleries.video.VideoActivity;
import com.cyvaren.app.parent.menu.items.info.AboutUsFragment;
import com.cyvaren.app.parent.menu.items.info.InfoSchoolFragment;
import com.cyvaren.app.parent.menu.items.info.OutStaffFragment;
import com.cyvaren.stub.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The student's school screens (documents, events, galleries, school info, the app's info page),
 * each opened from the student menu against the stub server.
 */
public class StudentSchoolTest extends SchoolTestSupport {

    @Test
    public void documentsLoadNewestFirstAndDownloadTheServedFile() throws Exception {
        Activity screen = openStudentMenu("Documents");
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitUntil("the documents", () -> list.getAdapter().getItemCount() == 2);
        // A layout pass is needed so findViewByPosition returns row views instead of null.
        layout(screen.getWindow().getDecorView());
        View handbook = list.getLayoutManager().findViewByPosition(1);
        // The newer notice is row 0 and the handbook row 1.
        assertEquals("PTA Meeting Notice", text(list.getLayoutManager().findViewByPosition(0), R.id.document_title));
        assertEquals("Student Handbook", text(handbook, R.id.document_title));

        handbook.findViewById(R.id.imageView25).performClick();
        // The download counts as done when the row's textView106 becomes visible; the toast then
        // gives the saved path after a fixed prefix, which is stripped off.
        waitUntil("the download", () -> handbook.findViewById(R.id.textView106).getVisibility() == View.VISIBLE);
        String path = latestToast().replace("Path to file - ", "");
        assertTrue(path.endsWith("Documents/Student Handbook.pdf"));
        // The file on disk must match the stub server's handbook.pdf byte for byte.
        assertArrayEquals(Files.readAllBytes(server.dir().resolve("files/handbook.pdf")), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void eventsLoadReloadOnPullAndShowTheTappedEvent() {
        Activity screen = openStudentMenu("Events");
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitUntil("the events", () -> list.getAdapter().getItemCount() == 2);
        layout(screen.getWindow().getDecorView());
        // Each row is labelled Done or Upcoming; the stub data has one of each.
        assertEquals("Done", text(list.getLayoutManager().findViewByPosition(0), R.id.textView109));
        assertEquals("Upcoming", text(list.getLayoutManager().findViewByPosition(1), R.id.textView109));

        // A third event is added on the server, and onRefresh is called directly as a pull would
        // call it, to show the list loads again.
        server.withState(st -> st.add("events", State.object("event_title", "Prize Giving", "event_image", "/files/event.png",
                "event_venue", "School hall", "event_date", "2030-07-10", "start_time", "10:00 AM", "end_time", "12:00 PM",
                "event_description", "Prizes for the year's best.")));
        fragment(screen, EventFragment.class).onRefresh();
        waitUntil("the new event", () -> list.getAdapter().getItemCount() == 3);

        tapRow(list, 2);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's texts come in layout order: close, title, description, then venue, date, and
        // the start and end times joined by " - ".
        assertEquals(Arrays.asList("Close", "Prize Giving", "Prizes for the year's best.", "Venue: School hall",
                "Date: 2030-07-10", "Time: 10:00 AM - 12:00 PM"), visibleTexts(popup));
    }

    @Test
    public void photoGalleriesPageTheFilesAndOpenThePagerAtTheTappedPhoto() {
        Activity screen = openStudentMenu("Photo Gallery");
        RecyclerView galleries = screen.findViewById(R.id.recycler);
        waitUntil("the galleries", () -> galleries.getAdapter().getItemCount() == 3);
        // The galleries are shown in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) galleries.getLayoutManager()).getSpanCount());

        tapRow(galleries, 2);
        Activity album = nextActivity();
        assertTrue(album instanceof PhotoGalleryDetailsActivity);
        assertEquals("Graduation Day", text(album.getWindow().getDecorView(), R.id.textView9));
        RecyclerView files = album.findViewById(R.id.recycler);
        View loadMore = album.findViewById(R.id.loadMore);
        // Files come ten to a page: the first page gives 10 rows with Load more shown, the second
        // adds the last 2 and hides it.
        waitUntil("the first page", () -> files.getAdapter().getItemCount() == 10 && loadMore.getVisibility() == View.VISIBLE);
        loadMore.performClick();
        waitUntil("the second page", () -> files.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, loadMore.getVisibility());

        layout(album.getWindow().getDecorView());
        // Scrolling to row 11 before the tap makes sure its view exists for tapRow.
        files.scrollToPosition(11);
        tapRow(files, 11);
        Activity pager = nextActivity();
        assertTrue(pager instanceof PhotoPagerActivity);
        // The pager opens at index 11, the tapped twelfth photo, so the counter reads "12 / 12".
        assertEquals(11, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("12 / 12", text(pager.getWindow().getDecorView(), R.id.photo_counter));
    }

    @Test
    public void aFullLastPageOfFilesOffersNoMore() {
        // Drops files from the front of gallery 3 until exactly 10 remain, so the album's first
        // page is full and is also the last.
        server.withState(st -> {
            while (st.findById("extra_galleries", 3).getAsJsonArray("files").size() > 10) {
                st.findById("extra_galleries", 3).getAsJsonArray("files").remove(0);
            }
            return null;
        });
        Activity screen = openStudentMenu("Photo Gallery");
        RecyclerView galleries = screen.findViewById(R.id.recycler);
        waitUntil("the galleries", () -> galleries.getAdapter().getItemCount() == 3);
        tapRow(galleries, 2);
        Activity album = nextActivity();
        RecyclerView files = album.findViewById(R.id.recycler);
        waitUntil("the files", () -> files.getAdapter().getItemCount() == 10);
        // With exactly one full page of 10, the screen must not offer Load more.
        assertEquals(View.GONE, album.findViewById(R.id.loadMore).getVisibility());
    }

    @Test
    public void noGalleriesShowTheEmptyText() {
        // Both gallery keys are removed from the root, so the screen receives no galleries at all.
        server.withState(st -> {
            st.root().remove("galleries");
            st.root().remove("extra_galleries");
            return null;
        });
        Activity screen = openStudentMenu("Photo Gallery");
        waitUntil("the empty text", () -> screen.findViewById(R.id.noinfotext).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void aVideoGalleryPlaysItsFirstVideo() {
        Activity screen = openStudentMenu("Video Gallery");
        RecyclerView galleries = screen.findViewById(R.id.recycler);
        waitUntil("the video galleries", () -> galleries.getAdapter().getItemCount() == 2);
        // Row 1, the second video gallery, plays its own first video id.
        tapRow(galleries, 1);
        Activity video = nextActivity();
        assertTrue(video instanceof VideoActivity);
        assertEquals("javascript:loadVideo('hA7sSports2', 0.0)", videoLoaded(video));
    }

    @Test
    public void schoolInfoShowsTheAboutPageAndTheStaffByType() {
        Activity screen = openStudentMenu("School Info");
        View about = page(screen, AboutUsFragment.class);
        assertTrue(text(about, R.id.big_info).startsWith("Hillcrest Academy is a day secondary school"));
        assertEquals("07:30 AM - 02:30 PM", text(about, R.id.working_time));
        assertEquals("Grace Adeyemi", text(about, R.id.textView108));
        assertEquals("Principal", text(about, R.id.textView107));

        about.findViewById(R.id.school_email).performClick();
        // The email tap starts a chooser, and the mailto intent is carried inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:office@hillcrest-academy.test", mail.getDataString());
        about.findViewById(R.id.web_site).performClick();
        // The web site link opens a page served from the stub server's own origin.
        assertEquals(server.origin() + "/files/website.html", shadowOf(screen).getNextStartedActivity().getDataString());

        click(screen, R.id.notification_tab);
        View staff = page(screen, OutStaffFragment.class);
        assertEquals(Arrays.asList("Academic", "Non-Academic", "PRINCIPAL", "Grace Adeyemi", "Principal",
                "TEACHERS", "Samuel Okafor", "Mathematics Teacher", "Amaka Eze", "English Teacher"), staffTab(staff));
        staff.findViewById(R.id.non_academic_tab).performClick();
        assertEquals(Arrays.asList("Academic", "Non-Academic", "FINANCE", "Musa Ibrahim", "Bursar", "SECURITY", "Musa Danjuma", "Gate Security"), staffTab(staff));
    }

    @Test
    public void aSchoolInfoReplyThatComesAfterTheScreenIsGoneIsLetGo() {
        Activity screen = openStudentMenu("School Info");
        page(screen, AboutUsFragment.class);
        // getSchoolProfile is called again so a request is pending when recreate destroys the
        // screen; the wait ends once the shared progress HUD is dismissed.
        fragment(screen, InfoSchoolFragment.class).getSchoolProfile();
        screen.recreate();
        waitUntil("the reply", () -> !ShowDialog.progressHUD.isShowing());
    }

    /**
     * Sections come in the order of the staff types' rank, and only "academic" staff are under
     * the academic tab, whatever case the records use.
     */
    @Test
    public void theStaffAreGroupedByTypeInRankOrder() {
        // Each added record has its own staff_type, so every new type gets a section whose place
        // in the rank order can be checked.
        server.withState(st -> {
            st.add("staff", State.object("first_name", "Bola", "last_name", "Ade", "staff_type", "exam_officer",
                    "academic_type", "ACADEMIC", "designation", "Exam Officer"));
            st.add("staff", State.object("first_name", "Kemi", "last_name", "Oni", "staff_type", "vp_academic",
                    "academic_type", "Academic", "designation", "Vice Principal"));
            st.add("staff", State.object("first_name", "Yusuf", "last_name", "Bello", "staff_type", "security",
                    "academic_type", "Non-Academic", "designation", "Gate Keeper"));
            return st.add("staff", State.object("first_name", "Ngozi", "last_name", "Uche", "staff_type", "administrator",
                    "academic_type", "Non Academic", "designation", "Secretary"));
        });
        Activity screen = openStudentMenu("School Info");
        page(screen, AboutUsFragment.class);
        click(screen, R.id.notification_tab);
        View staff = page(screen, OutStaffFragment.class);
        List<String> academic = staffTab(staff);
        // The new vp_academic and exam_officer types land between the principal and the teachers,
        // and administrator sits between finance and security.
        assertEquals(Arrays.asList("PRINCIPAL", "VICE PRINCIPAL ACADEMIC", "EXAM OFFICER", "TEACHERS"), sections(academic));
        staff.findViewById(R.id.non_academic_tab).performClick();
        assertEquals(Arrays.asList("FINANCE", "ADMINISTRATIVE", "SECURITY"), sections(staffTab(staff)));
    }

    private static List<String> sections(List<String> texts) {
        List<String> out = new ArrayList<>();
        // A text counts as a section header when it already equals its upper-case form, so
        // "TEACHERS" is kept and "Bursar" is not; texts starting with "+" also equal their upper
        // case and are left out.
        for (String t : texts) if (t.equals(t.toUpperCase()) && !t.startsWith("+")) out.add(t);
        return out;
    }

    @Test
    public void theAppsInfoPageShowsItsContent() {
        Activity screen = openStudentMenu("About the App");
        assertTrue(screen instanceof CyvaRenActivity);
        // The intro text is read from the string resource, so the check follows whatever that
        // resource holds.
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("About CyvaRen", "Version 1.0",
                RuntimeEnvironment.getApplication().getString(R.string.cyvaren_intro))));
    }
}
