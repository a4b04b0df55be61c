/*
 * Shows departments as rows with a label and a checkbox, and keeps a caller-supplied selection
 * list in step with taps on the rows. The selection list given to the constructor is held by
 * reference and handed back by getList, so a caller sees every add and remove the rows make
 * without copying. Each bind checks the box when the selection contains the row's department, and
 * a tap toggles both the list and the box at once. setWidth fixes the label width for every row
 * and rebinds them all.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;

import java.util.List;

public class SelectDepartmentAdapter extends RecyclerView.Adapter<SelectDepartmentAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private Context context;
    private List<GetSchoolDataResponse.Department> mData;
    private int position;
    private Integer width;
    /**
     * Must be non-null before the first bind, since binding and row clicks both call contains on
     * it.
     */
    List<GetSchoolDataResponse.Department> selectedDepartments;

    public List<GetSchoolDataResponse.Department> getList() {
        return selectedDepartments;
    }

    public SelectDepartmentAdapter(Context context, List<GetSchoolDataResponse.Department> data,List<GetSchoolDataResponse.Department> selected) {
        this.context = context;
        this.mData = data;
        selectedDepartments=selected;
    }

    /**
     * Swaps the whole backing list but redraws only the row at position, so other rows keep their
     * old content until they are rebound.
     */
    public void setData(List<GetSchoolDataResponse.Department> data, int position) {
        this.mData = data;
        this.notifyItemChanged(position);
    }

    public List<GetSchoolDataResponse.Department> getData() {
        return mData;
    }

    public void setData(List<GetSchoolDataResponse.Department> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_custom_item_big, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetSchoolDataResponse.Department item = mData.get(position);
        // A null width leaves the label at its layout width.
        if (width != null) {
            holder.t1.setWidth(width);
        }

        holder.t1.setText(item.values);
        // Selection is decided by the list's contains, so a department counts as chosen when an
        // equal element is in the selection.
        holder.checkBox4.setChecked(selectedDepartments.contains(item));

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is set directly here, so the row shows the toggle without waiting for a
                // rebind.
                if (selectedDepartments.contains(item)) {
                    selectedDepartments.remove(item);
                    holder.checkBox4.setChecked(false);
                } else {
                    selectedDepartments.add(item);
                    holder.checkBox4.setChecked(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView t1;
        CheckBox checkBox4;


        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            t1 = itemView.findViewById(R.id.t1);
            checkBox4 = itemView.findViewById(R.id.checkBox4);

        }
    }

    public void setWidth(Integer width) {
        this.width = width;
        notifyDataSetChanged();
    }

}
