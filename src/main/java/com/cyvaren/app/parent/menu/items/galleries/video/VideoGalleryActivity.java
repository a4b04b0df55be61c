/*
 * Hosts VideoGalleryFragment in BaseActivity, supplying the fragment, the class's simple name,
 * menu position 1, a GONE menu visibility and false for saveHistoryForFirstFragment.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class VideoGalleryActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        // Each call returns a new fragment instance.
        return new VideoGalleryFragment();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public String getCurrentName() {
        return VideoGalleryActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }
}
