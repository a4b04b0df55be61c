/*
 * Turns a list of continuous assessment timetable entries into rows of the class_room_item layout.
 * Each row shows the teacher with a fixed suffix, the subject, description and date, a start–end
 * time range and a circular avatar loaded by Picasso. The list is replaced through either setData
 * overload and read back by getData. Every row uses a single view type and an id equal to its
 * position.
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
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class CATestAdapter extends RecyclerView.Adapter<CATestAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private Context context;
    private int lastType = 1;


    private List<GetContinuesAssessmentTimetableResponse> mData;
    private int position;


    public CATestAdapter(Context c, ArrayList<GetContinuesAssessmentTimetableResponse> data) {
        super();
        context = c;
        // A null list becomes an empty one, so getItemCount never calls size on null.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }

    }


    /**
     * Swaps in the whole list but notifies only the row at position, so other rows keep their old
     * binding until they are rebound. The data must not be null, because getItemCount calls size
     * on it.
     */
    public void setData(List<GetContinuesAssessmentTimetableResponse> data, int position) {
        mData = data;
        notifyItemChanged(position);
    }

    public List<GetContinuesAssessmentTimetableResponse> getData() {
        return mData;
    }


    /**
     * Null becomes an empty list, which gives zero rows, and the full-list notify rebinds every
     * visible row.
     */
    public void setData(List<GetContinuesAssessmentTimetableResponse> data) {

        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_room_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        lastType = 1;
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        final GetContinuesAssessmentTimetableResponse data = mData.get(position);
        holder.teacherName.setText(data.teacher + " " + "-Subject Teacher");
        holder.subject.setText(data.subject);
        holder.description.setText(data.description);
        // With %s, a null date is shown as the text null.
        holder.time.setText(String.format("%s", data.getDate()));
        holder.timeText.setText(String.format("%s - %s", data.startTime, data.endTime));

        // teacherAvatar may be null. When it is null or empty no load happens and the
        // placeholder image is shown instead.
        if (data.teacherAvatar != null && data.teacherAvatar.length() > 0) {
            Picasso.get()
                    .load(data.teacherAvatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(holder.studentIcon);
        } else {
            // Cancelling matters for recycled holders: a load still pending from an earlier row
            // would otherwise finish later and replace the placeholder with the wrong avatar.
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
        // Ids are positions, so with stable ids turned on, an id follows a slot in the list rather
        // than a particular entry.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView teacherName, subject, time, description, timeText;
        ImageView studentIcon;


        /**
         * Views are looked up once per inflated row; onBindViewHolder then only sets their
         * contents.
         */
        public ViewHolder(View v) {
            super(v);

            teacherName = v.findViewById(R.id.route_name);
            subject = v.findViewById(R.id.route_city);
            time = v.findViewById(R.id.textView27);
            description = v.findViewById(R.id.description);
            studentIcon = v.findViewById(R.id.document_icon);
            timeText = v.findViewById(R.id.textView110);


        }
    }

}
