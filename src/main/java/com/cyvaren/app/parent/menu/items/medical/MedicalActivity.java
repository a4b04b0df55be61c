/*
 * Supplies the medical screen's settings to BaseActivity: a new MedicalFragment on each call, the
 * class's simple name, menu position 1, View.GONE for the menu, and no saved history for the first
 * fragment.
 */
package com.cyvaren.app.parent.menu.items.medical;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class MedicalActivity extends BaseActivity {



    @Override
    public Fragment getCurrentFragment() {
        return new MedicalFragment();
    }

    @Override
    public String getCurrentName() {
        return MedicalActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return  View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }




}
