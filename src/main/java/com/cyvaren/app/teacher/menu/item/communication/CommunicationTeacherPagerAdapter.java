/*
 * Creates a new chat list fragment for each pager position. Any position other than 0 yields the
 * groups page, and getCount fixes the pager at two pages. The one-argument constructor uses
 * BEHAVIOR_SET_USER_VISIBLE_HINT, unlike the staff home adapters.
 */
package com.cyvaren.app.teacher.menu.item.communication;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupMessagesCommunicationTeacherFragmentNormal;
import com.cyvaren.app.teacher.menu.item.communication.tabs.MessagesCommunicationTeacherFragmentNormal;

/**
 * Page 0 lists the students' chat rooms, page 1 the groups.
 */
class CommunicationTeacherPagerAdapter extends FragmentStatePagerAdapter {

    CommunicationTeacherPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MessagesCommunicationTeacherFragmentNormal();
        }
        return new GroupMessagesCommunicationTeacherFragmentNormal();
    }

    @Override
    public int getCount() {
        // Must stay 2, because CommunicationTeacherFragment's two tabs only ever select items 0
        // and 1.
        return 2;
    }
}
