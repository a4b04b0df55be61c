/*
 * Hosts the full-size photo pager on the shared BaseActivity shell: it supplies a new
 * PhotoPagerFragment with menu position 1 and a hidden menu, and reports PhotoGalleryActivity's
 * class name as its name.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class PhotoPagerActivity extends BaseActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new PhotoPagerFragment();
    }

    @Override
    public String getCurrentName() {
        return PhotoGalleryActivity.class.getSimpleName();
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
