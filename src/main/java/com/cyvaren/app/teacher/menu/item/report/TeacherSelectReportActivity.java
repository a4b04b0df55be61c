/*
 * Hosts TeacherSelectReportFragment as its first fragment with the menu hidden, reports its simple
 * class name and menu position 1 to BaseTeacherActivity, and asks it not to save history for that
 * first fragment.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class TeacherSelectReportActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new TeacherSelectReportFragment();
    }

    @Override
    public String getCurrentName() {
        return TeacherSelectReportActivity.class.getSimpleName();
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
