/*
 * Hosts the teacher notification screen and, when started from a push notification, forwards
 * straight to the matching screen based on the push_type extra. It shows a time-gap dialog when
 * the application reports one. Chat pushes pass the room extra through and reset a stored unread
 * count before opening the chat.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.note.NoteActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CommunicationChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;

public class TeacherNotificationActivity extends BaseTeacherActivity {
    private SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time-gap check runs before push navigation, so the dialog is requested even when a
        // push immediately opens another screen.
        if(((CyvaRenApp) getApplication()).isTimeGapExist())
            showTimegapDialog();

        // The preference manager must be created before navigateIfFromPush, because the medical,
        // group and daily cases use it.
        preferenceManager = new SharedPreferenceManager(this);
        navigateIfFromPush();
        setMenuVisibility(View.GONE);
    }

    @Override
    public Fragment getCurrentFragment() { return new TeacherNotificationFragment(); }

    @Override
    public String getCurrentName() { return TeacherNotificationActivity.class.getSimpleName(); }

    @Override
    public int getCurrentMenuPosition() { return 0; }

    private void navigateIfFromPush() {
        String data = getIntent().getStringExtra("push_type");
        // A null or empty push_type skips navigation entirely. A value with no matching case also
        // does nothing.
        if( !(TextUtils.isEmpty(data)))
            switch (data) {

                // Both "School Event" and "event" open the same event screen.
                case "School Event": startActivity(EventActivity.class);
                                              break;
                case "event": startActivity(EventActivity.class);
                                break;
                case "report": startActivity(StudentReportActivity.class);
                    break;
                case "medical":
                    Intent intent = new Intent(this, MedicalChatTeacherActivity.class);
                    // The room is copied as a Serializable from this activity's intent; if it is
                    // missing, the extra is put as null.
                    intent.putExtra("room", getIntent().getSerializableExtra("room"));
                    // Only the medical count is cleared here. The group and daily cases clear the
                    // shared unread chat count instead.
                    preferenceManager.setMedicalMessageCount(0);
                    startActivity(intent); break;
                case "student_attendance":
                    startActivity(NoteActivity.class);
                    break;
                case "group":
                    intent = new Intent(this, GroupChatTeacherActivity.class);
                    intent.putExtra("room", getIntent().getSerializableExtra("room"));
                    preferenceManager.setUnreadChatCount(0);
                    startActivity(intent); break;

                case "daily":
                    intent = new Intent(this, CommunicationChatTeacherActivity.class);
                    intent.putExtra("room", getIntent().getSerializableExtra("room"));
                    preferenceManager.setUnreadChatCount(0);
                    startActivity(intent); break;

                case "transfer_letter":
                                      // Uses the platform startActivity(Intent) directly rather
                                      // than the Class overload below; the effect is the same.
                                      startActivity(new Intent(this, TransferLetterActivity.class));
                                      break;
            }

    }

    /**
     * Overload taking a Class, so the switch can open screens that need no extras in one call.
     */
    private void startActivity(Class targetClass) {
        Intent intent = new Intent(this, targetClass);
        startActivity(intent);
    }
}
