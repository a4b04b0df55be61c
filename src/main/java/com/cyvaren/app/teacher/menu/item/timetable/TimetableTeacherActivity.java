/*
 * Supplies BaseTeacherActivity with its settings for the timetable screen: a new
 * TimetableTeacherFragment on each call, no history for that first fragment, its simple class
 * name, menu position 1 and View.GONE for menu visibility.
 */
package com.cyvaren.app.teacher.menu.item.timetable;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class TimetableTeacherActivity extends BaseTeacherActivity {


    @Override
    public Fragment getCurrentFragment() {
        return new TimetableTeacherFragment();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public String getCurrentName() {
        return TimetableTeacherActivity.class.getSimpleName();
    }


    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }



}
