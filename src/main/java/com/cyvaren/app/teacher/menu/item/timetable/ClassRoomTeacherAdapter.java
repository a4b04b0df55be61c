/*
 * Binds class timetable entries to rows built from class_room_teacher_item. Each row shows
 * teacher, subject, description, class and section, and start–end time, with a circular Picasso
 * avatar. The whole list is replaced through setData, and each row's id is its position.
 */
package com.cyvaren.app.teacher.menu.item.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ClassRoomTeacherAdapter extends RecyclerView.Adapter<ClassRoomTeacherAdapter.ViewHolder> {

    private int lastType = 1;
    private static final String TAG = "ImageRecyclerAdapter";
    private int position;

    private Context context;

    /**
     * Kept by reference from the caller and must not be null, since getItemCount calls size() on
     * it.
     */
    private List<GetClassTimetableResponse> mData;

    public ClassRoomTeacherAdapter(Context context, ArrayList<GetClassTimetableResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the list but redraws only one row, so it suits a list that differs from the old one
     * at that position alone.
     */
    public void setData(List<GetClassTimetableResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }
    public List<GetClassTimetableResponse> getData() {
        return mData;
    }
    /**
     * Replaces the list and redraws all rows.
     */
    public void setData(List<GetClassTimetableResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ClassRoomTeacherAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // One layout serves all rows because getItemViewType always returns 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.class_room_teacher_item, parent, false);

        this.lastType = 1;
        return new ClassRoomTeacherAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ClassRoomTeacherAdapter.ViewHolder holder, final int position) {



        GetClassTimetableResponse item = this.mData.get(position);

        holder.teacherName.setText(item.teacher);
        holder.subject.setText(item.subject);
        holder.description.setText(item.description);
        // Shows class and section in the time view, e.g. "JSS1 -A"; a null part prints as "null".
        holder.time.setText(String.format("%s -%s", item.className, item.section));
        holder.timeText.setText(String.format("%s - %s", item.startTime, item.endTime));

        // A null or empty avatar skips loading and shows the placeholder image.
        if (item.teacherAvatar != null && item.teacherAvatar.length() > 0){
            Picasso.get()
                    .load(item.teacherAvatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())

                    .into(holder.studentIcon);
        } else {
            // Cancels a pending load on this reused view so a stale avatar cannot replace the
            // placeholder.
            Picasso.get().cancelRequest(holder.studentIcon);
            holder.studentIcon.setImageResource(R.drawable.man);
        }


    }

    @Override
    public int getItemCount() {

        return this.mData.size();
    }

    /**
     * Uses the position as the id, so an entry's id follows its place in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Caches the row's views once per inflation so binding skips repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView teacherName, subject , time, description, timeText;
        ImageView studentIcon;



        public ViewHolder(View v) {
            super(v);

            teacherName = (TextView) v.findViewById(R.id.route_name);
            subject = (TextView) v.findViewById(R.id.route_city);
            time = (TextView) v.findViewById(R.id.textView27);
            description   = (TextView) v.findViewById(R.id.description);
            studentIcon  = (ImageView) v.findViewById(R.id.document_icon);
            timeText   = (TextView) v.findViewById(R.id.textView110);

        }


    }


}
