/*
 * Builds the three pages of a student profile pager from one GetProfileResponse held by the
 * adapter. Each page fragment is made when the pager asks for it, using parts of that same
 * response.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.GetProfileResponse;

import java.util.ArrayList;

class StudentProfilePagerAdapter extends FragmentStatePagerAdapter {

    private GetProfileResponse result;
    private Context context;


    public StudentProfilePagerAdapter(Context context, FragmentManager fm, GetProfileResponse result) {
        super(fm);
        this.context = context;
        this.result = result;

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and rebuild all pages on
        // notifyDataSetChanged, rather than reusing the fragments it holds.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Page 0 shows bio data, page 1 the school profile plus bio data, and page 2 the parent list.
     * These cases must stay in step with the count of 3 above.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BioDataFragment.newInstance(result.getBioData());
            case 1:
                return SchoolProfileFragment.newInstance(result.getSchoolProfile(), result.getBioData());
            case 2:
                return ParentInfoFragment.newInstance((ArrayList) result.getParents());
        }
        return null;
    }
}
