/*
 * Screen shell for the teacher's medical section. It fills BaseTeacherActivity's hooks with a new
 * MedicalTeacherFragment, its own class name, menu position 1, a menu hidden with View.GONE, and
 * no saved history for the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.medical;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class MedicalTeacherActivity extends BaseTeacherActivity {

    public MedicalTeacherActivity() {
        super();
    }

    @Override
    public Fragment getCurrentFragment() {
        MedicalTeacherFragment fragment = new MedicalTeacherFragment();
        return fragment;
    }

    @Override
    public String getCurrentName() {
        return MedicalTeacherActivity.class.getSimpleName();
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
