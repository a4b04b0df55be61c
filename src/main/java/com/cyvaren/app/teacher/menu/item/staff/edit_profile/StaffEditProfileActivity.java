/*
 * Hosts StaffEditProfileFragment as its current fragment and reports View.GONE for menu
 * visibility, menu position 1 and false for keeping history of the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class StaffEditProfileActivity extends BaseTeacherActivity {
    /**
     * Shared draft that the fragment replaces on each view creation and sends on submit.
     */
    public static StaffEditProfileModel staffEditProfileModel;

    @Override
    public Fragment getCurrentFragment() {
        return new StaffEditProfileFragment();
    }

    @Override
    public String getCurrentName() {
        return StaffEditProfileActivity.class.getSimpleName();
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
