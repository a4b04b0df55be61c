/*
 * Hosts CommunicationChatFragment in BaseActivity and answers BaseActivity's settings: a new
 * fragment on each request, MedicalChatActivity's simple class name as its name, menu position 1,
 * a hidden menu, and no history kept for the first fragment.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;

public class CommunicationChatActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return  new CommunicationChatFragment();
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

    @Override
    public boolean saveHistoryForFirstFragment() {
        return  false;
    }
}
