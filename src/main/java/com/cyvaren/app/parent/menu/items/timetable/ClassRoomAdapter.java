/*
 * Binds class timetable entries into rows of the class_room_item layout. Each row shows the
 * teacher with a fixed suffix, the subject and description, a start–end time range and a circular
 * Picasso avatar. It is built like CATestAdapter but shows no date. Data comes in through either
 * setData overload, and each row has one view type and its position as its id.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ClassRoomAdapter extends RecyclerView.Adapter<ClassRoomAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private Context context;
    private int lastType = 1;


    private List<GetClassTimetableResponse> mData;
    private int position;


    public ClassRoomAdapter(Context c, ArrayList<GetClassTimetableResponse> data) {
        super();
        context = c;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }

    }


    /**
     * Replaces the whole list but redraws only the row at position. The list must be non-null,
     * because getItemCount calls size on it.
     */
    public void setData(List<GetClassTimetableResponse> data, int position) {
        mData = data;
        notifyItemChanged(position);
    }

    public List<GetClassTimetableResponse> getData() {
        return mData;
    }


    /**
     * Null gives an empty list, and notifyDataSetChanged then rebinds all visible rows.
     */
    public void setData(List<GetClassTimetableResponse> data) {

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


        final GetClassTimetableResponse data = mData.get(position);
        // A null teacher prints as null in front of the suffix, because string concatenation turns
        // null into text.
        holder.teacherName.setText(data.teacher + " " + "-Subject Teacher");
        holder.subject.setText(data.subject);
        holder.description.setText(data.description);
        // For example, a startTime of 09:00 and an endTime of 09:45 show as 09:00 - 09:45, and a
        // null end shows as null.
        holder.timeText.setText(String.format(
                "%s - %s", data.startTime, data.endTime));

        // TextUtils.isEmpty treats null and "" alike, so no image load runs for either. A recycled
        // holder then shows the placeholder instead.
        if (!TextUtils.isEmpty(data.teacherAvatar)) {
            Picasso.get()
                    .load(data.teacherAvatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(holder.studentIcon);
        } else {
            // A recycled holder may still have a load pending from an earlier row; cancelling it
            // stops that load from replacing the placeholder later.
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
        // Because ids are positions, an id names a slot in the list rather than an entry when
        // stable ids are on.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView teacherName, subject, time, description, timeText;
        ImageView studentIcon;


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
