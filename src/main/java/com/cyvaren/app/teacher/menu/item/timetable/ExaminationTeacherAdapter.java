/*
 * Binds exam timetable entries to list rows inflated from class_room_teacher_item: teacher,
 * subject, description, a date line, a start-to-end time line and a round avatar loaded with
 * Picasso. The owner replaces the whole list through one of the two setData methods. Item ids are
 * row positions, and every row uses a single view type.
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
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ExaminationTeacherAdapter extends RecyclerView.Adapter<ExaminationTeacherAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private int lastType = 1;

    private List<GetExamTimetableResponse> mData;
    private Context context;

    private int position;

    public ExaminationTeacherAdapter(Context context, ArrayList<GetExamTimetableResponse> data) {
        this.context = context;
        this.mData = data;


    }

    /**
     * Swaps in the whole new list but reports only row pos as changed, so it fits only when the
     * other rows are unchanged; otherwise setData(List) refreshes everything.
     */
    public void setData(List<GetExamTimetableResponse> data, int pos) {
        mData = data;
        notifyItemChanged(pos);
    }

    public List<GetExamTimetableResponse> getData() {
        return mData;
    }

    public void setData(List<GetExamTimetableResponse> data) {
        mData = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_room_teacher_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView teacherName;
        TextView subject;
        TextView time;
        TextView timeText;
        TextView description;
        ImageView studentIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            teacherName = itemView.findViewById(R.id.route_name);
            subject = itemView.findViewById(R.id.route_city);
            time = itemView.findViewById(R.id.textView27);
            description = itemView.findViewById(R.id.description);
            studentIcon = itemView.findViewById(R.id.document_icon);
            timeText = itemView.findViewById(R.id.textView110);

        }
    }

    /**
     * Ids equal positions, so with stable ids on, an id follows a slot rather than an entry and
     * stays meaningful only while the order is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ExaminationTeacherAdapter.ViewHolder holder, final int position) {





        final GetExamTimetableResponse childModel = mData.get(position);
        holder.teacherName.setText(childModel.teacher);

        holder.subject.setText(childModel.subject);

        holder.description.setText(childModel.description);

        // %s formats a null date as the text null; with startTime 09:00 and endTime 10:30 the next
        // line shows 09:00 - 10:30.
        String timeText = String.format("%s", childModel.getDate());
        holder.time.setText(timeText);
        String timeText2 =  String.format("%s - %s", childModel.startTime,childModel.endTime);
        holder.timeText.setText(timeText2);

        // When teacherAvatar is null or empty, no image is loaded and the placeholder is shown.
        if (childModel.teacherAvatar != null && childModel.teacherAvatar.length() > 0) {
            Picasso.get().load(childModel.teacherAvatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.studentIcon);
        } else {
            // Cancelling stops an earlier Picasso load, started when this recycled holder showed
            // another entry, from replacing the placeholder later.
            Picasso.get().cancelRequest(holder.studentIcon);
            holder.studentIcon.setImageResource(R.drawable.man);
        }


    }




    @Override
    public int getItemCount() {
        // mData must not be null, since size is read directly; the constructor and both setData
        // methods store the list as given.
        return mData.size();
    }
}
