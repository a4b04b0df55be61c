/*
 * Binds exam timetable entries to rows of a RecyclerView, using the class-room row layout. The
 * owner passes a list through the constructor or setData. onBindViewHolder fills each row's
 * teacher, subject, description, date, time range and avatar from that list, and the adapter keeps
 * the caller's list itself rather than a copy.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetExamTimetableResponse> mData;
    private Context context;

    private int position;
    private int lastType = 1;

    /**
     * A null list becomes an empty one, so getItemCount always has a list to size.
     */
    public ExamAdapter(Context context, ArrayList<GetExamTimetableResponse> data) {
        this.context = context;
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    /**
     * Swaps in the new list but notifies only the row at position, so only that row is told to
     * rebind.
     */
    public void setData(List<GetExamTimetableResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetExamTimetableResponse> getData() {
        return this.mData;
    }

    /**
     * Null becomes an empty list, and every row is then rebound through notifyDataSetChanged.
     */
    public void setData(List<GetExamTimetableResponse> list) {
        if (list == null) {
            mData = new ArrayList<>();
        } else {
            mData = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Exam rows use the class_room_item layout, so the ViewHolder ids below are those of that
        // layout.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_room_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        lastType = 1;
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GetExamTimetableResponse data = this.mData.get(position);
        // The suffix is appended to the teacher field, so a null teacher prints as the text null
        // followed by the suffix.
        holder.teacherName.setText(data.teacher + " -Subject Teacher");
        holder.subject.setText(data.subject);
        holder.description.setText(data.description);
        holder.time.setText(String.format("%s", data.getDate()));
        // Shows the range as start - end; for example, start 09:00 and end 10:00 give 09:00 -
        // 10:00.
        holder.timeText.setText(String.format("%s - %s", data.startTime, data.endTime));
        // A null or empty teacherAvatar shows the placeholder image.
        if (data.teacherAvatar != null && data.teacherAvatar.length() > 0) {
            Picasso.get().load(data.teacherAvatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.studentIcon);
        } else {
            // Cancels any load still pending for this recycled view, so an earlier row's avatar
            // cannot arrive after the placeholder is set.
            Picasso.get().cancelRequest(holder.studentIcon);
            holder.studentIcon.setImageResource(R.drawable.man);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView teacherName, subject, time, description, timeText;
        ImageView studentIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            teacherName = (TextView) itemView.findViewById(R.id.route_name);
            subject = (TextView) itemView.findViewById(R.id.route_city);
            time = (TextView) itemView.findViewById(R.id.textView27);
            description = (TextView) itemView.findViewById(R.id.description);
            studentIcon = (ImageView) itemView.findViewById(R.id.document_icon);
            timeText = (TextView) itemView.findViewById(R.id.textView110);
        }
    }
}
