package com.cyvaren.app.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.EnvClassesCustomAdapter;
import com.cyvaren.app.auth.teacher.EnvClassesCustom1Adapter;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's classes: a list of rows, each one class and the divisions (arms) taught in it, with
 * buttons to add and remove rows. The class is picked from a dropdown list, the divisions from a
 * dropdown list of checkboxes. Registration starts with one empty row; edit mode starts empty and
 * is filled through addClassDivision.
 */
public class MultiClassDivisionView extends LinearLayout {

    /**
     * Told when the user adds or removes a row or changes a row's class, since whatever was
     * chosen per class no longer matches.
     */
    public interface OnClassDivisionAddRemoveClickListener {
        void onClassDivAddRemoved();
    }

    /**
     * Row objects and their views in rowsContainer are added and removed together, so this list
     * keeps screen order.
     */
    private final List<Row> rows = new ArrayList<>();
    private List<SchoolRelatedResponse.EntClass> classOptions = new ArrayList<>();
    private List<SchoolRelatedResponse.EntClass> divisionOptions = new ArrayList<>();
    private LinearLayout rowsContainer;
    private View addButton;
    private boolean editProfile;
    /**
     * Mirrors the last enable() call; new rows start in this state and every click handler checks
     * it.
     */
    private boolean enabled = true;
    private OnClassDivisionAddRemoveClickListener addRemoveClickListener;

    public MultiClassDivisionView(Context context) {
        super(context);
        init();
    }

