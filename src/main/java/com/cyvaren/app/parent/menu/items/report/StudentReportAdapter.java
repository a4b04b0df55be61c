/*
 * Binds a list of report sessions to a RecyclerView, one row per session showing its session
 * label. The adapter holds one list reference that the setData methods swap, and every bind and
 * count reads that current list, so a caller that changes the list it passed in must notify the
 * adapter. All rows share one layout and one view type.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;

import java.util.ArrayList;
import java.util.List;

public class StudentReportAdapter extends RecyclerView.Adapter<StudentReportAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";


    private int position;
    private int lastType = 1;
    private List<GetStudentReportNewResponse.SessionsItem> mData;
    private Context context;

    /**
     * A null list becomes an empty one so getItemCount and onBindViewHolder have a list to read; a
     * non-null list is kept as the same reference.
     */
    public StudentReportAdapter(Context context, ArrayList<GetStudentReportNewResponse.SessionsItem> list) {

        this.context = context;
        mData = (list == null) ? new ArrayList<>() : list;
    }


    /**
     * Swaps in the whole list but tells RecyclerView only about the row at position, so other rows
     * keep their drawn text until they are rebound.
     */
    public void setData(final List<GetStudentReportNewResponse.SessionsItem> data, int position) {

        this.mData = data;
        notifyItemChanged(position);
    }

    public List<GetStudentReportNewResponse.SessionsItem> getData() {
        return mData;
    }


    public void setData(List<GetStudentReportNewResponse.SessionsItem> list) {

        mData = (list == null) ? new ArrayList<>() : list;
        notifyDataSetChanged();

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_report_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        GetStudentReportNewResponse.SessionsItem item = mData.get(position);

        // For a session value S the row reads "S Session Report ", with a trailing space.
        holder.sessionName.setText(item.getSession() + " Session Report ");

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids equal positions, so with stable ids turned on by the caller an item's id changes
     * whenever its index does.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView sessionName;
        View divider;


        public ViewHolder(View view) {
            super(view);

            sessionName = view.findViewById(R.id.route_name);
            divider = view.findViewById(R.id.divider_view);

        }

    }
}
