/*
 * Builds an ExpandableListView whose inner Adapter reads the caller's headers list and data map,
 * with group position used as the header index. A tap on a child resolves its text through the
 * header at that group position, then through the header's list in data. The text goes to the
 * listener, and the popup closes itself. Tapping a header is left to ExpandableListView's default
 * handling, which expands or collapses the group.
 */
package com.cyvaren.app.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Dropdown of headed groups of texts: tapping a header opens or closes its group, tapping a text
 * hands it to the listener and closes the popup.
 */
public class ExpandablePopupWindow extends PopupWindow {

    /**
     * Receives the chosen text itself, not its group or child position.
     */
    public interface OnChildSelectedListener {
        void onChildSelected(String child);
    }

    /**
     * headers gives the groups and their order; data maps each header to its texts.
     */
    public ExpandablePopupWindow(Context context, List<String> headers, Map<String, List<String>> data,
                                 OnChildSelectedListener listener) {
        super(context);
        ExpandableListView listView = new ExpandableListView(context);
        listView.setAdapter(new Adapter(context, headers, data));
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Group clicks are left to the list view. A header missing from data has zero
            // children, so no child click can reach this line for it.
            String child = data.get(headers.get(groupPosition)).get(childPosition);
            if (listener != null) {
                listener.onChildSelected(child);
            }
            // The listener runs before dismiss. Returning true marks the click as handled.
            dismiss();
            return true;
        });
        setContentView(listView);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so the popup takes key input from the window below it.
        setFocusable(true);
    }

    /**
     * Keeps references to the caller's list and map, not copies, and reads them on every call.
     */
    private static class Adapter extends BaseExpandableListAdapter {
        private final LayoutInflater inflater;
        private final List<String> headers;
        private final Map<String, List<String>> data;

        Adapter(Context context, List<String> headers, Map<String, List<String>> data) {
            this.inflater = LayoutInflater.from(context);
            this.headers = headers;
            this.data = data;
        }

        @Override
        public int getGroupCount() {
            return headers.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A header with no entry in data counts as an empty group instead of throwing.
            List<String> children = data.get(headers.get(groupPosition));
            return children != null ? children.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return headers.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Unlike getChildrenCount, this has no null check. The list view asks only for
            // positions below that count.
            return data.get(headers.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are reused when the list passes one back. Both platform layouts used here
                // have a TextView as their root, which the casts rely on.
                convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            }
            ((TextView) convertView).setText(headers.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or child taps never reach the OnChildClickListener set in the
            // constructor.
            return true;
        }
    }
}
