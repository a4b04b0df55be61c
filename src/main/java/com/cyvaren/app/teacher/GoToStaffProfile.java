/*
 * Holds a single button that opens the staff profile screen in a new activity; nothing else is
 * loaded or stored.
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
import com.cyvaren.app.teacher.menu.item.staff.StaffProfileActivity;

public class GoToStaffProfile extends Fragment {
    Button goTo;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The button is looked up in the inflated view, so the layout must contain btn_goto.
        View view = inflater.inflate(R.layout.goprofilefragment, container, false);
        goTo = view.findViewById(R.id.btn_goto);
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is used as the Intent context, which is only valid while the
                // fragment is attached, the only time its button can be tapped.
                Intent intent = new Intent(getActivity(), StaffProfileActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
