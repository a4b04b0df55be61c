/*
 * Binds a list of school event records into RecyclerView rows built from the event_item layout,
 * showing date, title, venue, a Picasso-loaded image and a status whose colour depends on its
 * text. The list lives in mData. The constructor and the one-argument setData swap a null argument
 * for an empty list, so getItemCount and onBindViewHolder get a list from those paths. A fragment
 * replaces the list through setData and reads it back through getData.
 */
package com.cyvaren.app.parent.menu.items.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetSchoolEventResponse> mData;
    private Context context;
    private int position;


    // data is passed into the constructor
    public EventAdapter(Context context, ArrayList<GetSchoolEventResponse> data) {
        this.context = context;
        if (data == null)
            mData = new ArrayList<GetSchoolEventResponse>();
        else
            this.mData = data;
    }

    /**
     * Swaps in the new list but signals a change only for the row at position, so RecyclerView
     * rebinds just that row.
     */
    public void setData(List<GetSchoolEventResponse> notifications, int position) {
        this.mData = notifications;
        notifyItemChanged(position);
    }

    public List<GetSchoolEventResponse> getData() {
        return mData;
    }

    public void setData(List<GetSchoolEventResponse> notifications) {

        if (notifications == null)
            mData = new ArrayList<GetSchoolEventResponse>();
        else
            mData = notifications;
        // Makes RecyclerView recount through getItemCount and rebind every visible row.
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.event_item, parent, false);
        return new ViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final GetSchoolEventResponse item = mData.get(position);

        holder.startTime.setText(item.eventDate);
        holder.routeName.setText(item.eventTitle);
        holder.routeCity.setText(item.eventVenue);
        Picasso.get().setLoggingEnabled(true);
        Picasso.get().load(item.eventImage).into(holder.imageView);
        holder.eventStatus.setText(item.status);
        // Only the exact, case-sensitive text "Done" turns the status red; any other value, such
        // as "done" or "Pending", shows green.
        if (item.status.equals("Done"))
        {
            holder.eventStatus.setTextColor(ContextCompat.getColor(context,R.color.red));
        }else
        {
            holder.eventStatus.setTextColor(ContextCompat.getColor(context,R.color.green));


        }

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Returns the row index as the id. With stable ids turned on by the fragment, an id belongs to
     * a position, not to a particular event.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView routeName;
        TextView routeCity;
        ImageView imageView;
        TextView eventStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.start_time);
            routeName = itemView.findViewById(R.id.route_name);
            routeCity = itemView.findViewById(R.id.route_city);
            imageView = itemView.findViewById(R.id.document_icon);
            eventStatus=itemView.findViewById(R.id.textView109);
        }
    }



}
