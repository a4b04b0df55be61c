/*
 * Exercises the student report screens end to end against the stub server: the sessions list, a
 * session's terms with the standard and early years tabs, a term's CA list, the report viewer and
 * its download button. openSession, openTerm and openTermReport each click a row or field and
 * return the activity it starts, so tests chain them as navigation paths. Several tests change
 * server state first, by posting a score entry or adding early years reports and subscription
 * payments, then check that the labels, the percentages worked out by the server, and whether a
 * download writes a PDF or shows a payment popup follow from that state. Written PDFs are checked
 * by reading their bytes and searching for text.
 */
package com.cyvaren.app.parent.menu.items.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.FeeReportTestSupport;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.stub.State;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The student's reports, opened from the student home's menu: the report sessions, the CA, term
 * and session reports worked out by the server, the early years report, and the ICT subscription
 * check before a report is downloaded.
 */
public class ReportTest extends FeeReportTestSupport {

    @Test
    public void reportSessionsLoadAndASessionOpensItsTerms() {
        Activity reports = openFromMenu("Reports");
        RecyclerView sessions = sessions(reports);
        // Each row is the list of its texts; a session row has a single label.
        assertEquals(Arrays.asList(Arrays.asList("2025/2026 Session Report"), Arrays.asList("2026/2027 Session Report")), rowTexts(sessions));
        assertTrue(visibleTexts(reports.getWindow().getDecorView()).containsAll(Arrays.asList("Ada Nkem Obi", "Class: JSS 1", "Division/Arm: A")));

        tapRow(sessions, 0);
        Activity session = nextActivity();
        // The third term's subscription is unpaid while it is in force: it shows without a status.
        assertEquals(Arrays.asList(Arrays.asList("First Term - Ready"), Arrays.asList("Second Term - Ready"), Arrays.asList("Third Term")),
                rowTexts(terms(session)));
        assertEquals("Session Report", text(session, R.id.session_report));
        assertEquals(View.VISIBLE, session.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void termOpensTheCaReportWithTheScoresStaffEntered() {
        // Posts session 1, term 1, CA 1, subject 1 with a score of 9.5 before any screen opens, so
        // the CA report loaded below already includes it.
        enterScoreAsTeacher(1, 1, 1, 1, 9.5);
        Activity term = openTerm(openSession(openFromMenu("Reports"), 0), 0);
        // The term screen's own label has no space before the dash, unlike the rows of the term
        // list.
        assertEquals("First Term- Ready", text(term, R.id.term_field));
        assertEquals("Mid Term Report - Ready", text(term, R.id.session_report));
        RecyclerView cas = term.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList(Arrays.asList("First CA - Ready"), Arrays.asList("Second CA - Ready")), rowTexts(cas));

        row(cas, 0).performClick();
        Activity report = nextActivity();
        // Row 0 is the report's title row, so subjects start at index 1.
        List<List<String>> rows = reportRows(report);
        assertEquals("First Term First CA Report", text(report, R.id.textView111));
        // 9.5 of 10 is 95 %; the other subjects keep the seeded 7.5 and 9.5 of 10.
        assertEquals(Arrays.asList("Mathematics", "First Term", "95", "A"), rows.get(1));
        assertEquals(Arrays.asList("English Language", "First Term", "75", "A"), rows.get(2));
        assertEquals(Arrays.asList("Basic Science", "First Term", "95", "A"), rows.get(3));
    }

    @Test
    public void earlyYearsReportOfATermDownloads() throws Exception {
        Activity session = openSession(openFromMenu("Reports"), 0);
        ((TabLayout) session.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView terms = fragment(session, EarlyYearReportFragment.class).getView().findViewById(R.id.termsListView);
        row(terms, 0).performClick();
        Activity early = nextActivity();
        SelectEarlyReportFragment page = fragment(early, SelectEarlyReportFragment.class);
        assertEquals("First Term Report", text(early, R.id.term_field));
        // The page's private file path field stays null until its data arrives, so the download is
        // clicked only after that.
        waitUntil("the report files", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return reportFiles(page) != null;
        });

        early.findViewById(R.id.term_field).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "Sample Academy/Reports/EYEReports");
        // The toast stands for the end of the download; the file is then read from the fixed
        // folder above.
        waitUntil("the download", () -> "No Application found to open this file.".equals(latestToast()));
        File[] files = folder.listFiles();
        // Exactly one file, so the folder held no other report.
        assertEquals(1, files.length);
        String pdf = new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1");
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched for its text
        // strings, which PDF writes in parentheses.
        assertTrue(pdf.contains("(Early Years Termly Report)") && pdf.contains("(Literacy: Developing)"));
    }

