/*
 * Hosts SelectEarlyReportFragment through BaseActivity's hooks: menu position 1, a hidden menu, no
 * saved first-fragment history, and SelectCaReportActivity's simple name as its current name.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class SelectEarlyReportActivity extends BaseActivity {



    @Override
    public Fragment getCurrentFragment() {
        return new SelectEarlyReportFragment();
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
