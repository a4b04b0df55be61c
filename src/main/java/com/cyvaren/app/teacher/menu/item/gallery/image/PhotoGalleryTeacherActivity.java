/*
 * Supplies the gallery list screen through its overrides: a new PhotoGalleryTeacherFragment on
 * each call, the class's simple name, menu position 1, View.GONE for menu visibility, and false
 * for saving history of the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class PhotoGalleryTeacherActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new PhotoGalleryTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return PhotoGalleryTeacherActivity.class.getSimpleName();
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
