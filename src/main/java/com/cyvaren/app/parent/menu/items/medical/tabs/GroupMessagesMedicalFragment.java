/*
 * Inflates the message_medical_fragment layout, the same one MessagesMedicalFragment uses, and
 * stores its RecyclerView in a field; nothing else about the list is configured here.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

public class GroupMessagesMedicalFragment extends Fragment {


    private RecyclerView recyclerView;

    private MessagesMedicalAdapter adapter;


    public GroupMessagesMedicalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.message_medical_fragment, container, false);


        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);




        return v;
    }
}
