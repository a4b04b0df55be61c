package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.FeeReportTestSupport;

import org.junit.Test;

public class FeeScratchTest extends FeeReportTestSupport {
    @Test
    public void scratch() {
        Activity fees = openFromMenu("Fees");
        System.out.println("ACT " + fees);
        AllFeeFragment all = fragment(fees, AllFeeFragment.class);
        RecyclerView list = all.getView().findViewById(R.id.recycler);
        waitUntil("all fees", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("ALL " + rowTexts(list));
        FeesInfoFragment info = fragment(fees, FeesInfoFragment.class);
        RecyclerView l2 = info.getView().findViewById(R.id.recycler);
        waitUntil("fees info", () -> l2.getAdapter().getItemCount() > 0);
        System.out.println("INFO " + rowTexts(l2));
        FeeTermFragment term = fragment(fees, FeeTermFragment.class);
        RecyclerView l3 = term.getView().findViewById(R.id.recycler);
        waitUntil("terms", () -> l3.getAdapter().getItemCount() > 0);
        System.out.println("TERM " + rowTexts(l3));
        FeesStatusFragment status = fragment(fees, FeesStatusFragment.class);
        RecyclerView l4 = status.getView().findViewById(R.id.recycler);
        waitUntil("status", () -> l4.getAdapter().getItemCount() > 0);
        System.out.println("STATUS " + rowTexts(l4));
        System.out.println("SCREEN " + visibleTexts(fees.getWindow().getDecorView()));
    }
}
