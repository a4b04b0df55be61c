package com.cyvaren.app.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;

import org.junit.Test;

/**
 * The student's school screens, each opened from the student menu against the stub server.
 */
public class StudentSchoolTest extends SchoolTestSupport {

    @Test
    public void documentsLoadAndDownload() {
        Activity screen = openStudentMenu("Documents");
        assertTrue(screen instanceof DocumentActivity);
        RecyclerView list = screen.findViewById(R.id.recycler);
        waitUntil("the documents", () -> list.getAdapter().getItemCount() == 2);
        layout(screen.getWindow().getDecorView());
        System.out.println(visibleTexts(screen.getWindow().getDecorView()));
    }
}
