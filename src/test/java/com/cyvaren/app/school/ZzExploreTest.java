package com.cyvaren.app.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvaren.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ZzExploreTest extends SchoolTestSupport {
    @Test
    public void explore() {
        Activity login = launch();
        System.out.println("LOGIN " + login);
        type(login, R.id.username_edit, STUDENT);
        type(login, R.id.password_edit, STUDENT_PASSWORD);
        click(login, R.id.sign_in_btn);
        for (int i = 0; i < 50; i++) {
            waitUntil("x", () -> true);
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (in != null) System.out.println("INTENT " + in + " " + in.getExtras());
            try { Thread.sleep(100); } catch (InterruptedException e) { }
        }
        System.out.println("TOAST " + latestToast());
    }
}