    @Test
    public void aPupilWithOnlyAnEarlyYearsReportOpensItOnceTheTermIsPaid() {
        // Gives student 2 an early years report for session 1, term 1 with a single area, and a
        // paid subscription for that same term, which is the term that shows Ready below.
        server.withState(st -> {
            JsonArray areas = new JsonArray();
            areas.add(State.object("area", "Literacy", "mid_term", "Emerging", "termly", "Developing"));
            st.add("eys_reports", State.object("student_id", 2, "session_id", 1, "term_id", 1, "comment", "Settles in well.")).add("areas", areas);
            return st.add("subscription_payments", State.object("student_id", 2, "session_id", 1, "term_id", 1, "amount", 2100,
                    "status", "paid", "gateway", "paystack", "reference_id", "tunde-ict-1"));
        });
        // Logs in as a different student who has one report session, so the wait is for one row
        // instead of the two that sessions() waits for.
        RecyclerView sessions = fragment(openFromMenu(login("tunde", "Student@456", false), "Reports"), StudentReportFragment.class)
                .getView().findViewById(R.id.recycler);
        waitUntil("the report session", () -> sessions.getAdapter().getItemCount() == 1);
        tapRow(sessions, 0);
        Activity session = nextActivity();
        RecyclerView terms = fragment(session, EarlyYearReportFragment.class).getView().findViewById(R.id.termsListView);
        // The unpaid terms show no status, so they open and ask for the payment there.
        assertEquals(Arrays.asList(Arrays.asList("First Term - Ready"), Arrays.asList("Second Term"), Arrays.asList("Third Term")),
                rowTexts(terms));
        // The paid first term opens its early years report page.
        row(terms, 0).performClick();
        assertEquals("First Term Report", text(nextActivity(), R.id.term_field));
    }

