/*
 * Binds a list of suggestion and complaint entries to mailbox rows in a RecyclerView. The list is
 * swapped in through setData, and each row shows an entry's title, text, creation date and a type
 * label. The owning fragment reads getData back to find which entry a tapped row holds.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple RecyclerView adapter
 */
class MailBoxAdapter extends RecyclerView.Adapter<MailBoxAdapter.ViewHolder> {

    private static final String TAG = "ImageRecyclerAdapter";
    private int position;
    private List<GetSuggestionsResponse> mData;
    private int lastType = 1;
    private Context context;


    /**
     * A null list becomes an empty one, so getItemCount can call size without a null check.
     */
    public MailBoxAdapter(Context context, ArrayList<GetSuggestionsResponse> data) {
        this.context = context;
        if (data == null) {
            data = new ArrayList<>();
        }
        mData = data;
    }

    /**
     * This replaces the whole list but notifies a change at pos only.
     */
    public void setData(List<GetSuggestionsResponse> data, int pos) {
        mData = data;
        notifyItemChanged(pos);
    }

    public List<GetSuggestionsResponse> getData() {
        return mData;
    }

    /**
     * A null list is turned into an empty one, so the list shows no rows instead of failing in
     * getItemCount.
     */
    public void setData(List<GetSuggestionsResponse> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        mData = data;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_mail_box_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GetSuggestionsResponse data = mData.get(position);


        holder.routeName.setText(data.suggestionTitle);

        holder.routeCity.setText(data.suggestionText);

        holder.routeDate.setText(data.createdAt);


        // Only the exact string "suggestion" is labelled "Suggestion"; any other type value, for
        // example "complaint", is labelled "Complaints". A null suggestionType would throw here.
        if (data.suggestionType.equals("suggestion")) {
            holder.goNextProfile.setText("Suggestion");
        } else {
            holder.goNextProfile.setText("Complaints");
        }

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The row position serves as the id. The fragment turns stable ids on, so an id names a slot
     * in the list, not a particular entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Holds the four text views found once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView routeName,routeCity,routeDate,goNextProfile;


        public ViewHolder(View v) {
            super(v);

           routeName = v.findViewById(R.id.textView147);
            routeCity = v.findViewById(R.id.textView149);
            routeDate = v.findViewById(R.id.textView148);
            goNextProfile = v.findViewById(R.id.textView150);

        }
    }
}
