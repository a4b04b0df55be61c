/*
 * Shows a list of student attendance records in a RecyclerView, one row per record.
 * onCreateViewHolder inflates the row layout, and AttendanceHolder looks up its child views once
 * per inflated row. onBindViewHolder then fills those cached views from the record at that
 * position, formatting the labels, the date and time, and the colour of the status. setData swaps
 * in a new list and redraws every row, and a null list is shown as zero rows.
 */
package com.cyvaren.app.teacher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.AttendanceHolder> {

    private Context context;
    private List<GetStudentAttendanceResponse> students;
    private String type;

    /**
     * Keeps the caller's list by reference. The context is used both to inflate rows and to
     * resolve status colours.
     */
    public AttendanceHistoryAdapter(Context context, List<GetStudentAttendanceResponse> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.student_history_item, parent, false);
        return new AttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {

        GetStudentAttendanceResponse student = students.get(position);

        // Fields are set when non-empty and cleared otherwise, so a recycled row never keeps
        // text from an earlier record.
        if (!TextUtils.isEmpty(student.name)) {
            holder.name.setText(student.name);
        } else {
            holder.name.setText("");
        }

        if (!TextUtils.isEmpty(student.className)) {
            holder.className.setText("Class: " + student.className);
        } else {
            holder.className.setText("");
        }

        if (!TextUtils.isEmpty(student.department)) {
            holder.departmentName.setText("Department: " + student.department);
        } else {
            holder.departmentName.setText("");
        }

        if (!TextUtils.isEmpty(student.section)) {
            holder.divisionName.setText("Division/Arm: " + student.section);
        } else {
            holder.divisionName.setText("");
        }

        // When the avatar is empty any pending load is cancelled and the default image is shown.
        if (!TextUtils.isEmpty(student.avatar)) {
            // The placeholder shows while the image loads. Loading into the ImageView ties the
            // request to that view, so a later request for the same recycled view replaces this
            // one.
            Picasso.get().load(student.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.avatar);
        } else {
            Picasso.get().cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.man);
        }

        // Builds the date/time text from whichever parts are present. Date "Mon" with time "09:00"
        // gives "Mon 09:00", date alone gives "Mon", and time alone gives " 09:00" with a leading
        // space.
        String dateTime = "";
        if (!TextUtils.isEmpty(student.date)) {
            dateTime = student.date;
        }

        if (!TextUtils.isEmpty(student.time)) {
            dateTime = dateTime + " " + student.time;
        }

        holder.dateTime.setText(dateTime);

        if (!TextUtils.isEmpty(student.status)) {
            // Upper-cases only the first letter, so "absent" is shown as "Absent".
            holder.status.setText(capitalString(student.status));

            // The comparison is exact and case-sensitive. Only "present" is coloured green, and
            // every other value, including "Present", is coloured red.
            if(student.status.equals("present")){
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));
            }else{
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        } else {
            holder.status.setText("");
        }

        // A null attendance type is shown as empty, because TextView treats null text as "".
        holder.type.setText(student.attendance_type);
    }

    /**
     * Needs a string of at least one character, since charAt(0) is read. Every caller checks
     * TextUtils.isEmpty first. The remaining characters are left unchanged.
     */
    private String capitalString(String str) {
        StringBuilder fullName = new StringBuilder(str);
        fullName.setCharAt(0, Character.toUpperCase(fullName.charAt(0)));
        return fullName.toString();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return students != null ? students.size() : 0;
    }

    /**
     * notifyDataSetChanged rebinds every visible row without item animations, because the adapter
     * cannot tell which rows changed.
     */
    public void setData(List<GetStudentAttendanceResponse> students) {
        this.students = students;
        notifyDataSetChanged();
    }

    /**
     * Finds each child view once per inflated row, so binding does not repeat the findViewById
     * lookups.
     */
    public class AttendanceHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView avatar;
        private TextView dateTime;
        private TextView type;

        private TextView className;
        private TextView departmentName;
        private TextView divisionName;
        private TextView status;

        public AttendanceHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.student_name);
            avatar = itemView.findViewById(R.id.avatar);

            className = itemView.findViewById(R.id.class_name);
            divisionName = itemView.findViewById(R.id.division_name);
            departmentName = itemView.findViewById(R.id.department_name);
            status = itemView.findViewById(R.id.status);

            type = itemView.findViewById(R.id.type);
            dateTime = itemView.findViewById(R.id.date_field);
        }
    }

    public void setType(String type){
    }

}
