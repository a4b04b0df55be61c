/*
 * Tests the staff transfer-letter screen. The first test waits for the letter, checks its visible
 * details, taps download and compares the saved file byte for byte with the file the stub server
 * serves. The second removes the pdf field from letter 1 before the screen opens, then checks that
 * the details still show.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cyvaren.app.MenuScreenSupport;
import com.cyvaren.app.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The staff member's transfer letter from the staff menu: its details and its PDF.
 */
public class TransferLetterTest extends MenuScreenSupport {

    @Test
    public void theLetterLoadsAndItsPdfDownloads() throws Exception {
        Activity screen = openStaffMenu(loginTeacher(), R.id.menu_transfer);
        // The layout is visible only once the letter has loaded, so this waits for the request to
        // finish.
        waitUntil("the letter", () -> screen.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        List<String> texts = visibleTexts(screen.findViewById(R.id.transferLayout));
        assertTrue(texts.contains("Hillcrest Academy"));
        assertTrue(texts.contains("Riverside College"));
        assertTrue(texts.contains("2026-12-01 10:00:00"));

        click(screen, R.id.downloadIcon);
        TextView download = screen.findViewById(R.id.downloadText);
        // The label changing to View Letter marks the download as finished.
        waitUntil("the download", () -> "View Letter".equals(download.getText().toString()));
        // The expected name ends in a doubled .pdf extension under the external storage root; the
        // screen must write exactly this path.
        File saved = new File(Environment.getExternalStorageDirectory(), "GSS Gwako/Transfer/transfer_letter_okafor.pdf.pdf");
        byte[] served = Files.readAllBytes(server.dir().resolve("files/transfer_letter_okafor.pdf"));
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        // The progress bar is hidden again once the download ends.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aLetterWithoutAPdfStillShows() {
        // Removing pdf from letter 1 before the screen opens makes it load a letter that has no
        // file.
        server.withState(st -> st.findById("transfer_letters", 1).remove("pdf"));
        Activity screen = openStaffMenu(loginTeacher(), R.id.menu_transfer);
        waitUntil("the letter", () -> screen.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(screen.findViewById(R.id.transferLayout)).contains("Riverside College"));
    }
}
