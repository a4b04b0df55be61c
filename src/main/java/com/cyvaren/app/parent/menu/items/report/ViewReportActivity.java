/*
 * Hosts a new ViewReportFragment inside the shared BaseActivity shell, with the menu hidden, menu
 * position 1 and no history kept for that first fragment.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class ViewReportActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new ViewReportFragment();

    }

    @Override
    public String getCurrentName() {
        return ViewReportActivity.class.getSimpleName();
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
