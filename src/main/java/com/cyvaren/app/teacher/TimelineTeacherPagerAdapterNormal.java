/*
 * Same pattern as the four-page staff home adapter, trimmed to three pages. TITLES sets the count
 * and each page title, and getItem must give the matching fragment for each index. Only the
 * visible page is resumed. An index past TITLES would throw in getPageTitle, while getItem would
 * still return notifications.
 */
package com.cyvaren.app.teacher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.teacher.menu.item.attendance.tabs.AttendanceTabStaffFragment;

/**
 * Supplies the staff home pages of TeacherNotificationFragmentNormal: notifications, attendance
 * and chat, in that order.
 */
public class TimelineTeacherPagerAdapterNormal extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Notification", "Attendance", "Chat"};

    public TimelineTeacherPagerAdapterNormal(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new AttendanceTabStaffFragment();
            case 2:
                return new StaffChatFragment();
            // Covers position 0 and anything not listed.
            default:
                return new NotifTeacherFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
