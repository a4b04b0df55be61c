/*
 * Supplies the two school profile pages to a ViewPager from one GetSchoolProfileResponse. Position
 * 0 builds AboutUsFragment and position 1 builds OutStaffFragment, each from the data held at that
 * moment.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;

class SchoolProfilePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private GetSchoolProfileResponse data;

    public SchoolProfilePagerAdapter(Context context, FragmentManager fm, GetSchoolProfileResponse data) {
        super(fm);
        this.data = data;
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return AboutUsFragment.newInstance(data);
            case 1:
                return OutStaffFragment.newInstance(data);
        }
        return null;
    }

    public void setData(GetSchoolProfileResponse data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // Fixed at two, so getItem is asked only for positions 0 and 1.
        return 2;
    }



    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged. Pages
        // are then rebuilt from the current data.
        return POSITION_NONE;
    }
}
