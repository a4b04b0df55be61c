/*
 * Fills the BaseTeacherActivity hooks for the assignment screen: a new
 * AssignmentTeacherMainFragment as content, this class's simple name, menu position 1, View.GONE
 * for menu visibility, and no history saved for the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class AssignmentTeacherActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new AssignmentTeacherMainFragment();
    }

    @Override
    public String getCurrentName() {
        return AssignmentTeacherActivity.class.getSimpleName();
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
