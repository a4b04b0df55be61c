package com.cyvaren.app.parent.timeline;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments with their tab titles, in the order they are added.
 * notifyDataSetChanged rebuilds every page, so a page shows fresh data when it comes back.
 */
public class TimelinePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TimelinePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Titles are kept at the same index as their fragment. Add pages before the adapter is set, or
     * call notifyDataSetChanged afterwards.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as removed on notifyDataSetChanged. The pager then re-adds them from
        // the same fragment instances in the list.
        return POSITION_NONE;
    }
}
