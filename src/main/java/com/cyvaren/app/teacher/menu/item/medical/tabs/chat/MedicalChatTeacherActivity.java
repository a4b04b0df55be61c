/*
 * Opens the teacher's medical chat by giving the base teacher activity a new chat fragment, its
 * class name, menu position 1, a hidden menu, and no history for that first fragment.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class MedicalChatTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        // The fragment reads the chat room from this activity's intent.
        return new MedicalChatTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return MedicalChatTeacherActivity.class.getSimpleName();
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
