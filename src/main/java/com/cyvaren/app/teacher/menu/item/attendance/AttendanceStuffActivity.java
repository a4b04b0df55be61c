/*
 * Supplies the base teacher activity with a new AttendanceStuffFragment as its screen, the simple
 * class name, menu position 1, View.GONE for menu visibility, and false for saving history of the
 * first fragment.
 */
package com.cyvaren.app.teacher.menu.item.attendance;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class AttendanceStuffActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new AttendanceStuffFragment();
    }

    @Override
    public String getCurrentName() {
        return AttendanceStuffActivity.class.getSimpleName();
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
