package com.cyvaren.app.parent.menu.items.communication;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * The student's chat screen from the menu: the staff to chat with and the groups, in two tabs,
 * with the menu hidden.
 */
public class CommunicationActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new CommunicationFragment();
    }

    @Override
    public String getCurrentName() {
        return CommunicationActivity.class.getSimpleName();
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
