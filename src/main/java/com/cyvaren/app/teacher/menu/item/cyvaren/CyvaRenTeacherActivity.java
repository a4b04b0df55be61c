package com.cyvaren.app.teacher.menu.item.cyvaren;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

/**
 * Host activity whose first fragment is CyvaRenTeacherFragment; it reports menu position 1, hides
 * the menu and keeps no history for the first fragment.
 */
public class CyvaRenTeacherActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new CyvaRenTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return CyvaRenTeacherActivity.class.getSimpleName();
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
