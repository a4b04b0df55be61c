/*
 * Feeds the analytics pager exactly two pages, a student page and a staff page. Each page is built
 * from its part of one GetAnalyticDataResponse, together with the term and session ids. Pages are
 * created on demand through getItem and titled for the TabLayout.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.teacher.menu.item.analytics.staff.AnalyticsStaffFragment;
import com.cyvaren.app.teacher.menu.item.analytics.student.AnalyticsStudentFragment;

public class AnalyticsPagerAdapter extends FragmentStatePagerAdapter{

    private final Context context;
    private final GetAnalyticDataResponse result;
    private int currenttermId;
    private int curentsessionId;
    @Override
    public int getItemPosition(@NonNull Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every existing page is
        // dropped and rebuilt instead of reused.
        return -2;
    }

    /**
     * Takes the session id before the term id, while getItem passes the term id first to both page
     * factories.
     */
    public AnalyticsPagerAdapter(Context context, FragmentManager supportFragmentManager, GetAnalyticDataResponse result, int curentsessionId,int currenttermId) {
        super(supportFragmentManager);
        this.result = result;
        this.context = context;
        this.curentsessionId = curentsessionId;
        this.currenttermId = currenttermId;

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // result is dereferenced here, so it must be non-null when a page is first built.
                return AnalyticsStudentFragment.newInstance(result.students, currenttermId, curentsessionId);
            case 1:
                return AnalyticsStaffFragment.newInstance(result.staff, currenttermId, curentsessionId);
            default:
                break;

        }

        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Students";
            case 1:
                return "Staff";

        }

        // Any position other than 0 and 1 is also titled "Staff".
        return  "Staff";
    }
}
