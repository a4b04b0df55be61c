/*
 * Lists students in a RecyclerView with one attendance switch per row. Switch states live in a
 * SparseBooleanArray keyed by adapter position. They are seeded from each student's status text
 * whenever the constructor or the one-argument setData replaces the list. Binding reads the array
 * to set the switch and colour the label. Flipping a switch writes the new state back, reports the
 * position and state to the OnAbsentCheckedChangedListener, and rewrites the label as Present or
 * Absent.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference and must be non-null once the adapter is attached,
     * since getItemCount and binding read it directly.
     */
    private List<com.cyvaren.app.server.model.response.GetStudentsResponse> mData;
    private Context context;
    private int lastType = 1;
    private final SharedPreferenceManager sharedPreferenceManager;
    public interface OnAbsentCheckedChangedListener{
        void onCheckedChanged(int position, boolean isChecked);
    }

    private OnAbsentCheckedChangedListener listener;

    /**
     * mData is assigned before initArray because the seeding reads it. checkedItems is declared
     * further down but is already initialized here, since field initializers run before the
     * constructor body.
     */
    public StudentAttendanceAdapter(Context context,OnAbsentCheckedChangedListener listener, ArrayList<com.cyvaren.app.server.model.response.GetStudentsResponse> data, View.OnClickListener updateUI) {
        this.context = context;
        this.mData = data;
        initArray();
        this.sharedPreferenceManager = new SharedPreferenceManager(context);
        this.updateUI = updateUI;
        this.listener = listener;
    }

    /**
     * Rebuilds switch states from scratch: index i is true only when its status equals "present"
     * ignoring case. Example: statuses "Present", null, "absent" give {0: true, 1: false, 2:
     * false}. A null or empty list leaves the array empty.
     */
    private void initArray() {
        checkedItems.clear();
        if (mData != null && !mData.isEmpty()) {
            int index = 0;
            for (com.cyvaren.app.server.model.response.GetStudentsResponse response : mData){

                boolean status = !TextUtils.isEmpty(response.status) && response.status.equalsIgnoreCase("present");
                checkedItems.put(index, status);
                index++;
            }
        }
    }

    /**
     * Swaps in the list but redraws only row pos and does not reseed checkedItems, so each
     * position keeps its current switch state.
     */
    public void setData(List<com.cyvaren.app.server.model.response.GetStudentsResponse> data,int pos){
        this.mData = data;
        notifyItemChanged(pos);
    }

    public List<com.cyvaren.app.server.model.response.GetStudentsResponse> getData(){
        return mData;
    }

    /**
     * Sorts the given list in place by GetStudentsResponse's natural order, so positions and
     * switch keys follow sorted order. It then reseeds and redraws every row. A null list throws
     * NullPointerException from the sort.
     */
    public void setData(List<com.cyvaren.app.server.model.response.GetStudentsResponse> countries){
        mData = countries;
        Collections.sort(mData);

        initArray();
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_attendance_item,
                parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        com.cyvaren.app.server.model.response.GetStudentsResponse response = mData.get(position);
        // When avatar is null or empty, any pending load is cancelled and the placeholder is shown.
        if (!TextUtils.isEmpty(response.avatar)) {
            Picasso.get().load(response.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.studentIcon);
        } else {
            Picasso.get().cancelRequest(holder.studentIcon);
            holder.studentIcon.setImageResource(R.drawable.man);
        }
        // position + 1 is summed as integers before "." is appended, so position 0 shows "1.".
        holder.countText.setText(String.valueOf(position + 1 + "."));
        holder.studentName.setText(response.name);
        holder.classsection.setText(String.format("%s - %s - %s", response.className, response.section, response.department));

        // The label shows the server's status text as it stands, but its colour comes from
        // checkedItems. For example, status "Late" shows as "Late" in red.
        if (!TextUtils.isEmpty(response.status)) {
            holder.presentText.setText(response.status);
        } else {
            holder.presentText.setText("Absent");
        }
        // SparseBooleanArray.get returns false for a missing key. setChecked fires the holder's
        // change listener only when the state differs from what the recycled switch held. When it
        // fires, the label is rewritten and the outer listener is called.
        if (checkedItems.get(position)) {
            holder.switcher.setChecked(true);
            holder.presentText.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            holder.switcher.setChecked(false);
            holder.presentText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }


    }

    /**
     * Switch state per adapter position, shared by the seeding, by binding and by every holder's
     * switch listener.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consumers of an adapter like RecyclerView will use this to
     * identify appropriate ViewHolders for reuse.</p>
     *
     * @param position Position to query
     * @return integer identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inner rather than static, so the switch listener can reach the adapter's checkedItems,
     * listener and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentName,
                countText,presentText,classsection;
        ImageView studentIcon;

        Switch switcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            studentName = itemView.findViewById(R.id.route_name);
            countText = itemView.findViewById(R.id.count_text);

            switcher = itemView.findViewById(R.id.switch1);
            presentText = itemView.findViewById(R.id.route_city);
            studentIcon = itemView.findViewById(R.id.document_icon);
            classsection = itemView.findViewById(R.id.class_section);

            // Registered once per holder. getAdapterPosition is read at toggle time, so the state
            // lands on the row the holder currently shows; it is RecyclerView.NO_POSITION (-1)
            // when the holder has no position.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkedItems.put(getAdapterPosition(), isChecked);
                    if (listener != null)
                        listener.onCheckedChanged(getAdapterPosition(), isChecked);

                    if (checkedItems.get(getAdapterPosition())) {
                        presentText.setText("Present");
                        presentText.setTextColor(ContextCompat.getColor(context, R.color.green));
                    } else {
                        presentText.setText("Absent");
                        presentText.setTextColor(ContextCompat.getColor(context, R.color.red));
                    }
                }
            });
        }
    }

    private final View.OnClickListener updateUI;

}
