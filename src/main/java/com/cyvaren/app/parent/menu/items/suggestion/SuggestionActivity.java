/*
 * Hosts SuggestionFragment as the screen's content and hides the base activity's menu while it
 * shows.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class SuggestionActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new SuggestionFragment();
    }

    @Override
    public String getCurrentName() {
        return SuggestionActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility(){
        // View.GONE is returned so the base activity's menu is hidden on this screen.
        return View.GONE;
    }


    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
