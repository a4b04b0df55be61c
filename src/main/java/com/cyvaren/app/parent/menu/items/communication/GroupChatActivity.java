package com.cyvaren.app.parent.menu.items.communication;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Hosts GroupChatFragment for the group passed in the "room" extra, with the menu hidden and no
 * history kept for that first fragment.
 */
public class GroupChatActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new GroupChatFragment();
    }

    @Override
    public String getCurrentName() {
        return GroupChatActivity.class.getSimpleName();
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
