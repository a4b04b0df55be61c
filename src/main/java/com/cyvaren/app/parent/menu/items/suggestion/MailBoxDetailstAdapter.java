/*
 * Binds the replies of one suggestion to rows in a RecyclerView. Each row shows the reply message
 * and its creation time. The mailbox popup fills it from the chosen entry's replies list.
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
class MailBoxDetailstAdapter extends RecyclerView.Adapter<MailBoxDetailstAdapter.ViewHolder> {

    private List<GetSuggestionsResponse.Replies> mData;
    private Context context;


    /**
     * A null replies list becomes empty, so an entry with no replies shows an empty list rather
     * than failing in getItemCount.
     */
    public MailBoxDetailstAdapter(Context context, List<GetSuggestionsResponse.Replies> data) {
        this.context = context;
        if (data == null) {
            data = new ArrayList<>();
        }
        mData = data;
    }

    public void setData(List<GetSuggestionsResponse.Replies> data, int pos) {
        mData = data;
        notifyItemChanged(pos);
    }

    public List<GetSuggestionsResponse.Replies> getData() {
        return mData;
    }

    public void setData(List<GetSuggestionsResponse.Replies> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        mData = data;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choosing_item2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GetSuggestionsResponse.Replies data = mData.get(position);


        // The view held in the field named time shows the reply's message text. The creation time
        // goes into createdAt.
        holder.time.setText(data.message);


        holder.createdAt.setText(data.createdAt);


    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The position doubles as the stable id, so ids follow list slots, not particular replies.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView time, createdAt ;


        public ViewHolder(View v) {
            super(v);

            time = v.findViewById(R.id.textView62);
            createdAt = v.findViewById(R.id.textView3);
        }
    }
}
