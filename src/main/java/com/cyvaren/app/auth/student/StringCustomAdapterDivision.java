/*
 * Shows a list of strings like StringCustomAdapter, but inflates spinner_custom_item_division and
 * builds each row with StringCustomAdapter.ViewHolder. That holder looks up R.id.t1, so the
 * division layout needs a TextView with that id. Swapping the list with setData or changing the
 * width with setWidth notifies the RecyclerView so the rows redraw.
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

/**
 * The adapter's holder type is StringCustomAdapter.ViewHolder, so onCreateViewHolder and
 * onBindViewHolder both work with that class's t1 field.
 */
public class StringCustomAdapterDivision extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<String> mData;
    private Context context;
    private int position;
    private Integer width;


    public StringCustomAdapterDivision(Context context, List<String> map) {
        this.context = context;
        mData = map;

    }

    /**
     * Replaces the list but refreshes only the row at position; other rows show the new list's
     * items only after they are rebound.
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
    public StringCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_custom_item_division, parent, false);
        StringCustomAdapter.ViewHolder holder = new StringCustomAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(StringCustomAdapter.ViewHolder holder, final int position) {
       // A null mData fails here and in getItemCount, so callers must pass a non-null list whose
       // size matches what the RecyclerView was last told.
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


    /**
     * The value is in pixels, as TextView.setWidth takes it; notifyDataSetChanged makes every
     * visible row rebind and pick it up.
     */
    public void setWidth(Integer width) {
        this.width = width;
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
