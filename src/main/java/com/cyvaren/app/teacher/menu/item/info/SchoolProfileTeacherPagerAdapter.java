/*
 * Supplies the two profile pages, the about page at 0 and the staff page at 1, and gives both the
 * same response. getCount must stay in step with the cases in getItem. Returning POSITION_NONE
 * makes the pager rebuild its pages whenever the adapter reports a data change.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;

class SchoolProfileTeacherPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final GetSchoolProfileResponse data;


    public SchoolProfileTeacherPagerAdapter(Context context, FragmentManager childFragmentManager, GetSchoolProfileResponse data) {
        super(childFragmentManager);
        this.context = context;
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return AboutUsTeacherFragment.newInstance(data);
            case 1:
                return OutStaffTeacherFragment.newInstance(data);

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
            return POSITION_NONE;

    }
}
