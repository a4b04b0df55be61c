/*
 * Supplies the base activity with a new NoteFragment as its content, its own simple class name,
 * menu position 1, a menu visibility of GONE, and false for keeping history of that first
 * fragment.
 */
package com.cyvaren.app.parent.menu.items.note;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class NoteActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new NoteFragment();
    }

    @Override
    public String getCurrentName() {
        return NoteActivity.class.getSimpleName();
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
