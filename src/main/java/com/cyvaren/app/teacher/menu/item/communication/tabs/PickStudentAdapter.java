package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CreateGroupdialogfragment;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows rooms with a checkbox each and keeps the checked ones in pickedList, which survives
 * setData calls. Matching between pickedList and rows is done by id.
 */
public class PickStudentAdapter extends RecyclerView.Adapter<PickStudentAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private Context context;
    private List<GetMessagesRoomResponse> mData;
    private int position;
    private int lastType = 1;

    /**
     * Final and created in the constructor, so it is never null. It can hold duplicates, because
     * setData with picked ids adds entries without checking.
     */
    private final ArrayList<GetMessagesRoomResponse> pickedList;

    public PickStudentAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<GetMessagesRoomResponse>() : mData;
        this.pickedList = new ArrayList<>();
    }

    /**
     * Replaces the whole list but refreshes only one row, so other rows keep stale bindings until
     * they rebind.
     */
    public void setData(List<GetMessagesRoomResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public void setData(List<GetMessagesRoomResponse> mData) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        // Sorts the caller's list in place, which requires GetMessagesRoomResponse to be
        // Comparable. A list the caller still uses is reordered.
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    public List<GetMessagesRoomResponse> getData() {
        return mData;
    }

    /**
     * Adds the rooms whose ids are in pickedList on top of any existing picks, without clearing
     * first. Calling this twice with the same ids duplicates the entries.
     */
    public void setData(List<GetMessagesRoomResponse> mData, List<Integer> pickedList) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        if (pickedList != null && !pickedList.isEmpty()) {
            for (GetMessagesRoomResponse res : mData) {
                for (int i = 0; i < pickedList.size(); i++) {
                    if (res.id.equals(pickedList.get(i))) {
                        this.pickedList.add(res);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are reordered or filtered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pick_student_item, parent, false);
        lastType = 1;

        // Return a new holder instance
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final GetMessagesRoomResponse getStudentsResponse = mData.get(position);

        holder.routeName.setText(getStudentsResponse.name);

        Picasso.get()
                .load(getStudentsResponse.avatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(holder.profileIcon);
        // Resetting the checkbox first is required because view holders are recycled and would
        // otherwise keep another row's state.
        holder.goNextProfile.setChecked(false);
        for (GetMessagesRoomResponse res : pickedList) {
            if (res.id.equals(getStudentsResponse.id)) {
                holder.goNextProfile.setChecked(true);
            }
        }

        // When the dialog's static flag is set, every bind forces the row to the checkAll state.
        // Rebinding a row while checkAll is true adds that row only if it is not already picked.
        if (CreateGroupdialogfragment.flag) {
            if (CreateGroupdialogfragment.checkAll) {
                if (!holder.goNextProfile.isChecked()) {
                    pickedList.add(mData.get(position));
                }
                holder.goNextProfile.setChecked(true);
            } else {
                holder.goNextProfile.setChecked(false);
                // remove relies on equals and removes only one occurrence, so a duplicate added
                // earlier can remain.
                pickedList.remove(mData.get(position));
            }
        }


        holder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean selected = false;
                for (GetMessagesRoomResponse teacherStudentRelation : pickedList) {
                    if (teacherStudentRelation.id.equals(getStudentsResponse.id)) {
                        selected = true;
                    }
                }

                if (selected) {
                    // Removal matches by id, like the selection check above, and removes every
                    // picked entry for this room.
                    for (int i = pickedList.size() - 1; i >= 0; i--) {
                        if (pickedList.get(i).id.equals(getStudentsResponse.id)) {
                            pickedList.remove(i);
                        }
                    }
                    holder.goNextProfile.setChecked(false);
                } else {
                    pickedList.add(getStudentsResponse);
                    holder.goNextProfile.setChecked(true);
                }
            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView routeName;
        public ImageView profileIcon;
        CheckBox goNextProfile;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            routeName = (TextView) itemView.findViewById(R.id.route_name);
            profileIcon = (ImageView) itemView.findViewById(R.id.document_icon);
            goNextProfile = itemView.findViewById(R.id.go_next_profile);
        }
    }

    @Override
    public int getItemCount() {
        return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
    }

    /**
     * Returns ids in pick order and includes duplicates if pickedList contains them.
     */
    public List<Integer> getIntegerIds() {
        List<Integer> result = new ArrayList<>();
        for (GetMessagesRoomResponse r : pickedList) {
            result.add(r.id);
        }

        return result;
    }

    public void clearSelection() {
        if (pickedList != null)
            pickedList.clear();
    }
}
