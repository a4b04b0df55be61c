/*
 * Shows a school's teachers as cards in a RecyclerView, one row per
 * GetSchoolProfileResponse.Teacher, with name, designation, avatar and a call icon. The list is
 * held in mData and replaced as a whole through setData, which notifies RecyclerView so that
 * onBindViewHolder rebinds rows from the new list. Every row uses the staff_teacher_item layout,
 * and each ViewHolder looks up its child views once, so binding only sets their content.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.OnSingleClickListener;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class StaffTeacherAdapter extends RecyclerView.Adapter<StaffTeacherAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetSchoolProfileResponse.Teacher> mData;
    private Context context;
    private int lastType = 1;
    private int position;


    /**
     * A null list is replaced with an empty ArrayList, so getItemCount and onBindViewHolder can
     * read mData without null checks.
     */
    public StaffTeacherAdapter(Context context, ArrayList<GetSchoolProfileResponse.Teacher> mData) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
    }

    /**
     * Swaps in the new list but notifies only position v, so other rows keep their old content
     * until RecyclerView binds them again.
     */
    public void setData(List<GetSchoolProfileResponse.Teacher> mData, int v) {
        this.mData = mData;
        notifyItemChanged(v);
    }

    public List<GetSchoolProfileResponse.Teacher> getData() {
        return mData;
    }

    /**
     * Null becomes an empty list, and notifyDataSetChanged makes RecyclerView rebind every visible
     * row against the new list.
     */
    public void setData(ArrayList<GetSchoolProfileResponse.Teacher> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.staff_teacher_item, viewGroup, false);
        lastType = 1;
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * Returning 0 for every position keeps all rows in one view type, which matches the single
     * layout that onCreateViewHolder inflates.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        GetSchoolProfileResponse.Teacher element = mData.get(i);
        viewHolder.staffName.setText(element.getName());
        viewHolder.staffPos.setText(element.getDesignation() + " ");
        // Picasso is only asked to load when the avatar string is non-empty; otherwise any pending
        // load is cancelled and the view shows the default image.
        if (element.getAvatar().length() > 0)
            Picasso.get().load(element.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(viewHolder.avatar);
        else {
            Picasso.get().cancelRequest(viewHolder.avatar);
            viewHolder.avatar.setImageResource(R.drawable.man);
        }


        // Each bind attaches a new listener that replaces the one from the row's earlier binding.
        // It captures this position's element, so a tap passes that teacher's phone number to
        // Tools.doCall, and the double-click callback does nothing.
        viewHolder.callIcon.setOnClickListener(new OnSingleClickListener(new OnSingleClickListener.DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Tools.doCall(context, element.getPhoneNo());
            }

            @Override
            public void onDoubleClick(View v) {
                // ignore
            }
        }) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Ids equal positions, so an id stays with the slot rather than with the teacher shown in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views found in staff_teacher_item. The avatar and the call icon come from the ids
     * imageView46 and imageView45.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView staffName;
        TextView staffPos;
        ImageView avatar;
        ImageView callIcon;
        View view;

        public ViewHolder(@NonNull View view) {
            super(view);
            this.view = view;
            cardView = view.findViewById(R.id.card_view);
            staffName = view.findViewById(R.id.staff_name);
            staffPos = view.findViewById(R.id.staff_pos);
            avatar = view.findViewById(R.id.imageView46);
            callIcon = view.findViewById(R.id.imageView45);
        }
    }
}
