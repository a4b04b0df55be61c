/*
 * Teacher screen that hosts StudentReportTeacherFragment. Its BaseTeacherActivity overrides supply
 * a new fragment on each call, the class name as the screen name, menu position 1, a hidden menu,
 * and no history entry for the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class StudentReportTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new StudentReportTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentReportTeacherActivity.class.getSimpleName();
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
