/*
 * Hosts SelectCaReportFragment by answering BaseActivity's hooks: a new fragment each call, its
 * own simple name, menu position 1, a menu hidden with View.GONE, and no saved history for the
 * first fragment.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class SelectCaReportActivity extends BaseActivity {



    @Override
    public Fragment getCurrentFragment() {
        return new SelectCaReportFragment();
    }

    @Override
    public String getCurrentName() {
        return SelectCaReportActivity.class.getSimpleName();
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
