package com.cyvaren.app.parent.menu.items.report;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.FeeReportTestSupport;

import org.junit.Test;

public class ReportScratchTest extends FeeReportTestSupport {
    static { System.setProperty("cyvaren.stub.log", "true"); }
    @Test
    public void scratch() {
        Activity reports = openFromMenu("Reports");
        System.out.println("ACT " + reports); RecyclerView list = fragment(reports, StudentReportFragment.class).getView().findViewById(R.id.recycler);
        try { waitUntil("sessions", () -> list.getAdapter().getItemCount() > 0); } finally { System.out.println("TOAST " + latestToast()); }
        System.out.println("SESSIONS " + rowTexts(list) + " " + visibleTexts(reports.getWindow().getDecorView()));
        tapRow(list, 0);
        Activity session = nextActivity();
        System.out.println("SESSION " + visibleTexts(session.getWindow().getDecorView()));
        RecyclerView terms = fragment(session, SelectReportFragment.class).getView().findViewById(R.id.termsListView);
        row(terms, 0).performClick();
        Activity term = nextActivity();
        System.out.println("TERM " + visibleTexts(term.getWindow().getDecorView()));
        RecyclerView cas = term.findViewById(R.id.recycler_view);
        row(cas, 0).performClick();
        Activity view = nextActivity();
        RecyclerView rows = view.findViewById(R.id.recycler);
        waitUntil("report rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        System.out.println("CA " + visibleTexts(view.getWindow().getDecorView()));
        System.out.println("CAROWS " + rowTexts(rows));
    }
}
