/*
 * Supplies the three pages of the report selection pager. The subject entry and result entry pages
 * are both built from the report payload and the chosen session position. The third page is a
 * result view chosen by the logged-in user's role, which is read from saved login data once, in
 * the constructor.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;

class TeacherSelectPagerAdapter extends FragmentStatePagerAdapter {

    private LoginResponse userInfo;
    private final GetReportDataResponseLatest reportDataResponse;
    int sessionposition;

    public TeacherSelectPagerAdapter(Context context, FragmentManager m,
                                     GetReportDataResponseLatest reportDataResponse, int sessionposition) {
        super(m);
        this.reportDataResponse = reportDataResponse;
        this.sessionposition = sessionposition;
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(context);
        userInfo = preferenceManager.getUserInfo().getData();
    }

    @Override
    public Fragment getItem(int position) {
        // Pages 0 and 1 get the same payload and position; page 2 takes neither.
        switch (position) {
            case 0:
                return EnterBySubjectFragment.newInstance(reportDataResponse,sessionposition);
            case 1:
                return EnterResultFragment.newInstance(reportDataResponse,sessionposition);
            case 2:
                // Principals and vice principals get their own result view
                if (userInfo.isPrincipal() || userInfo.isVicePrincipal()) {
                    return new ViewResultPrincipalFragment();
                } else {
                    return ViewResultFragment.newInstance();
                }


        }

        // getCount is 3, so this is reached only for a position outside 0..2.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are always recreated when the data set changes
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
