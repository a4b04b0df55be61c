package com.cyvaren.app.parent.menu.items.timetable;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The student's timetable pages in their fixed order: 0 classroom, 1 C.A. test, 2 examination.
 */
public class TimetablePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    public TimetablePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new CATestFragment();
            case 2:
                return new ExaminationFragment();
            default:
                return new ClassRoomFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return "C.A. Test";
            case 2:
                return "Examination";
            default:
                return "Classroom";
        }
    }
}
