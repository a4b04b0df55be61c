/*
 * Hosts MedicalChatFragment through BaseActivity's hooks, hides the menu, reports menu position 1
 * and keeps no back history for the first fragment.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class MedicalChatActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new MedicalChatFragment();
    }


    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public String getCurrentName() {
        return MedicalChatActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }
}
