/*
 * Adapter for the session list of StudentReportTeacherFragment. Each row shows one session's data
 * text followed by " Session Report Entry", with a blue_light divider. All rows share one layout
 * and view type, and each row's id is its position.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSessionList;

import java.util.ArrayList;
import java.util.List;

class TeacherStudentReportAdapter extends RecyclerView.Adapter<TeacherStudentReportAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private List<GetSessionList.SessionData> mData;
    private int lastType = 1;
    private Context context;
    private int position;

    public TeacherStudentReportAdapter(Context context, ArrayList<GetSessionList.SessionData> arrayList) {
        this.context = context;
        // A null list becomes an empty one; otherwise the caller's list object itself is kept.
        mData = arrayList == null ? new ArrayList<>() : arrayList;
    }

    /**
     * Replaces the list but notifies only the given row, and unlike the one-argument setData it
     * keeps a null list as is.
     */
    public void setData(List<GetSessionList.SessionData> list, int position) {
        mData = list;
        notifyItemChanged(position);
    }

    public List<GetSessionList.SessionData> getData() {
        return mData;
    }

    /**
     * Null is turned into an empty list before the full redraw, so getItemCount never sees null
     * from this path.
     */
    public void setData(List<GetSessionList.SessionData> list) {
        this.mData = list;
        if (mData == null)
            mData = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_report_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetSessionList.SessionData currentData = mData.get(position);
        // For a session whose data is "Term A", the row reads "Term A Session Report Entry".
        holder.sessionName.setText(currentData.data+" Session Report Entry");
        holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_light));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sessionName;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            sessionName = (TextView) itemView.findViewById(R.id.route_name);
            divider = itemView.findViewById(R.id.divider_view);
        }
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so with stable ids on, an id stays tied to a slot, not to a
        // session, when the list is replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
