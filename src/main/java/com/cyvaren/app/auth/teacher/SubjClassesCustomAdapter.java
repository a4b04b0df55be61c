/*
 * Shows a list of subjects as checkable rows and keeps the user's picks in a second list that the
 * caller supplies. Each row's text joins the subject name with the department and class names when
 * these are present. The row's checkbox shows whether the item is in the selection list. A tap on
 * the row adds the item to that list or removes it. The caller reads the picks back through
 * getList().
 */
package com.cyvaren.app.auth.teacher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.GetSubjectsForRegResponse;

import java.util.List;

public class SubjClassesCustomAdapter extends RecyclerView.Adapter<SubjClassesCustomAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    /**
     * Rows to display. getItemCount and onBindViewHolder read this list by position.
     */
    private List<GetSubjectsForRegResponse> mData;

    private Context context;
    private int position;
    private Integer width;
    /**
     * Selected items. The adapter changes this list in place, so the caller's reference sees each
     * tap with no copy-back step.
     */
    List<GetSubjectsForRegResponse> list;

    public List<GetSubjectsForRegResponse> getList() {
        return list;
    }

    public SubjClassesCustomAdapter(Context context, List<GetSubjectsForRegResponse> mData, List<GetSubjectsForRegResponse> list) {
        this.context = context;
        this.mData = mData;
        this.list = list;
    }

    /**
     * Only the row at position is rebound, so the new list must differ from the old one at that
     * position alone.
     */
    public void setData(List<GetSubjectsForRegResponse> mData, int position) {
        this.mData = mData;
        notifyItemChanged(position);
    }

    public List<GetSubjectsForRegResponse> getData() {
        return mData;
    }

    public void setData(List<GetSubjectsForRegResponse> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_custom_item_big, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int pos) {
        final GetSubjectsForRegResponse item = mData.get(pos);
        // When width is null, the TextView keeps the width set by its layout.
        if (width != null) {
            holder.t1.setWidth(width);
        }

        // With subjectMame "Math", departmentName "Science" and an empty className, the label
        // becomes "Math - Science". Empty or null parts are skipped together with their separator.
        StringBuilder sb = new StringBuilder();
        sb.append(item.subjectMame);
        if(!TextUtils.isEmpty(item.departmentName)) {
            sb.append(" - ").append(item.departmentName);
        }
        if(!TextUtils.isEmpty(item.className)) {
            sb.append(" - ").append(item.className);
        }

        holder.t1.setText(sb.toString());
        // contains() uses the item's equals(), so a pick stays checked only while an equal object
        // is in list.
        holder.checkBox4.setChecked(list.contains(item));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is toggled in list and the checkbox is set directly, without a rebind.
                if (list.contains(item)) {
                    list.remove(item);
                    holder.checkBox4.setChecked(false);
                } else {
                    list.add(item);
                    holder.checkBox4.setChecked(true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Passing null makes later binds leave the width as it is. Every visible row is rebound so the
     * new width applies.
     */
    public void setWidth(Integer width) {
        this.width = width;
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView t1;
        CheckBox checkBox4;
        View view;

        /**
         * The whole row view is kept so that onBindViewHolder can attach its click listener to it.
         */
        public ViewHolder(View view) {
            super(view);
            this.view = view;
            t1 = view.findViewById(R.id.t1);
            checkBox4 = view.findViewById(R.id.checkBox4);

        }
    }


}
