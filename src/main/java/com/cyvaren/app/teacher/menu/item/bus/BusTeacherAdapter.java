package com.cyvaren.app.teacher.menu.item.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists bus routes, one row each with main route, route and pickup-from time. Rows have no click
 * handling of their own; the fragment attaches a touch listener.
 */
class BusTeacherAdapter extends RecyclerView.Adapter<BusTeacherAdapter.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetBusRoutesResponse> mData;
    private Context context;

    private int lastType = 1;
    private int position;

    public BusTeacherAdapter(Context context, ArrayList<GetBusRoutesResponse> data) {
        this.context = context;
        this.mData = data;
    }

    /**
     * Replaces the list but redraws only row pos. Any other rows that differ stay stale until
     * rebound.
     */
    public void setData(List<GetBusRoutesResponse> data,int pos){
        this.mData = data;
        notifyItemChanged(pos);
    }

    public List<GetBusRoutesResponse> getData(){
        return mData;
    }

    /**
     * Stores the given list reference without copying and redraws all rows.
     */
    public void setData(List<GetBusRoutesResponse> countries){

        mData = countries;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_teacher_item,
                parent, false);
        lastType = 1;
        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both getItemCount and this lookup need mData to be non-null. The constructor's list and
        // setData must never pass null.
        GetBusRoutesResponse response = mData.get(position);
        holder.routeName.setText(response.getMainRoute());
        holder.routeCity.setText(response.getRoute());

        // The date field shows only the pickup-from time.
        holder.routeDate.setText(response.getPickupFrom());


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as stable ids, so an id belongs to a slot, not a route.
        return position;
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consumers of an adapter like RecyclerView will use this to
     * identify appropriate ViewHolders for reuse.</p>
     *
     * @param position Position to query
     * @return integer identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView routeName,routeCity,routeDate;
        ImageView goNextProfile;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            routeName = itemView.findViewById(R.id.route_name);
            routeCity = itemView.findViewById(R.id.route_city);
            routeDate = itemView.findViewById(R.id.route_date);
            goNextProfile = itemView.findViewById(R.id.go_next_profile);
        }
    }


}