    public MultiClassDivisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.multi_class_division_view, this, true);
        rowsContainer = findViewById(R.id.class_division_rows);
        addButton = findViewById(R.id.add_class_division);
        addButton.setOnClickListener(v -> {
            if (enabled) {
                // A new row has no class and an empty division list that its picker can replace.
                addRow(null, new ArrayList<>());
                notifyAddRemove();
            }
        });
    }

    /**
     * Sets the classes and divisions the pickers offer. Outside edit mode the first call also adds
     * one empty row to start from.
     */
    public void setOptions(List<SchoolRelatedResponse.EntClass> classes, List<SchoolRelatedResponse.EntClass> divisions) {
        // Null options become empty lists, so the pickers then do not open. Existing rows keep
        // what they picked from the old options.
        classOptions = classes != null ? classes : new ArrayList<>();
        divisionOptions = divisions != null ? divisions : new ArrayList<>();
        // setEditProfile(true) must come before this, or an empty row is added ahead of the saved
        // ones. Repeated calls add no further rows.
        if (!editProfile && rows.isEmpty()) {
            addRow(null, new ArrayList<>());
        }
    }

    /**
     * Turns every picker and button on or off; a disabled view is shown faded.
     */
    public void enable(boolean enable) {
        enabled = enable;
        setAlpha(enable ? 1f : 0.5f);
        addButton.setEnabled(enable);
        for (Row row : rows) {
            row.setEnabled(enable);
        }
    }

    /**
     * In edit mode no empty row is added by setOptions; the saved rows come through
     * addClassDivision.
     */
    public void setEditProfile(boolean editProfile) {
        this.editProfile = editProfile;
    }

    public void setAddRemoveClickListener(OnClassDivisionAddRemoveClickListener listener) {
        this.addRemoveClickListener = listener;
    }

    /**
     * Adds a filled row: classPosition indexes the class options, and each key set to true in
     * divisionPositions indexes the division options. Positions outside the options are skipped.
     * The listener is not told, since this restores saved data.
     */
    public void addClassDivision(int classPosition, SparseBooleanArray divisionPositions) {
        SchoolRelatedResponse.EntClass selectedClass = null;
        if (classPosition >= 0 && classPosition < classOptions.size()) {
            selectedClass = classOptions.get(classPosition);
        }
        List<SchoolRelatedResponse.EntClass> divisions = new ArrayList<>();
        for (int i = 0; i < divisionOptions.size(); i++) {
            // Keys beyond the division options are never read; a null array gives no divisions.
            if (divisionPositions != null && divisionPositions.get(i, false)) {
                divisions.add(divisionOptions.get(i));
            }
        }
        addRow(selectedClass, divisions);
    }

    /**
     * One entry per row on screen, in screen order, complete or not.
     */
    public List<ClassDivisionInformation> getSelectedClasses() {
        List<ClassDivisionInformation> list = new ArrayList<>();
        for (Row row : rows) {
            // The division list is copied so later picks don't change returned entries; the class
            // may be null and the list empty.
            list.add(new ClassDivisionInformation(row.selectedClass, new ArrayList<>(row.divisions)));
        }
        return list;
    }

    private void addRow(SchoolRelatedResponse.EntClass selectedClass, List<SchoolRelatedResponse.EntClass> divisions) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.class_division_row, rowsContainer, false);
        Row row = new Row(view, selectedClass, divisions);
        rows.add(row);
        rowsContainer.addView(view);
        // A row added while the view is disabled starts disabled too.
        row.setEnabled(enabled);
    }

    private void removeRow(Row row) {
        rows.remove(row);
        rowsContainer.removeView(row.view);
    }

    private void notifyAddRemove() {
        if (addRemoveClickListener != null) {
            addRemoveClickListener.onClassDivAddRemoved();
        }
    }

    private PopupWindow showListPopup(View anchor, RecyclerView.Adapter<?> adapter, RecyclerItemClickListener.OnItemClickListener onItemClickListener) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.custom_popup, null);
        // Before the anchor is laid out its width is 0, so the popup wraps its content instead.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Focusable, so the popup takes touches and Back; with setOutsideTouchable an outside
        // touch closes it.
        PopupWindow pw = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setOutsideTouchable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Without a listener, taps reach only the adapter's own row views.
        if (onItemClickListener != null) {
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, onItemClickListener));
        }
        pw.showAsDropDown(anchor);
        return pw;
    }

    private class Row {
        final View view;
        final TextView classText;
        final TextView divisionText;
        final View removeButton;
        SchoolRelatedResponse.EntClass selectedClass;
        List<SchoolRelatedResponse.EntClass> divisions;

        Row(View view, SchoolRelatedResponse.EntClass selectedClass, List<SchoolRelatedResponse.EntClass> divisions) {
            this.view = view;
            this.selectedClass = selectedClass;
            this.divisions = divisions;
            classText = view.findViewById(R.id.class_name);
            divisionText = view.findViewById(R.id.division_names);
            removeButton = view.findViewById(R.id.remove_class_division);
            // The handlers check the view-wide enabled flag, not the enabled state of these child
            // views.
            classText.setOnClickListener(v -> pickClass());
            divisionText.setOnClickListener(v -> pickDivisions());
            removeButton.setOnClickListener(v -> {
                if (enabled) {
                    removeRow(this);
                    notifyAddRemove();
                }
            });
            showSelection();
        }

        void setEnabled(boolean enable) {
            classText.setEnabled(enable);
            divisionText.setEnabled(enable);
            removeButton.setEnabled(enable);
        }

        void showSelection() {
            classText.setText(selectedClass != null ? selectedClass.name : "");
            StringBuilder sb = new StringBuilder();
            for (SchoolRelatedResponse.EntClass division : divisions) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(division.name);
            }
            divisionText.setText(sb.toString());
        }

        void pickClass() {
            if (!enabled || classOptions.isEmpty()) {
                return;
            }
            // A one-element array lets the click callback, built before showListPopup returns,
            // reach the popup it closes.
            final PopupWindow[] pw = new PopupWindow[1];
            pw[0] = showListPopup(classText, new EnvClassesCustomAdapter(getContext(), classOptions),
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            SchoolRelatedResponse.EntClass picked = classOptions.get(position);
                            // Picking the same class again is no change and the listener is not
                            // told. The chosen divisions are kept even when the class changes.
                            boolean changed = selectedClass == null || !selectedClass.equals(picked);
                            selectedClass = picked;
                            showSelection();
                            pw[0].dismiss();
                            if (changed) {
                                notifyAddRemove();
                            }
                        }

                        @Override
                        public void onLongItemClick(View v, int position) {
                        }
                    });
        }

        /**
         * The checkboxes edit a copy; closing the popup keeps the ticked divisions in option
         * order.
         */
        void pickDivisions() {
            if (!enabled || divisionOptions.isEmpty()) {
                return;
            }
            // The adapter edits this copy, so the row changes only when the popup closes.
            final List<SchoolRelatedResponse.EntClass> ticked = new ArrayList<>(divisions);
            PopupWindow pw = showListPopup(divisionText, new EnvClassesCustom1Adapter(getContext(), divisionOptions, ticked), null);
            // Every way of closing, outside touch or Back included, keeps the ticks; there is no
            // cancel.
            pw.setOnDismissListener(() -> {
                List<SchoolRelatedResponse.EntClass> picked = new ArrayList<>();
                for (SchoolRelatedResponse.EntClass option : divisionOptions) {
                    // Walking the options rather than the ticks gives option order, each division
                    // once, and drops ticks that are not among the options.
                    if (ticked.contains(option) && !picked.contains(option)) {
                        picked.add(option);
                    }
                }
                // Unlike a class change, a change of divisions does not notify the listener.
                divisions = picked;
                showSelection();
            });
        }
    }
}
