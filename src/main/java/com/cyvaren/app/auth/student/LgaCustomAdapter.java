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
 * Binds a state's LGAs to rows of spinner_custom_item, showing each one's lgaName. The row layout
 * is the one StringCustomAdapter uses, so its holder is reused.
 */
public class LgaCustomAdapter extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {

    private List<StateData.Lga> mData;
    private Context context;

    public LgaCustomAdapter(Context context, List<StateData.Lga> map) {
        this.context = context;
        // Kept without copying; changes to the list appear after a notify call.
        mData = map;
    }

    public List<StateData.Lga> getData() {
        // The displayed list itself, so a row position selects its LGA.
        return mData;
    }

    @Override
    public StringCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false: the RecyclerView attaches the row; the parent only sizes it.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_custom_item, parent, false);
        return new StringCustomAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringCustomAdapter.ViewHolder holder, final int position) {
        // Never reached for a null list, whose count is 0.
        holder.t1.setText(mData.get(position).lgaName);
    }

    /**
     * A null list, e.g. before the list has loaded, shows no rows.
     */
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }
}
