package com.cyvaren.app.teacher.menu.item.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.List;

/**
 * Rows of the assignment form's pickers (class, department, division/arm, subject): one label per
 * choice. Taps are handled by the fragment's touch listener, by position in the same list.
 */
class ChoosingAssigmentAdapter extends RecyclerView.Adapter<ChoosingAssigmentAdapter.ViewHolder> {

    private final List<AssignmentTeacherFragment.ChoosingTempObject> mData;
    private final Context context;

    public ChoosingAssigmentAdapter(Context context, List<AssignmentTeacherFragment.ChoosingTempObject> data) {
        this.context = context;
        this.mData = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choosing_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(mData.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The choice's own id (class, department, arm or subject id) is the stable id.
     */
    @Override
    public long getItemId(int position) {
        return mData.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(@NonNull View v) {
            super(v);
            name = v.findViewById(R.id.textView62);
        }
    }
}
