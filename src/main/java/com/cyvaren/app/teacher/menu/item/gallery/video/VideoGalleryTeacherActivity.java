/*
 * Opens the teacher's video gallery screen by answering the base activity's hooks: a new
 * VideoGalleryTeacherFragment as content, its simple class name, menu position 1, a hidden menu
 * and no saved history for that first fragment.
 */
package com.cyvaren.app.teacher.menu.item.gallery.video;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class VideoGalleryTeacherActivity  extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new VideoGalleryTeacherFragment();
    }

    @Override
    public String getCurrentName() {
        return VideoGalleryTeacherActivity.class.getSimpleName();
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
