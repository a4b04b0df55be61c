/*
 * Started by PhotoGalleryDetailsTeacherFragment with the loaded file list as "list" and the tapped
 * index as "pos". It hosts a new PhotoPagerFragment from the parent package, with menu position 1,
 * View.GONE for menu visibility, and no history kept for the first fragment.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.menu.items.galleries.photo.PhotoPagerFragment;
import com.cyvaren.app.teacher.BaseTeacherActivity;

public class PhotoTeacherPagerActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new PhotoPagerFragment();
    }

    @Override
    public String getCurrentName() {
        return PhotoTeacherPagerActivity.class.getSimpleName();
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