    @Test
    public void termReportDownloadsWhenItsSubscriptionIsPaidAndAsksForPaymentWhenNot() throws Exception {
        Activity reports = openFromMenu("Reports");
        Activity paidTerm = openTerm(openSession(reports, 0), 0);
        Activity report = openTermReport(paidTerm);
        assertEquals(Arrays.asList("Mathematics", "First Term", "80", "A"), reportRows(report).get(1));
        download(report);
        // textView106 turning visible is taken as the sign the file was written.
        waitUntil("the download", () -> report.findViewById(R.id.textView106).getVisibility() == View.VISIBLE);
        String pdf = new String(Files.readAllBytes(new File(reportsFolder(), "First Term Report.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.contains("(Mathematics: 80.0%  A)"));

        // The same reports activity opens the session again; position 2 is the third term, left
        // unpaid.
        Activity unpaidTerm = openTerm(openSession(reports, 0), 2);
        assertEquals("Third Term Report", text(unpaidTerm, R.id.term_field));
        Activity unpaid = openTermReport(unpaidTerm);
        download(unpaid);
        View popup = popup();
        assertEquals(unpaid.getString(R.string.pay_your_ict_sims_to_enable_you_download_your_result), text(popup, R.id.txt_data));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_pay).getVisibility());
        // The payment popup replaced the download, so no file was written for the unpaid term.
        assertFalse(new File(reportsFolder(), "Third Term Report.pdf").exists());
    }

    @Test
    public void subscriptionCheckGatesTheDownloadByPaymentStateAndWhetherItIsInForce() {
        // An offline payment still awaiting confirmation for term 3 should give the awaiting text
        // and hide the pay button instead of asking for payment.
        server.withState(st -> st.add("subscription_payments", State.object("student_id", 1, "session_id", 1, "term_id", 3,
                "amount", 2100, "status", "awaiting", "gateway", "offline", "reference_id", "bank-1")));
        Activity reports = openFromMenu("Reports");
        Activity session = openSession(reports, 0);
        Activity awaiting = openTermReport(openTerm(session, 2));
        download(awaiting);
        // popup() is called afresh for each check, reading whichever popup is current.
        assertEquals(awaiting.getString(R.string.awating_popup_value), text(popup(), R.id.txt_data));
        assertEquals(View.GONE, popup().findViewById(R.id.btn_pay).getVisibility());

        // The session is not paid in full while the subscription is in force.
        session.findViewById(R.id.session_report).performClick();
        Activity sessionReport = nextActivity();
        reportRows(sessionReport);
        download(sessionReport);
        assertEquals(sessionReport.getString(R.string.subscription_mode_online), text(popup(), R.id.txt_data));

        // Once the school no longer asks for the subscription, an unpaid term's report downloads.
        server.withState(st -> {
            // Turning the subscription off and removing the awaiting payment (found by its
            // reference) leaves term 3 unpaid but no longer gated.
            st.obj("ict_subscription").addProperty("active", false);
            return st.remove("subscription_payments", State.str(st.find("subscription_payments", "reference_id", "bank-1"), "id"));
        });
        StudentReportAdapter adapter = (StudentReportAdapter) sessions(reports).getAdapter();
        // The wait compares references, so it ends once the refresh has put a new list in the
        // adapter, even if the rows look the same.
        List<?> before = adapter.getData();
        fragment(reports, StudentReportFragment.class).onRefresh();
        waitUntil("the sessions again", () -> adapter.getData() != before);
        Activity inactive = openSession(reports, 0);
        // With no subscription in force, the unpaid third term is now listed as Ready.
        assertEquals(Arrays.asList("Third Term - Ready"), rowTexts(terms(inactive)).get(2));
        Activity free = openTermReport(openTerm(inactive, 2));
        download(free);
        waitUntil("the download", () -> free.findViewById(R.id.textView106).getVisibility() == View.VISIBLE);
        // The free report was written under the same name the unpaid attempt failed to create.
        assertTrue(new File(reportsFolder(), "Third Term Report.pdf").exists());
    }

    @Test
    public void sessionReportOpensInTheViewer() {
        Activity session = openSession(openFromMenu("Reports"), 0);
        session.findViewById(R.id.session_report).performClick();
        Activity report = nextActivity();
        List<List<String>> rows = reportRows(report);
        assertEquals("Session Report", text(report, R.id.textView111));
        // Three subjects in each of the three terms, below the title row.
        assertEquals(Arrays.asList("Mathematics", "First Term", "80", "A"), rows.get(1));
        // Index 9 is the last of nine subject rows: three subjects in each of three terms after
        // the title row.
        assertEquals(Arrays.asList("Basic Science", "Third Term", "87", "A"), rows.get(9));
    }

    // ---------------------------------------------------------------- helpers

    private static RecyclerView sessions(Activity reports) {
        // Waits for two rows, the number of sessions the default student has; a student with a
        // different count waits on its own.
        RecyclerView list = fragment(reports, StudentReportFragment.class).getView().findViewById(R.id.recycler);
        waitUntil("the report sessions", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    private static RecyclerView terms(Activity session) {
        // The standard terms list lives in SelectReportFragment; the early years terms come from
        // EarlyYearReportFragment.
        return fragment(session, SelectReportFragment.class).getView().findViewById(R.id.termsListView);
    }

    private static Activity openSession(Activity reports, int position) {
        // Waits for the sessions through sessions() before tapping, so the row exists.
        tapRow(sessions(reports), position);
        return nextActivity();
    }

    private static Activity openTerm(Activity session, int position) {
        row(terms(session), position).performClick();
        return nextActivity();
    }

    private static Activity openTermReport(Activity term) {
        term.findViewById(R.id.term_field).performClick();
        return nextActivity();
    }

    /**
     * The rows of a report once it has loaded.
     */
    private static List<List<String>> reportRows(Activity report) {
        // The rows sit in a RecyclerView inside ReportView, which fills in after the viewer's
        // request returns.
        ReportView view = fragment(report, ViewReportFragment.class).getView().findViewById(R.id.report_view);
        RecyclerView rows = view.findViewById(R.id.recycler);
        // Checks for a null adapter first, because the list has none until the report loads.
        waitUntil("the report", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rowTexts(rows);
    }

    private static void download(Activity report) {
        // The download button stays hidden until the report can be downloaded, so the click waits
        // for it.
        View button = fragment(report, ViewReportFragment.class).getView().findViewById(R.id.imageView39);
        waitUntil("the download button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // Idling runs the click's follow-up work, such as opening the payment popup, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File reportsFolder() {
        // Term and session reports are written here, apart from the early years folder.
        return new File(Environment.getExternalStorageDirectory(), "GSS Gwako/Reports");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private file path field by reflection, since the page exposes it no other way; a
     * missing field fails the test as an assertion error.
     */
    private static Object reportFiles(SelectEarlyReportFragment page) {
        try {
            java.lang.reflect.Field f = SelectEarlyReportFragment.class.getDeclaredField("termly_file_path");
            f.setAccessible(true);
            return f.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A teacher's score entry for the student Ada (POST report/entry), as the staff report screen
     * sends it.
     */
    private void enterScoreAsTeacher(int session, int term, int ca, int subject, double score) {
        try {
            OkHttpClient http = new OkHttpClient();
            String token;
            // Logs in with the credentials as query parameters and an empty POST body; the bearer
            // token comes from data.api_token in the reply.
            try (Response login = http.newCall(new Request.Builder().url(server.baseUrl() + "login?user_name=" + TEACHER
                    + "&password=" + TEACHER_PASSWORD + "&user_type=teacher").post(RequestBody.create(null, new byte[0])).build()).execute()) {
                token = JsonParser.parseString(login.body().string()).getAsJsonObject().getAsJsonObject("data").get("api_token").getAsString();
            }
            // student_id is sent as a string while the other ids are numbers.
            JsonObject entry = State.object("student_id", "1", "ca_id", ca, "session_id", session, "term_id", term, "type", "ca");
            // One subject entry holding the given score, marked as not disabled.
            entry.add("subjects", JsonParser.parseString("[{\"subject_id\":" + subject + ",\"score\":" + score + ",\"is_disabled\":false}]"));
            try (Response saved = http.newCall(new Request.Builder().url(server.baseUrl() + "report/entry")
                    .header("authorization", "Bearer " + token)
                    .post(RequestBody.create(MediaType.parse("application/json"), entry.toString())).build()).execute()) {
                // Only a 200 reply counts as saved; any I/O failure also fails the test.
                assertEquals(200, saved.code());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
