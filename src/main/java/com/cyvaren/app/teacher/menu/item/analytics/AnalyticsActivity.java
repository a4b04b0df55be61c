/*
 * Hosts AnalyticsFragment inside BaseTeacherActivity. It reports menu position 1, the same as
 * MainTeacherActivity, returns View.GONE from menuVisibility and returns false from
 * saveHistoryForFirstFragment.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class AnalyticsActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new AnalyticsFragment();
    }

    @Override
    public String getCurrentName() {
        return AnalyticsActivity.class.getSimpleName();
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
