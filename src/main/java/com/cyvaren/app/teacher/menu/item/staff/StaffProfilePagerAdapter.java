/*
 * Supplies the three pages of the staff profile ViewPager from one profile reply: page 0 is bio
 * data, 1 the school record and 2 the next of kin. Each page is built through that fragment's
 * newInstance.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

class StaffProfilePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final GetTeacherProfileResponse result;

    public StaffProfilePagerAdapter(Context context, FragmentManager fm, GetTeacherProfileResponse result) {
        super(fm);
        this.context = context;
        this.result = result;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return BioDataStuffFragment.newInstance(result.getBioData());
            }
            case 1: {
                return SchoolProfileStuffFragment.newInstance(result.getSchool());
            }
            case 2: {
                return NextOfKinStuffFragment.newInstance(result.getNextOfKin());
            }
        }
        return null;
    }


    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem, which returns null for any position
        // from 3 on.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale whenever the data set changes, so the
        // ViewPager rebuilds the pages instead of keeping the old fragments.
        return POSITION_NONE;
    }

}
