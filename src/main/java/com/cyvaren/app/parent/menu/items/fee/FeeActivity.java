/*
 * Hosts a new FeeFragment inside the shared BaseActivity shell, reporting menu position 1, hiding
 * the menu and not saving history for that first fragment.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class FeeActivity extends BaseActivity {

    public static int checkTabs = 0;

    @Override
    public Fragment getCurrentFragment() {
        // A fresh FeeFragment instance is returned on every call.
        return new FeeFragment();
    }

    @Override
    public String getCurrentName() {
        return FeeActivity.class.getSimpleName();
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
