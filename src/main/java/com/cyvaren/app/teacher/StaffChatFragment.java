/*
 * Holds a single button that opens the staff communication screen and records in shared
 * preferences that the staff chat has been visited.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.teacher.menu.item.communication.CommunicationTeacherActivity;

public class StaffChatFragment extends Fragment {
    Button goTo;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gochatfragment, container, false);
        goTo = view.findViewById(R.id.btn_goto);
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started first, then the preference flag is written. The
                // application context is used for the preference manager.
                Intent intent = new Intent(getActivity(), CommunicationTeacherActivity.class);
                startActivity(intent);
                // setCheckChatStaff(true) is written on every tap, so repeated taps leave the flag
                // true.
                new SharedPreferenceManager(getActivity().getApplicationContext()).setCheckChatStaff(true);
            }
        });
        return view;
    }
}
