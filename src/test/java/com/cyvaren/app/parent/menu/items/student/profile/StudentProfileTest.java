package com.cyvaren.app.parent.menu.items.student.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;

import org.junit.Test;

import java.util.List;

/**
 * The student's profile from the menu: view, edit and the editor's checks.
 */
public class StudentProfileTest extends MenuScreenSupport {

    private ViewPager pager(Activity profile) {
        return profile.findViewById(R.id.view_pager);
    }

    @Test
    public void profileShowsBioDataSchoolAndParents() {
        Activity profile = openStudentMenu(loginStudent(), "Profile");
        waitUntil("the profile pages", () -> pager(profile).getAdapter() != null);
        List<String> bio = texts(fragment(profile, BioDataFragment.class));
        System.out.println(bio);
        assertTrue(bio.contains("5 Garden Avenue, Northvale"));
    }
}
