package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.menu.items.communication.GroupChatFragment;
import com.cyvaren.app.teacher.BaseTeacherActivity;

/**
 * Staff side of a group chat: the same GroupChatFragment as the students', for the group passed in
 * the "room" extra, with the menu hidden.
 */
public class GroupChatTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        // No arguments are set here; the fragment is the shared one from the student side.
        return new GroupChatFragment();
    }

    @Override
    public String getCurrentName() {
        // Derived from the class name and changes if the class is renamed.
        return GroupChatTeacherActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        // The same menu position as CommunicationTeacherActivity.
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        // Matches CommunicationTeacherActivity.
        return false;
    }
}
