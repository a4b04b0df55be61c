/*
 * Supplies the hooks BaseActivity asks for: a new EventFragment on each call, its simple class
 * name, menu position 1, a hidden (View.GONE) menu, and false for saving history of the first
 * fragment.
 */
package com.cyvaren.app.parent.menu.items.event;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class EventActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new EventFragment();
    }

    @Override
    public String getCurrentName() {
        return EventActivity.class.getSimpleName();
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
