/*
 * Supplies the medical pager's pages. getCount is 1, and getItem builds a new
 * MessagesMedicalTeacherFragment for position 0 and returns null for any other position.
 */
package com.cyvaren.app.teacher.menu.item.medical;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.cyvaren.app.teacher.menu.item.medical.tabs.MessagesMedicalTeacherFragment;

class MedicalTeacherPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;

    public MedicalTeacherPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MessagesMedicalTeacherFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager recreate
     * its fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

}
