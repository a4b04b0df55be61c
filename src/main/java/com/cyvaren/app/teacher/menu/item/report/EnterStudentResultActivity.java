/*
 * Plugs EnterStudentResultFragment into the BaseTeacherActivity frame: each getCurrentFragment
 * call builds a new fragment, and the activity reports menu position 1 under its simple class
 * name, hides the menu and saves no history for its first fragment.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class EnterStudentResultActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new EnterStudentResultFragment();
    }

    @Override
    public String getCurrentName() {
        return EnterStudentResultActivity.class.getSimpleName();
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
