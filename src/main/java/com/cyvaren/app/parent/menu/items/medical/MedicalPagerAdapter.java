/*
 * Supplies ViewPager pages on demand; getCount reports a single page, whose fragment is a new
 * MessagesMedicalFragment.
 */
package com.cyvaren.app.parent.menu.items.medical;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;

class MedicalPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;


    public MedicalPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A position without a case returns this null; with a count of 1 the pager only asks for
        // position 0.
        Fragment currentFragment = null;

        switch (position) {
            case 0:
                currentFragment = new MessagesMedicalFragment();
                break;

        }

        return currentFragment;

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so it
        // destroys and recreates them.
        return POSITION_NONE;
    }
}
