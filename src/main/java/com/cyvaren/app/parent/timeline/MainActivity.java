/*
 * Main screen of the parent section, which also routes push notifications. The push_type extra of
 * the launching intent is read twice: getCurrentFragment passes it as an argument to MainFragment,
 * and navigateIfFromPush opens the matching screen on top after clearing its unread counter. An
 * optional time-gap dialog is shown first when the application reports one.
 */
package com.cyvaren.app.parent.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.menu.items.communication.GroupChatActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.suggestion.SuggestionActivity;

public class MainActivity extends BaseActivity {

    private SharedPreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is cast to CyvaRenApp, so this activity depends on that
        // application class being in use.
        if(((CyvaRenApp)getApplication()).isTimeGapExist()) {
            showTimegapDialog();
        }

        // Must be set before navigateIfFromPush, which resets counters through it.
        preferenceManager =new SharedPreferenceManager(this);
        navigateIfFromPush();

    }


    @Override
    public Fragment getCurrentFragment() {
        // Without a push_type the fragment gets no arguments at all, not an empty bundle.
        String receivedType = getIntent().getStringExtra("push_type");
        Fragment mainFragment = new MainFragment();
        if(!TextUtils.isEmpty(receivedType)) {
            Bundle bundle = new Bundle();
            bundle.putString("push_type", receivedType);
            mainFragment.setArguments(bundle);
        }
        return mainFragment;
    }

    @Override
    public String getCurrentName() {
        return MainActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {

        return 0;
    }


    /**
     * Runs on each onCreate, so recreating the activity with the same intent opens the target
     * screen again. isEmpty also catches a null extra, which the String switch would otherwise
     * throw on.
     */
    private void navigateIfFromPush() {
        String receivedType = getIntent().getStringExtra("push_type");
        if(!TextUtils.isEmpty(receivedType)) {
            switch (receivedType) {
                // Case labels match exactly and case-sensitively; any other type does nothing.
                case "medical":
                    preferenceManager.setMedicalMessageCount(0);
                    Intent medical = new Intent(this, MedicalChatActivity.class);
                    // The room extra is passed through unchanged so the chat screen opens on that
                    // room.
                    medical.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(medical);
                    break;
                case "daily":
                    preferenceManager.setUnreadChatCount(0);
                    Intent communication = new Intent(this, CommunicationChatActivity.class);
                    communication.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(communication);
                    break;
                case "group":
                    preferenceManager.setUnreadChatCount(0);
                    Intent intent = new Intent(this, GroupChatActivity.class);
                    intent.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(intent);
                    break;
                // Event, document and report types only need the target screen, so the plain
                // helper below is used.
                case "School Event":
                    preferenceManager.setEventCount(0);
                    startActivity(EventActivity.class);
                    break;
                case "document":
                    preferenceManager.setDocumentCount(0);
                    startActivity(DocumentActivity.class);
                    break;
                case "report":
                    preferenceManager.setReportCount(0);
                    startActivity(StudentReportActivity.class);
                    break;
                // Report status notices clear the same report counter and open the same screen as
                // "report".
                case "Report Status":
                    preferenceManager.setReportCount(0);
                    startActivity(StudentReportActivity.class);
                    break;
                // Fee screen gets push_type forwarded and, unlike most cases, no counter is reset.
                case "Cyvaren School Management System":
                    Intent feeIntent = new Intent(this, FeeActivity.class);
                    feeIntent.putExtra("push_type", receivedType);
                    startActivity(feeIntent);
                    break;
                case "suggestion_reply":
                    preferenceManager.setSuggestionCount(0);
                    Intent suggestionIntent = new Intent(this, SuggestionActivity.class);
                    suggestionIntent.putExtra("push_type", receivedType);
                    startActivity(suggestionIntent);
                    break;
            }
        }

    }
    /**
     * Overload of startActivity taking a class; starts it with a bare intent and no extras.
     */
    private void startActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


}
