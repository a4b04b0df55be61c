/*
 * Binds a list of absence notes to rows inflated from R.layout.absent_item, one note per row and a
 * single view type. The adapter keeps a reference to the list it is given and reads it on every
 * bind. setData swaps that list and then tells RecyclerView whether one row or all rows must be
 * redrawn. Binding loads the student's avatar through Picasso as a circle, falling back to a
 * placeholder, and fills the name, reason, date range, class and division text.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class AbsentAdapter extends RecyclerView.Adapter<AbsentAdapter.ViewHolder> {
    private final static String TAG = "ImageRecyclerAdapter";
    private Context context;
    private int lastType = 1;
    /**
     * Read by getItemCount and onBindViewHolder on every call; it must not be null, as size() is
     * called on it directly.
     */
    private List<GetAbsentNoteResponse> mData;
    private int position;

    public AbsentAdapter(Context context, ArrayList<GetAbsentNoteResponse> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Swaps the list but notifies only the row at position, so other visible rows keep showing
     * their old data until they are rebound.
     */
    public void setData(List<GetAbsentNoteResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetAbsentNoteResponse> getData() {
        return mData;
    }

    public void setData(List<GetAbsentNoteResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.absent_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        GetAbsentNoteResponse model = mData.get(position);
        // When the avatar is null or empty, any pending load is cancelled and the placeholder
        // is shown instead.
        if (model.avatar != null && model.avatar.length()>0){
            Picasso.get().load(model.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(viewHolder.studentIcon);
        } else {
            // Holders are recycled, so a load started for an earlier row could still finish into
            // this ImageView; cancelling it keeps the placeholder in place.
            Picasso.get().cancelRequest(viewHolder.studentIcon);
            viewHolder.studentIcon.setImageResource(R.drawable.man);
        }
        viewHolder.studentName.setText(model.name);
        viewHolder.reasonAbs.setText(model.leaveReason);
        // The two dates are joined with a spaced dash; string concatenation prints a null date as
        // the word null.
        viewHolder.dateAbsRes.setText(model.dateAbsent +" - "+model.dateResumption);
        viewHolder.classText.setText("Class : "+model.classname);
        viewHolder.divisText.setText("Division/Arm : "+model.section);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the row position, so with stable ids an item's id changes whenever its
        // position does.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        ImageView studentIcon;
        TextView classText;
        TextView divisText;
        TextView reasonAbs;
        TextView dateAbsRes;
        public ViewHolder(View itemView) {
            super(itemView);
            divisText =  itemView.findViewById(R.id.divis_text);
            studentName =  itemView.findViewById(R.id.route_name);
            classText =  itemView.findViewById(R.id.route_city);
            studentIcon =  itemView.findViewById(R.id.document_icon);
            reasonAbs =  itemView.findViewById(R.id.reason_abs);
            dateAbsRes =  itemView.findViewById(R.id.date_res_abs);
        }
    }
}
