/*
 * Opens a teacher screen and, when launched from a push notification, forwards to the screen
 * matching the "push_type" extra of its launching intent. On creation it first shows a time-gap
 * dialog if the application reports a gap, then creates the preference manager and routes the
 * push. Chat-type pushes copy the "room" extra onto the new intent and reset a stored unread
 * counter before launching. The overridden getters supply a fresh
 * TeacherNotificationFragmentNormal, this class's simple name and menu position 0.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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

public class TeacherNotificationActivityNormal extends BaseTeacherActivity {

    private SharedPreferenceManager preferenceManager;

    @Override
    public Fragment getCurrentFragment() {
        // Returns a new fragment instance on every call rather than a cached one.
        return new TeacherNotificationFragmentNormal();
    }

    @Override
    public String getCurrentName() {
        return TeacherNotificationActivityNormal.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CyvaRenApp app = (CyvaRenApp) getApplication();
        if(app.isTimeGapExist()){
            showTimegapDialog();
        }
        // The manager must exist before navigateIfFromPush runs, because the chat branches write
        // counters through it.
        preferenceManager = new SharedPreferenceManager(this);
        navigateIfFromPush();

    }


    private void navigateIfFromPush(){
        // A missing extra yields null; TextUtils.isEmpty treats null and "" alike, so the switch,
        // which would throw on a null string, is skipped and the activity simply stays open.
        String pushType = getIntent().getStringExtra("push_type");

        if (!TextUtils.isEmpty(pushType)) {

            switch (pushType) {

                // "daily" and "group" behave alike: both forward the serialized "room" extra and
                // zero the unread chat count, differing only in the chat screen they open.
                case "daily":
                    Intent chat = new Intent(this, CommunicationChatTeacherActivity.class);
                    chat.putExtra("room", getIntent().getSerializableExtra("room"));
                    preferenceManager.setUnreadChatCount(0);
                    startActivity(chat);
                    break;


                case "group":
                    Intent group = new Intent(this, GroupChatTeacherActivity.class);
                    group.putExtra("room", getIntent().getSerializableExtra("room"));
                    preferenceManager.setUnreadChatCount(0);
                    startActivity(group);
                    break;

                // "event" and "School Event" open the same screen; a value matching no case does
                // nothing.
                case "event":
                    startActivity(EventActivity.class);
                    break;

                case "student_attendance":
                    startActivity(NoteActivity.class);
                    break;

                case "medical":
                    Intent medical = new Intent(this, MedicalChatTeacherActivity.class);
                    medical.putExtra("room", getIntent().getSerializableExtra("room"));
                    // Medical pushes zero the medical message counter instead of the chat counter.
                    preferenceManager.setMedicalMessageCount(0);
                    startActivity(medical);
                    break;

                case "School Event":
                    startActivity(EventActivity.class);
                    break;

                case "report":
                    startActivity(StudentReportActivity.class);
                    break;

                case "transfer_letter":
                    startActivity(new Intent(this, TransferLetterActivity.class));
                    break;






            }


        }
    }

    /**
     * Overload taking a raw Class for cases with no extras; the call inside resolves to the
     * standard startActivity(Intent) because the argument type differs.
     */
    private void startActivity(Class c) {
        startActivity(new Intent(this, c));
    }

    @Override
    public int getCurrentMenuPosition() {
        return 0;
    }
}
