/*
 * Shows a list of plain strings in a RecyclerView, one row per string, each inflated from
 * spinner_custom_item with the string written into its TextView. Either setData overload swaps the
 * list. setWidth sets an optional width that every later bind applies. Both kinds of change notify
 * the RecyclerView so the rows redraw.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.List;

public class StringCustomAdapter extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<String> mData;
    private Context context;
    private int position;
    /**
     * Null means rows keep the width from the layout; once set, each bind forces this width in
     * pixels on the row's text.
     */
    private Integer width;


    public StringCustomAdapter(Context context, List<String> map) {
        this.context = context;
        mData = map;

    }

    /**
     * Swaps the whole list but refreshes only the row at position, so other visible rows keep
     * their old text until they are rebound.
     */
    public void setData(List<String> e, int position) {
        mData = e;
        notifyItemChanged(position);
    }

    public List<String> getData() {
        return mData;
    }

    public void setData(List<String> e) {
        mData = e;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_custom_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
       // mData must be non-null and cover position; getItemCount takes its size, so the list and
       // the count stay in step.
       String  data = mData.get(position);

       if (width != null) {
           holder.t1.setWidth(width);
       }
            holder.t1.setText(data);


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void setWidth(Integer width) {
        this.width = width;
        // notifyDataSetChanged rebinds every visible row, so the new width takes effect at once
        // rather than only on scrolled-in rows.
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView t1;


        public ViewHolder(View row) {
            super(row);
            t1 = (TextView) row.findViewById(R.id.t1);

        }
    }


}
