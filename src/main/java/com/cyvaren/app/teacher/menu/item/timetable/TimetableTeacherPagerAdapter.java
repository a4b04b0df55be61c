/*
 * Supplies the staff timetable pager: getItem builds a fresh fragment for each position, while
 * getCount and getPageTitle both read TITLES, so its length sets the page count.
 */
package com.cyvaren.app.teacher.menu.item.timetable;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The staff timetable's three pages: classroom, C.A. test and examination.
 */
class TimetableTeacherPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Classroom", "C.A. Test", "Examination"};

    public TimetableTeacherPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 1 yields the examination page; the pager only asks for positions below
        // getCount, which is 3.
        switch (position) {
            case 0:
                return new ClassRoomTeacherFragment();
            case 1:
                return new CATestTeacherFragment();
            default:
                return new ExaminationTeacherFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
