/*
 * Keeps a list of calendar events that is never null, because the constructor and setData both
 * swap a null list for an empty one, and binds each event to a row with a date badge and the
 * title. Start and end dates arrive as text, are parsed with Constants.yearMonthDateFormat and are
 * reformatted to day and short month. The badge colour depends only on the isTeacher flag given at
 * construction, and setData replaces the whole list and redraws every row.
 */
package com.cyvaren.app.parent.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the events of the displayed month under the calendar grid: the dates on a badge in the
 * student or staff colour, then the title.
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.EventViewHolder> {

    private final Context context;
    private List<GetCalendarEventsResponse> events;
    private final boolean isTeacher;
    /**
     * Locale.US keeps the month abbreviations in English whatever the device language is.
     */
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM", Locale.US);

    public CalendarAdapter(Context context, ArrayList<GetCalendarEventsResponse> events, boolean isTeacher) {
        this.context = context;
        this.events = events == null ? new ArrayList<>() : events;
        this.isTeacher = isTeacher;
    }

    public void setData(List<GetCalendarEventsResponse> events) {
        // The list is kept by reference, not copied, so the caller's later changes show only after
        // another notify call.
        this.events = events == null ? new ArrayList<>() : events;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.calendar_event_item, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        GetCalendarEventsResponse event = events.get(position);
        holder.title.setText(event.title);
        String start = formatDate(event.getStartDate());
        // Both dates go through formatDate, so a missing end date becomes "" and gives the
        // single-date form, while an end that does not parse appears as raw text after the dash.
        String end = formatDate(event.getEndDate());
        // A one-day event shows its date once, e.g. "12 Mar"; a longer one "12 Mar - 14 Mar".
        holder.dates.setText(TextUtils.isEmpty(end) || end.equals(start) ? start : start + " - " + end);
        // The colour follows the teacher flag alone, never the event: primaryTeacherDark for
        // staff, colorPrimary otherwise.
        holder.dates.setBackgroundColor(ContextCompat.getColor(context,
                isTeacher ? R.color.primaryTeacherDark : R.color.colorPrimary));
    }

    /**
     * "2024-03-12" gives "12 Mar"; text that is not a date is shown as it is.
     */
    private String formatDate(String date) {
        // An empty or null date gives "" without trying to parse it.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            return displayFormat.format(Constants.yearMonthDateFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it changes whenever setData replaces the list.
        return position;
    }

    /**
     * Finds the date badge and title once for each inflated row, so binding does not search the
     * layout again.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        TextView dates;
        TextView title;

        EventViewHolder(@NonNull View itemView) {
            super(itemView);
            dates = itemView.findViewById(R.id.event_dates);
            title = itemView.findViewById(R.id.event_title);
        }
    }
}
