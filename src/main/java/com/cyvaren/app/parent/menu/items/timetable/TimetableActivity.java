/*
 * Hosts the timetable screen in BaseActivity, giving it a fresh TimetableFragment, menu position
 * 1, a GONE menu and no saved history for that first fragment.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class TimetableActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new TimetableFragment();
    }

    @Override
    public String getCurrentName() {
        return TimetableActivity.class.getSimpleName();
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
