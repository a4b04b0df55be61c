/*
 * Supplies the single page of the staff analytics ViewPager, an AnalyticsStaffAttendanceFragment
 * built from the Staff data and ids this adapter was given.
 */
package com.cyvaren.app.teacher.menu.item.analytics.staff;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;

public class AnalyticsStaffPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private GetAnalyticDataResponse.Staff staffdata;
    private int currentSessionId;
    private int currentTermId;

    public AnalyticsStaffPagerAdapter(Context context, FragmentManager fm, GetAnalyticDataResponse.Staff item, int sessionId, int termId) {
        super(fm);
        this.context = context;
        this.staffdata = item;
        this.currentSessionId = sessionId;
        this.currentTermId = termId;
    }

    /**
     * Only position 0 gives a fragment; any other position returns null, and getCount keeps the
     * pager to that one position.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return AnalyticsStaffAttendanceFragment.newInstance(staffdata, currentSessionId, currentTermId);
        }
        return null;
    }

    /**
     * POSITION_NONE makes the pager treat each page as changed on notifyDataSetChanged, so the
     * page is destroyed and built again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
