/*
 * Sets up a BaseActivity subclass that hosts a new DocumentsFragment. It hides the menu with
 * View.GONE, does not save history for the first fragment, and reports menu position 1.
 */
package com.cyvaren.app.parent.menu.items.document;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class DocumentActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        // A new fragment is built on every call, so no fragment instance is shared between calls.
        return new DocumentsFragment();
    }

    @Override
    public String getCurrentName() {
        return DocumentActivity.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }
}
