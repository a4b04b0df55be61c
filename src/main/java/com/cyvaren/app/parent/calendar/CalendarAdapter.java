package com.cyvaren.app.parent.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists calendar events under the month grid: title and the dates the event runs from and to.
 * Staff rows get the staff accent colour on their marker.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private final Context context;
    private List<GetCalendarEventsResponse> mData;
    private final boolean isStaff;

    public CalendarAdapter(Context context, ArrayList<GetCalendarEventsResponse> mData, boolean isStaff) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.isStaff = isStaff;
    }

    /**
     * Swaps in the whole list and redraws every row; null becomes an empty list.
     */
    public void setData(List<GetCalendarEventsResponse> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_event_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetCalendarEventsResponse event = mData.get(position);
        holder.title.setText(event.title);
        // A one-day event shows its date once, a longer one "start - end".
        String start = event.getStartDate();
        String end = event.getEndDate();
        holder.date.setText(end == null || end.equals(start) ? start : start + " - " + end);
        holder.marker.setBackgroundColor(ContextCompat.getColor(context, isStaff ? R.color.blue_light : R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The id is the position, so ids are stable only while the list order does not change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        View marker;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.event_title);
            date = view.findViewById(R.id.event_date);
            marker = view.findViewById(R.id.event_marker);
        }
    }
}
