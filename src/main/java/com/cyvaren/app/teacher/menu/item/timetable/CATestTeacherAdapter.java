/*
 * Binds continuous-assessment timetable entries to rows built from class_room_teacher_item. Each
 * row shows the teacher, subject, description, date and start–end time. The teacher's avatar is
 * loaded with Picasso and cropped to a circle. Data is supplied by replacing the whole list
 * through setData, and each row's id is its position.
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
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class CATestTeacherAdapter extends RecyclerView.Adapter<CATestTeacherAdapter.ViewHolder> {

    private int lastType = 1;
    private static final String TAG = "ImageRecyclerAdapter";
    private int position;

    private Context context;

    /**
     * Kept by reference from the caller; it must not be null because getItemCount calls size() on
     * it.
     */
    private List<GetContinuesAssessmentTimetableResponse> mData;

    public CATestTeacherAdapter(Context context, ArrayList<GetContinuesAssessmentTimetableResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Swaps in the whole list but refreshes only one row, so it fits only when the new list
     * differs from the old one at that position alone.
     */
    public void setData(List<GetContinuesAssessmentTimetableResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }
    public List<GetContinuesAssessmentTimetableResponse> getData() {
        return mData;
    }
    /**
     * Swaps the list and redraws every row.
     */
    public void setData(List<GetContinuesAssessmentTimetableResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CATestTeacherAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses the same layout, since getItemViewType always returns 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.class_room_teacher_item, parent, false);

        this.lastType = 1;
        return new CATestTeacherAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final CATestTeacherAdapter.ViewHolder holder, final int position) {



        GetContinuesAssessmentTimetableResponse item = this.mData.get(position);

        holder.teacherName.setText(item.teacher);
        holder.subject.setText(item.subject);
        holder.description.setText(item.description);

        // When teacherAvatar is null or empty, no load runs and the placeholder image is shown.
        if (item.teacherAvatar != null && item.teacherAvatar.length() > 0){
            Picasso.get()
                    .load(item.teacherAvatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())

                    .into(holder.studentIcon);
        } else {
            // Cancels any load still pending for this reused view, so another row's avatar cannot
            // arrive after the placeholder is set.
            Picasso.get().cancelRequest(holder.studentIcon);
            holder.studentIcon.setImageResource(R.drawable.man);
        }
        // String.format prints "null" when getDate() returns null, so the field never stays empty.
        holder.time.setText(String.format("%s", item.getDate()));
        // Gives e.g. "08:00 - 09:00"; a null start or end time appears as "null".
        holder.timeText.setText(String.format("%s - %s", item.startTime, item.endTime));


    }

    @Override
    public int getItemCount() {

        return this.mData.size();
    }

    /**
     * The position serves as the id; with stable ids switched on by the fragment, an entry's id
     * changes whenever its position does.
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
     * Holds the row's views, found once per inflated row, so binding does not search the layout
     * again.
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
