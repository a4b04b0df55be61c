/*
 * Hosts StudentProfileFragment inside BaseActivity by filling in its hooks: a new fragment to
 * show, the class's simple name, menu position 1, a menu set to GONE, and no history kept for the
 * first fragment.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class StudentProfileActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new StudentProfileFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentProfileActivity.class.getSimpleName();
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
