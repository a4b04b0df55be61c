/*
 * Hosts EnterBySubjectResultFragment inside the teacher base activity. Its overrides give the
 * screen its class name as its name and menu position 1, hide the menu with View.GONE, and save no
 * history for the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class EnterBySubjectResultActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new EnterBySubjectResultFragment();
    }

    @Override
    public String getCurrentName() {
        return EnterBySubjectResultActivity.class.getSimpleName();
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
