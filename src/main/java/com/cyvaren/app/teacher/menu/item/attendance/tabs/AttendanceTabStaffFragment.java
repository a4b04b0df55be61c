/*
 * Presents two attendance-history pages, class and school gate, in a ViewPager linked to a
 * TabLayout. The pager adapter is built on the child fragment manager and creates an
 * AttendanceLogFragment for each page with that page's label and prompt. setupWithViewPager takes
 * the tab labels from getPageTitle.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.teacher.AttendanceLogFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class AttendanceTabStaffFragment extends Fragment {


    public AttendanceTabStaffFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.attendance_staff_tab_layout,container,false);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        ViewPager viewPager = view.findViewById(R.id.tabAttendancePager);
        // The child fragment manager nests the pages in this fragment, so they are saved and
        // removed along with it.
        viewPager.setAdapter(new TabstaffAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

       return  view;
    }

    /**
     * As a state pager adapter it may destroy off-screen pages and keep only their saved state,
     * calling getItem again to rebuild one.
     */
    class TabstaffAdapter extends FragmentStatePagerAdapter {

        /**
         * Constructor for pager adapters.
         *
         * @param fm                  The {@link FragmentManager} to use when managing per-Page fragment
         *                            state
         */
        public TabstaffAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so the else branch serves only the gate page.
            if (position==0){
                return AttendanceLogFragment.getInstance("Class", "Check Class Attendance History");

            }else{

                return AttendanceLogFragment.getInstance("Gate", "Check Gate Attendance History");

            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Class";
            } else {
                return "School Gate";
            }
        }

    }
}
