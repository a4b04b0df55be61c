/*
 * Hosts the contents of one photo gallery on the shared BaseActivity shell: it supplies a new
 * PhotoGalleryDetailsFragment, its own class name and menu position 1, hides the menu, and asks
 * for no saved history of the first fragment.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class PhotoGalleryDetailsActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new PhotoGalleryDetailsFragment();
    }

    @Override
    public String getCurrentName() {
        return PhotoGalleryDetailsActivity.class.getSimpleName();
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
