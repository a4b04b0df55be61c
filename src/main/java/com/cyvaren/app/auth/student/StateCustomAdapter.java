package com.cyvaren.app.auth.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.StateData;

import java.util.List;

/**
 * Binds a list of states to rows of spinner_custom_item, showing each one's stateName. The row
 * layout is the one StringCustomAdapter uses, so its holder is reused.
 */
public class StateCustomAdapter extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {

    /**
     * The list is kept by reference, and getData returns that same list, so changes made to it
     * appear after a notify call.
     */
    private List<StateData> mData;
    private Context context;

    public StateCustomAdapter(Context context, List<StateData> map) {
        this.context = context;
        mData = map;
    }

    public List<StateData> getData() {
        return mData;
    }

    @Override
    public StringCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_custom_item, parent, false);
        // StringCustomAdapter's holder is reused because both adapters inflate the same row
        // layout.
        return new StringCustomAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringCustomAdapter.ViewHolder holder, final int position) {
        holder.t1.setText(mData.get(position).stateName);
    }

    /**
     * A null list, e.g. before the list has loaded, shows no rows.
     */
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }
}
