/*
 * Hosts the staff profile screen. It returns a new StaffProfileFragment as its current fragment,
 * reports menu position 1, hides the menu with View.GONE, and declines to save history for that
 * first fragment.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class StaffProfileActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new StaffProfileFragment();
    }

    @Override
    public String getCurrentName() {
        return StaffProfileActivity.class.getSimpleName();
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
