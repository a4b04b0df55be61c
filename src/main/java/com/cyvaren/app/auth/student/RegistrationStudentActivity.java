package com.cyvaren.app.auth.student;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvaren.app.R;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.parent.BaseActivity;

/**
 * Hosts the student registration steps; registrationStudentModel is a static shared across all
 * step fragments and outlives any one fragment. active is true when the applicant's status is
 * "active", which makes the registration fee due before the student is registered.
 */
public class RegistrationStudentActivity extends BaseActivity {
    /**
     * Replaced with a new model each time the first step's view is created. It lives for the
     * process, not the activity, so it outlasts rotations and step changes.
     */
    public static RegistrationStudentModel registrationStudentModel;
    public static boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The summary's edit button opens the one-page form, filled from the shared model.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (f instanceof ShowDetailsFragment) {
                    v.findViewById(R.id.edit_details).setOnClickListener(view -> getFragment(new BioDataFragmentUpdate()));
                }
            }
        }, false);
    }

    @Override
    public Fragment getCurrentFragment() {
        // A new first step is built every time. That step resets the shared model.
        return new RegistrationStudentFragment();
    }

    @Override
    public String getCurrentName() {
        return RegistrationStudentActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        // The menu is hidden for the whole registration flow.
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        // The first step is not kept in history.
        return false;
    }
}
