/*
 * Lists EntClass entries as rows with a name and a checkbox, and lets taps add or remove entries
 * in a selection list shared with the caller. The constructor keeps the caller's
 * selectedDepartments reference and edits it in place, so the caller sees each change through its
 * own reference or through getList. Each bind works out the checkbox state again from that list,
 * so a recycled row never keeps another item's tick.
 */
package com.cyvaren.app.auth.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.List;

public class EnvClassesCustom1Adapter extends RecyclerView.Adapter<EnvClassesCustom1Adapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<SchoolRelatedResponse.EntClass> mData;
    private Context context;
    private int position;
    private Integer width;
     /**
      * Owned by the caller and changed directly by row taps; it must be a mutable List, because
      * add and remove are called on it.
      */
     List<SchoolRelatedResponse.EntClass> selectedDepartments;

    /**
     * Returns the same list object given to the constructor, with every toggle made so far.
     */
    public List<SchoolRelatedResponse.EntClass> getList(){
        return selectedDepartments;
    }

    public EnvClassesCustom1Adapter(Context context, List<SchoolRelatedResponse.EntClass> map, List<SchoolRelatedResponse.EntClass> selectedDepartments) {
        this.context = context;
        mData = map;
        this.selectedDepartments = selectedDepartments;
    }

    public void setData(List<SchoolRelatedResponse.EntClass> e, int position) {
        mData = e;
        notifyItemChanged(position);
    }

    public List<SchoolRelatedResponse.EntClass> getData() {
        return mData;
    }

    public void setData(List<SchoolRelatedResponse.EntClass> e) {
        mData = e;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_custom_item_big, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SchoolRelatedResponse.EntClass data = mData.get(position);
        if (width != null) {
            holder.t1.setWidth(width);
        }
        holder.t1.setText(data.name);

        // List.contains compares with EntClass.equals; the tick state is read from the list on
        // every bind because holders are reused for other positions.
        holder.checkBox4.setChecked(selectedDepartments.contains(data));


        // A new listener replaces the old one on each bind, so a recycled row acts on the item it
        // now shows, captured as data.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggle: tapping a selected item removes its first equal entry and unticks the
                // box; tapping an unselected one appends it and ticks. Two taps return the list to
                // how it was.
                if(selectedDepartments.contains(data)){
                    selectedDepartments.remove(data);
                    holder.checkBox4.setChecked(false);
                }else{
                    selectedDepartments.add(data);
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
     * Width is in pixels; the full refresh applies it to every visible row at once.
     */
    public void setWidth(Integer width) {
        this.width = width;
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView t1;
        View view;
        CheckBox checkBox4;


        public ViewHolder(View row) {
            super(row);
            this.view = row;
            t1 = (TextView) row.findViewById(R.id.t1);
            checkBox4 = (CheckBox) row.findViewById(R.id.checkBox4);


        }
    }


}
