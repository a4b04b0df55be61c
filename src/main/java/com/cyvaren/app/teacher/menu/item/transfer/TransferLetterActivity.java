/*
 * Hosts the transfer-letter screen inside the teacher base activity. It supplies a new
 * TransferLetterFragment on each call, the class's simple name, menu position 1, a hidden (GONE)
 * menu, and false for saving history of the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class TransferLetterActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new TransferLetterFragment();
    }

    @Override
    public String getCurrentName() {
        return TransferLetterActivity.class.getSimpleName();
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
