/*
 * Shows attendance records for the logged-in user, one row per record, with that user's full name
 * and avatar on every row. Each status is capitalized and colored green or red, and the date and
 * time are joined into one label. An attendance-type badge appears only while the type set through
 * setType is "Class". setData swaps the records and redraws every row.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    private Context context;
    private List<GetAttendanceResponse> attendanceResponseList;
    private LoginResponse loggedInUser;
    /**
     * Compared case-insensitively when binding; any value other than "Class" hides the badge.
     */
    private String type = "Class";

    public AttendanceAdapter(Context context, List<GetAttendanceResponse> attendanceResponseList, LoginResponse loggedInUser) {
        this.context = context;
        this.attendanceResponseList = attendanceResponseList;
        this.loggedInUser = loggedInUser;
    }

    public List<GetAttendanceResponse> getData() {
        return attendanceResponseList;
    }

    public void setData(List<GetAttendanceResponse> data) {
        this.attendanceResponseList = data == null ? new ArrayList<>() : data;
        this.notifyDataSetChanged();
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_item, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder holder, int position) {
        GetAttendanceResponse response = attendanceResponseList.get(position);
        // Joins the non-empty name parts with single spaces, so first "A", an empty middle and
        // last "C" give "A C". An empty first name with a middle name leaves a leading space.
        String userName = "";
        if (!TextUtils.isEmpty(loggedInUser.getFirstName()))
            userName += loggedInUser.getFirstName();
        if (!TextUtils.isEmpty(loggedInUser.getMiddleName()))
            userName = userName + " " + loggedInUser.getMiddleName();
        if (!TextUtils.isEmpty(loggedInUser.getLastName()))
            userName = userName + " " + loggedInUser.getLastName();
        holder.title.setText(userName);
        // When the avatar is empty no load starts, and the view keeps its current image.
        if (!TextUtils.isEmpty(loggedInUser.getAvatar())) {
            Picasso.get().load(loggedInUser.getAvatar())
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform()).into(holder.teacherIcon);
        }


        if (!TextUtils.isEmpty(response.status)) {
            // Only the first character is uppercased, so "present" becomes "Present" and
            // "clock-in" becomes "Clock-in".
            String status = response.status.substring(0, 1).toUpperCase() + response.status.substring(1);
            holder.status.setText(status);
        }
        // "present" and "clock-in" show green; every other status, including an empty or missing
        // one, shows red.
        if ("present".equalsIgnoreCase(response.status) || "clock-in".equalsIgnoreCase(response.status)) {
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        String dateTime = "";
        if (!TextUtils.isEmpty(response.date))
            dateTime += response.date;
        // Date D and time T give "D T"; with no date, the label starts with a space.
        if (!TextUtils.isEmpty(response.time)) {
            dateTime += " " + response.time;
        }
        // For "Class", the badge shows attendance_type in black on the yellow oval. For other
        // types it is hidden, with its style reset to white on blue.
        if (type.equalsIgnoreCase("Class")) {
            holder.attendanceType.setVisibility(View.VISIBLE);
            holder.attendanceType.setTextColor(Color.BLACK);
            holder.attendanceType.setBackgroundResource(R.drawable.yellow_btn_oval_bg);
            holder.attendanceType.setText(response.attendance_type);
        } else {
            holder.attendanceType.setTextColor(Color.WHITE);
            holder.attendanceType.setBackgroundResource(R.drawable.rounded_btn_blue);
            holder.attendanceType.setVisibility(View.GONE);
        }
        holder.date.setText(dateTime);
    }

    @Override
    public int getItemCount() {
        // The null check is needed because the constructor stores the list as given, unlike
        // setData.
        return attendanceResponseList != null ? attendanceResponseList.size() : 0;
    }

    public class AttendanceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        TextView date;
        TextView attendanceType;
        ImageView teacherIcon;
        View view;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            status = itemView.findViewById(R.id.textView6);
            date = itemView.findViewById(R.id.textView113);
            title = itemView.findViewById(R.id.textView3);
            // teacherIcon holds the logged-in user's avatar in this adapter.
            teacherIcon = itemView.findViewById(R.id.imageView9);
            attendanceType = itemView.findViewById(R.id.absent_field);
        }
    }
}
