/*
 * Hosts InfoSchoolFragment through BaseActivity's hooks: it supplies the fragment, uses its class
 * simple name as the screen name, takes menu position 1, hides the menu and keeps no history for
 * that first fragment.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class InfoSchoolActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new InfoSchoolFragment();
    }

    @Override
    public String getCurrentName() {
        return InfoSchoolActivity.class.getSimpleName();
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
