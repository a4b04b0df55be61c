/*
 * Supplies the three tabs of the student analytics pager: class attendance, gate attendance and
 * fee status, in that order. Each tab receives the same Student data and session and term ids
 * through its newInstance factory. getItemPosition returns POSITION_NONE, so every data-set change
 * rebuilds the fragments.
 */
package com.cyvaren.app.teacher.menu.item.analytics.student;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;

public class AnalyticsStudentPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * Kept unchanged from the constructor and passed to every tab each time getItem builds one.
     */
    private GetAnalyticDataResponse.Student studentdata;
    private int currentSessionId;
    private int currentTermId;

    public AnalyticsStudentPagerAdapter(Context context, FragmentManager fm, GetAnalyticDataResponse.Student studentdata,int currentSessionId,int currentTermId) {
        super(fm);
        this.context = context;
        this.studentdata = studentdata;
        this.currentSessionId = currentSessionId;
        this.currentTermId = currentTermId;
    }

    @Override
    public Fragment getItem(int position) {
        // The positions match getCount's 3; the final null return is only reached for positions
        // outside 0 to 2.
        switch (position) {
            case 0:
                return AnalyticsStudentClassAttendanceFragment.newInstance(studentdata,currentSessionId,currentTermId);
            case 1:
                return AnalyticsStudentGateAttendanceFragment.newInstance(studentdata,currentSessionId,currentTermId);
            case 2:
                return AnalyticalStudentFeeStatusFragment.newInstance(studentdata,currentSessionId,currentTermId);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // Force the fragment to recreate itself in the FragmentManager
        return POSITION_NONE;
    }


}
