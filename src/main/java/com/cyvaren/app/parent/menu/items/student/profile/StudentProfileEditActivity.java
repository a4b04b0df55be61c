/*
 * Hosts StudentProfileEditFragment through the same BaseActivity hooks as the profile screen: menu
 * position 1, a menu set to GONE and no history kept for the first fragment.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class StudentProfileEditActivity extends BaseActivity {

    /**
     * Static, so one value is shared by all instances and lives as long as the process, not just
     * one activity.
     */
    public static EditProfileParentModel editProfileParentModel;

    @Override
    public Fragment getCurrentFragment() {
        return new StudentProfileEditFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentProfileEditActivity.class.getSimpleName();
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
