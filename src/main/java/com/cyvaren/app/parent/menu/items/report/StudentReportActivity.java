/*
 * Supplies BaseActivity with a new StudentReportFragment as its content, its simple class name as
 * its name, menu position 1, a menu visibility of View.GONE, and false for saving history of the
 * first fragment.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class StudentReportActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new StudentReportFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentReportActivity.class.getSimpleName();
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
