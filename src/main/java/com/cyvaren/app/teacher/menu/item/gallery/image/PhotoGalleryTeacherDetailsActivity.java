/*
 * Hosts the screen for one gallery's files. Its overrides supply a new
 * PhotoGalleryDetailsTeacherFragment, the class's simple name, menu position 1, View.GONE for menu
 * visibility, and false for saving history of the first fragment. The fragment reads the gallery
 * id from this activity's intent.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class PhotoGalleryTeacherDetailsActivity extends BaseTeacherActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new PhotoGalleryDetailsTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return PhotoGalleryTeacherDetailsActivity.class.getSimpleName();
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
