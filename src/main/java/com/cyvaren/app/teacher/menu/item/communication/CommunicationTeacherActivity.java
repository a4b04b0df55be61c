package com.cyvaren.app.teacher.menu.item.communication;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

/**
 * Staff chat screen: the students' rooms and the groups in two tabs, with the menu hidden.
 */
public class CommunicationTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        // A new fragment instance on every call.
        return new CommunicationTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        // Derived from the class name, so renaming the class changes this value.
        return CommunicationTeacherActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        // The same menu position as GroupChatTeacherActivity, so both chat screens share it.
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        // Also false in GroupChatTeacherActivity.
        return false;
    }
}
