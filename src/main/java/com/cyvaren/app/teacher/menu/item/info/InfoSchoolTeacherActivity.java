/*
 * Host activity that opens InfoSchoolTeacherFragment as its first fragment. Through the base class
 * hooks it reports menu position 1, hides the menu with View.GONE and keeps no history for that
 * first fragment.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class InfoSchoolTeacherActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new InfoSchoolTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return InfoSchoolTeacherActivity.class.getSimpleName();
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
