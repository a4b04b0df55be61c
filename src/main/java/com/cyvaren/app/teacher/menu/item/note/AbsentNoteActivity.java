/*
 * Hosts the teacher absent-note screen by handing the base activity an AbsentNoteTeachFragment,
 * the class's simple name as its name, and menu position 0.
 */
package com.cyvaren.app.teacher.menu.item.note;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.BaseTeacherActivity;

public class AbsentNoteActivity extends BaseTeacherActivity {
    @Override
    public Fragment getCurrentFragment() {
        return new AbsentNoteTeachFragment();
    }

    @Override
    public String getCurrentName() {
        return AbsentNoteActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 0;
    }
}
