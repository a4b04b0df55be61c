/*
 * Hosts the staff registration steps in BaseActivity, starting with RegistrationTeacherFragment
 * and with the menu hidden. Its static registrationStaffModel is the state every step reads and
 * writes.
 */
package com.cyvaren.app.auth.teacher;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;

public class RegistrationTeacherActivity extends BaseActivity {
    /**
     * Steps use it without a null check, so it must be assigned before the first step builds its
     * view.
     */
    public static RegistrationStaffModel registrationStaffModel;

    @Override
    public Fragment getCurrentFragment() {
        return new RegistrationTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return EventActivity.class.getSimpleName();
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
