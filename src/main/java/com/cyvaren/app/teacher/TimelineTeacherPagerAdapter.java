/*
 * Maps each pager position to a newly created staff home fragment and gives it a title from
 * TITLES. getCount reads TITLES.length, so the array and the switch in getItem must stay in step;
 * a fifth title without a case would silently show notifications. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package com.cyvaren.app.teacher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterFragmentTab;

/**
 * Supplies the staff home pages of TeacherNotificationFragment: notifications, profile, transfer
 * letter and chat, in that order.
 */
public class TimelineTeacherPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Notification", "Profile", "Transfer Letter", "Chat"};

    public TimelineTeacherPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new GoToStaffProfile();
            case 2:
                return new TransferLetterFragmentTab();
            case 3:
                return new StaffChatFragment();
            // Position 0 and any unlisted position both fall to the notifications page.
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
