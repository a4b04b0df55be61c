/*
 * Reuses the parent's info page and only recolours its header with the staff colour once the
 * parent has inflated the view.
 */
package com.cyvaren.app.teacher.menu.item.cyvaren;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.cyvaren.CyvaRenFragment;

/**
 * The app's info page for staff: the student page in the staff colour.
 */
public class CyvaRenTeacherFragment extends CyvaRenFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the parent's layout holding a view with id header.
        view.findViewById(R.id.header).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryTeacherDark));
        return view;
    }
}
