/*
 * Hosts the teacher chat screen by answering BaseTeacherActivity's hooks: a new
 * CommunicationChatTeacherFragment as content, View.GONE for menu visibility, 1 as menu position,
 * the class's simple name as screen name, and false for saving first-fragment history.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class CommunicationChatTeacherActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        // A new instance on each call; the fragment reads its room from this activity's intent.
        return new CommunicationChatTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return CommunicationChatTeacherActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
