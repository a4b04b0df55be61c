/*
 * Hosts the bus routes screen by returning a new BusTeacherFragment to BaseTeacherActivity, with
 * menu position 1, the menu set to View.GONE and false for first-fragment history.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class BusTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new BusTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return BusTeacherActivity.class.getSimpleName();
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
