/*
 * Month calendar view: a grid of day cells for the month in currentDate, with month and year
 * labels, buttons for the previous, next and current month, and up to four dots per day for the
 * events that cover it. Changing month moves currentDate, builds a yyyy-MM-01 string and requests
 * that month's events. The response goes to setDate, which stores the events in list and in the
 * grid adapter; it also fills the list adapter, RecyclerView and empty-state text given through
 * updateMainList. Tapping a day collects the events whose start-to-end range contains it and
 * passes them to the OnDateClicklistener. Event ranges are compared by dayKey, so only the
 * calendar day counts, not the time of day.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.google.gson.Gson;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarView extends LinearLayout
{
    // the calendar
    private LinearLayout header;
    private TextView btnPrev;
    private TextView btnNext;
    private TextView txtDate;
    private TextView txtDateYear;
    private GridView grid;
    private CalendarAdapter adapter;
    private OnDateClicklistener dateClicklistener;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    boolean flag;
    String date;

    RecyclerView recyclerView;
    private com.cyvaren.app.parent.calendar.CalendarAdapter calendarListAdapter;
    TextView noInfoTextView;
    /**
     * Passed straight to setVisibility on the header in initControl, so 0 means View.VISIBLE; it
     * is read only during construction, so changing it later leaves the header as it was.
     */
    public int showNamesDays =0;

    public void setonDateClickListener(OnDateClicklistener dateClicklistener){
        this.dateClicklistener = dateClicklistener;
    }
    // seasons' rainbow
    int[] rainbow = new int[] {
            R.color.colorPrimary,R.color.colorPrimary,R.color.colorPrimary,R.color.colorPrimary
    };

    private ImageView goTOCurrentDay;

    // current displayed month
    private Calendar currentDate = Calendar.getInstance();
    private List<String> items; // day-of-month labels already placed in the grid
    /**
     * One entry per grid position: null for the blank cells before the 1st, then the month's days
     * in order. The click handler reads it by position, so it must match the adapter built from
     * it.
     */
    private ArrayList<Date> cells;
    /**
     * Events of the last month fetched with a non-empty result; read by the click handler and by
     * the adapter's dot count.
     */
    private List<GetCalendarEventsResponse> list;

    /**
     * updateCalendar replaces the adapter with one that has no events, so events must be set again
     * after any rebuild; getCalanderView does this when its response arrives.
     */
    public void setDate(List<GetCalendarEventsResponse> events){
        list = events;
        adapter.setData(events);
    }

    public CalendarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initControl(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initControl(context, attrs);
    }

    /**
     * Unlike the other two constructors, this one does not inflate the layout or assign the child
     * views.
     */
    public CalendarView(Context context) {
        super(context);
    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the calendar layout's views directly under this
        // LinearLayout, which the findViewById calls below rely on.
        inflater.inflate(R.layout.calendar_view, this);
        LinearLayout calendarHeader = this.findViewById(R.id.calendar_header);
        // showNamesDays still holds its initial 0, View.VISIBLE, here, because field initializers
        // run before the constructor body calls this method.
        calendarHeader.setVisibility(showNamesDays);
        // Order matters: the format must be loaded and the views found before updateCalendar
        // formats the header and sets the grid adapter.
        loadDateFormat(attrs);
        assignUiElements();
        assignClickHandlers();

        updateCalendar();
    }

    private void loadDateFormat(AttributeSet attrs)
    {
        // Reads the CalendarView styleable; index 0 is its first attribute, used as the month
        // label pattern. Recycling in finally returns the array even if reading fails.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);

        try {
            // try to load provided date format, and fallback to default otherwise
            dateFormat = ta.getString(0);
            if (dateFormat == null)
                dateFormat = DATE_FORMAT;
        } finally {
            ta.recycle();
        }
    }

    private void assignUiElements()
    {
        // layout is inflated, assign local variables to components
        header = (LinearLayout)findViewById(R.id.calendar_header);
        btnPrev = (TextView)findViewById(R.id.calendar_prev_button);
        btnNext = (TextView)findViewById(R.id.calendar_next_button);
        txtDate = (TextView)findViewById(R.id.calendar_date_display);
        txtDateYear = (TextView)findViewById(R.id.calendar_date_display2);
        grid = (GridView)findViewById(R.id.calendar_grid);
        goTOCurrentDay = (ImageView)findViewById(R.id.go_to_current_day);
    }



    /**
     * Pattern for the month label, taken from the layout attribute or from DATE_FORMAT; MMMM gives
     * the full month name in the default locale.
     */
    private String dateFormat;
    public static final String dateFormat1 = "dd E MMMM   yyyy";
    /**
     * Pattern the grid adapter uses to parse event start and end dates; when a string does not
     * match, the parse fails and that bound keeps the current time.
     */
    public static final String dateFormat2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT_YEAR = "yyyy";
    public static final String DATE_FORMAT = "MMMM";

    private void assignClickHandlers()
    {
        // next month
        btnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the year, so December plus one month becomes January of the
                // next year. DecimalFormat("00") pads the month to two digits, so 3 becomes 03,
                // while a four-digit year stays unchanged.
                currentDate.add(Calendar.MONTH, 1);
                int year = currentDate.get(Calendar.YEAR);
                int month = currentDate.get(Calendar.MONTH)+1;
                DecimalFormat df = new DecimalFormat("00");
                df.setRoundingMode(RoundingMode.DOWN);
                date = df.format((double)year) + "-"
                        + df.format((double)month) + "-01";
                // The request runs in the background, so the grid is rebuilt for the new month at
                // once and its dots appear only when the response calls setDate on the new
                // adapter; cleanCalendar is false because the rebuild happens here.
                getCalanderView(date,v,false);
                updateCalendar();
            }
        });

        // previous month
        btnPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Same steps as the next button, one month back: January minus one month becomes
                // December of the previous year.
                currentDate.add(Calendar.MONTH, -1);
                int year = currentDate.get(Calendar.YEAR);
                int month = currentDate.get(Calendar.MONTH)+1;
                DecimalFormat df = new DecimalFormat("00");
                df.setRoundingMode(RoundingMode.DOWN);
                date = df.format((double)year) + "-"
                        + df.format((double)month) + "-01";
                getCalanderView(date,v,false);
                updateCalendar();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {
                // Reads the tapped cell's day label; blank padding cells have empty text, so taps
                // on them do nothing.
                RelativeLayout layout = (RelativeLayout)grid.getChildAt(position);
                TextView date3 = layout.findViewById(R.id.title3);
                ImageView imageView = layout.findViewById(R.id.image_view);
                if (date3.getText().length() != 0)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cells.get(position));
                    List<GetCalendarEventsResponse> hasEvent = new ArrayList<>();
                    // The listener is called only when events are loaded; with list null or empty,
                    // tapping a day gives no callback at all.
                    if (list != null && !list.isEmpty()){

                        for (GetCalendarEventsResponse gi : list){
                            Calendar firstDayOfIvent = Calendar.getInstance();
                            Calendar lastDayOfIvent = Calendar.getInstance();
                            try {
                                // If either date fails to parse, the stack trace is printed and
                                // that bound keeps the current time from Calendar.getInstance, so
                                // the event is compared against today instead.
                                firstDayOfIvent.setTime(Constants.yearMonthDateFormat.parse(gi.getStartDate()));
                                lastDayOfIvent.setTime(Constants.yearMonthDateFormat.parse(gi.getEndDate()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The range check compares year and day of year together.
                            if (dayKey(calendar) >= dayKey(firstDayOfIvent)){
                                if (dayKey(calendar) <= dayKey(lastDayOfIvent)){
                                    hasEvent.add(gi);
                                }
                            }
                        }
                // Runs once per tap, after every event has been checked; hasEvent is empty when no
                // event covers the day.
                if (dateClicklistener!= null){
                    dateClicklistener.onDateClicked(calendar.getTime(),hasEvent);
                }
                    }
                }
            }
        });

        // Returns to the current month but, unlike the arrows, does not rebuild the grid here.
        // Passing true makes getCalanderView rebuild it only after an OK response, so on failure
        // the old month stays on screen.
        goTOCurrentDay.setOnClickListener(view -> {
            currentDate = Calendar.getInstance();
            int year = currentDate.get(Calendar.YEAR);
            int month = currentDate.get(Calendar.MONTH)+1;
            DecimalFormat df = new DecimalFormat("00");
            df.setRoundingMode(RoundingMode.DOWN);

            date = df.format((double)year) + "-"
                    + df.format((double)month) + "-01";
            getCalanderView(date,view, true);
        });
    }

    public void updateCalendar()
    {
        // Rebuilds items and cells from scratch on each call. It works on a clone of currentDate,
        // so stepping through the days leaves the displayed month unchanged.
        items = new ArrayList<>();
        cells = new ArrayList<>();
        List<Date> hasEventDates = new ArrayList<>();
        Calendar calendar = (Calendar)currentDate.clone();
        // determine the cell for current month's beginning (weeks start on Monday)
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 2 gives Monday = 0 through
        // Saturday = 5 and Sunday = -1, which is moved to the last column, 6. A month that starts
        // on a Wednesday (4) therefore gets 2 blank cells.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (monthBeginningCell < 0) {
            monthBeginningCell = 6;
        }
        final SimpleDateFormat df = new SimpleDateFormat(dateFormat1, Locale.getDefault());
        for (int i = 0; i < monthBeginningCell; i++) {
            cells.add(null);
        }

        // fill cells
        while (cells.size() < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + monthBeginningCell)
        {

            // If a day number was already placed, this slot stays blank and the calendar still
            // moves forward one day.
            if (items.contains(String.valueOf(calendar.getTime().getDate())))
            {
                cells.add(null);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                continue;
            }
            items.add(String.valueOf(calendar.getTime().getDate()));

            cells.add(calendar.getTime());

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        // A new adapter starts with no events, so the dots disappear until setDate is called
        // again.
        adapter = new CalendarAdapter(getContext(), cells);
        grid.setAdapter(adapter);

        final SimpleDateFormat df1 = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Both labels are formatted from currentDate, not from the clone, which by now has moved
        // past the end of the month.
        txtDate.setText(df1.format(currentDate.getTime()));

        final SimpleDateFormat df2 = new SimpleDateFormat(DATE_FORMAT_YEAR, Locale.getDefault());
        txtDateYear.setText(df2.format(currentDate.getTime()));

        int currentMonth = currentDate.get(Calendar.MONTH);
        int season = monthSeason[currentMonth];
        int color = rainbow[season];
    }


    /**
     * Maps month index 0-11 to an index 0-3 in rainbow; March (2), for example, maps to 3.
     */
    int[] monthSeason = new int[] {
            2, 2, 3, // Jan, Feb, Mar
            3, 3,0, // Apr, May, Jun
            0, 0,1, // Jul, Aug, Sep
            1, 1,2 // Oct, Nov, Dec
    };

    /**
     * Keys a date as year * 1000 + day of year, ignoring the time of day. Day of year is at most
     * 366, so keys sort in date order across years: the 365th day of a year gives year*1000+365,
     * below the next year's first day at (year+1)*1000+1.
     */
    private static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Day cells of the displayed month, with dots for the events of each day
     */

    private class CalendarAdapter extends ArrayAdapter<Date>
    {
        private Context context;
        private LayoutInflater inflater;
        private java.util.Calendar calendar = java.util.Calendar.getInstance();
        /**
         * These view fields, like the outer dot1 to dot4, are reassigned on every getView call and
         * refer only to the cell being drawn.
         */
        private TextView text;
        private ImageView status;
        List<GetCalendarEventsResponse> data;
        LinearLayout dotContainer;

        /**
         * Reused for every cell; holds the day being drawn while getView runs.
         */
        private Calendar currentDay = Calendar.getInstance();

        CalendarAdapter(Context context, ArrayList<Date> days)
        {
            super(context, R.layout.control_calendar_day, days);
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Uses the default locale, since no Locale is passed.
            simopleDateFormat = new SimpleDateFormat(dateFormat2);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Reuses the convertView when one is given; both branches below reset the label and
            // the dots, so nothing from the cell's earlier day stays on screen.
            if (view == null)
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);

            text = (TextView) view.findViewById(R.id.title3);

            status = (ImageView) view.findViewById(R.id.image_view);
            dotContainer = view.findViewById(R.id.dot_container);
            dot1 = view.findViewById(R.id.dot);
            dot2 = view.findViewById(R.id.dot1);
            dot3 = view.findViewById(R.id.dot2);
            dot4 = view.findViewById(R.id.dot3);
            Date date = getItem(position);

            // A null item is one of the blank padding cells before the 1st.
            if (date != null)
            {
                currentDay.setTimeInMillis(date.getTime());
                Calendar firstDayOfIvent;
                Calendar lastDayOfIvent;
                text.setTypeface(null, Typeface.NORMAL);

                text.setText(String.valueOf(date.getDate()));
                dot1.setVisibility(GONE);
                dot2.setVisibility(GONE);
                dot3.setVisibility(GONE);
                dot4.setVisibility(GONE);
                // Dots are set only when data is non-null. For each event covering this day,
                // calculateCount counts every covering event in list, and one to four covering
                // events show that many dots.
                if(data!=null){
                    for (GetCalendarEventsResponse gi : data){
                        firstDayOfIvent = Calendar.getInstance();
                        lastDayOfIvent = Calendar.getInstance();
                        try {
                            firstDayOfIvent.setTime(simopleDateFormat.parse(gi.getStartDate()));
                            lastDayOfIvent.setTime(simopleDateFormat.parse(gi.getEndDate()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (dayKey(currentDay) >= dayKey(firstDayOfIvent)){
                            if (dayKey(currentDay) <= dayKey(lastDayOfIvent)){
                                switch (calculateCount(currentDay, list)) {
                                    case 0:
                                        dot1.setVisibility(GONE);
                                        dot2.setVisibility(GONE);
                                        dot3.setVisibility(GONE);
                                        dot4.setVisibility(GONE);
                                        break;
                                    case 1:
                                        dot1.setVisibility(VISIBLE);
                                        dot2.setVisibility(GONE);
                                        dot3.setVisibility(GONE);
                                        dot4.setVisibility(GONE);
                                        break;
                                    case 2:
                                        dot1.setVisibility(VISIBLE);
                                        dot2.setVisibility(VISIBLE);
                                        dot3.setVisibility(GONE);
                                        dot4.setVisibility(GONE);
                                        break;
                                    case 3:
                                        dot1.setVisibility(VISIBLE);
                                        dot2.setVisibility(VISIBLE);
                                        dot3.setVisibility(VISIBLE);
                                        dot4.setVisibility(GONE);
                                        break;
                                    case 4:
                                        dot1.setVisibility(VISIBLE);
                                        dot2.setVisibility(VISIBLE);
                                        dot3.setVisibility(VISIBLE);
                                        dot4.setVisibility(VISIBLE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // Today's cell gets red text and every other day gets black; the check compares
                // year and day of year, so the time of day does not matter.
                if (currentDay.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && currentDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                    text.setTextColor(ContextCompat.getColor(context, R.color.red));
                else
                    text.setTextColor(ContextCompat.getColor(context, android.R.color.black));


            } else
            {
                // Blank cells get empty text, no status image, no dots and no click handling.
                text.setText("");
                status.setVisibility(GONE);
                view.setClickable(false);
                dot1.setVisibility(GONE);
                dot2.setVisibility(GONE);
                dot3.setVisibility(GONE);
                dot4.setVisibility(GONE);
            }
            return view;
        }

        /**
         * notifyDataSetChanged makes the grid call getView again, redrawing the dots for the new
         * events.
         */
        public void setData(List<GetCalendarEventsResponse> list){
            data = list;
            notifyDataSetChanged();
        }
        private final SimpleDateFormat simopleDateFormat;

        /**
         * Counts events covering the given day, with the same year and day-of-year rule as
         * the click handler.
         */
        private int calculateCount(Calendar c, List<GetCalendarEventsResponse> list){
            // Requires list to be non-null: getView calls this only when data is set, and setDate
            // sets list to the same events just before giving them to the adapter. A date that
            // fails to parse leaves that bound at the current time, as in the click handler.
            int counter =0;
            Calendar firstDayOfIvent;
            Calendar lastDayOfIvent;
            for (GetCalendarEventsResponse gi : list){
                firstDayOfIvent = Calendar.getInstance();
                lastDayOfIvent = Calendar.getInstance();
                try {
                    firstDayOfIvent.setTime(simopleDateFormat.parse(gi.getStartDate()));
                    lastDayOfIvent.setTime(simopleDateFormat.parse(gi.getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (dayKey(c) >= dayKey(firstDayOfIvent)){
                    int val = c.get(Calendar.DAY_OF_YEAR);
                    int min = firstDayOfIvent.get(Calendar.DAY_OF_YEAR);
                    int max = lastDayOfIvent.get(Calendar.DAY_OF_YEAR);
                    if (dayKey(c) <= dayKey(lastDayOfIvent)){
                        counter++;
                    }
                }
            }

            return counter;
        }
    }

    /**
     * Receives the tapped day and the events whose range covers it, which may be an empty list.
     */
    public interface OnDateClicklistener{
        void onDateClicked(Date date, List<GetCalendarEventsResponse> events);
    }

    /**
     * Must be called before getCalanderView gets an OK response, because the response handler uses
     * all three views without checking them for null.
     */
    public void updateMainList(com.cyvaren.app.parent.calendar.CalendarAdapter calendarListAdapter, RecyclerView recyclerView, TextView noInfoTextView){
        this.calendarListAdapter = calendarListAdapter;
        this.recyclerView = recyclerView;
        this.noInfoTextView = noInfoTextView;
    }

    /**
     * Shows the loading dialog, then fetches events for the month given as yyyy-MM-01; an empty
     * string is replaced by the first of the current month. With cleanCalendar true, an OK
     * response rebuilds the grid from currentDate before the events are applied.
     */
    public void getCalanderView(String dateString, View v,boolean cleanCalendar){
        new ShowDialog(v.getContext()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        if(dateString.length()==0){
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH)+1;
            DecimalFormat df1 = new DecimalFormat("00");
            (df1).setRoundingMode(RoundingMode.DOWN);
            dateString = df1.format((double)year) + "-" + df1.format((double)month) + "-01";
        };
        // Retrofit runs the call in the background and on Android delivers the callback on the
        // main thread, so the handlers below can update views directly.
        Call<BaseResponse<List<GetCalendarEventsResponse>>> call = apiInterface.getCalendarEvents(Constants.getHeaders(),dateString);
        call.enqueue(new Callback<BaseResponse<List<GetCalendarEventsResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetCalendarEventsResponse>>>  call, @NonNull Response<BaseResponse<List<GetCalendarEventsResponse>>>  response) {
                new ShowDialog(v.getContext()).hide(true);
                // isSuccessful covers HTTP 2xx only. A null body leads to nothing beyond hiding
                // the dialog; otherwise the flags are checked in order: no connection, OK, then
                // logout.
                if (response.isSuccessful()) {
                    if(response.body() != null)
                        if(response.body().isNoConnection()){
                            Toast.makeText(v.getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if(response.body().isOk()){
                            // An empty or missing data list hides the list, but the events already
                            // set on the grid stay unless the grid is rebuilt.
                            if(cleanCalendar){
                                // Rebuilding first means setDate below gives the events to the new
                                // adapter, not to the one being replaced.
                                updateCalendar();
                            }
                            if (response.body().getData() !=null && !response.body().getData().isEmpty()){
                                list = response.body().getData();
                                setDate(list);
                                calendarListAdapter.setData(list);
                                recyclerView.setVisibility(VISIBLE);
                                noInfoTextView.setVisibility(GONE);
                            }else{
                                recyclerView.setVisibility(GONE);
                                noInfoTextView.setVisibility(VISIBLE);
                            }
                        }else if (response.body().isLogout())
                        {
                            // Signs out through Tools.logout, which restarts LoginActivity in a
                            // new task.
                            Tools.logout(v.getContext());
                        }
                }
                else
                {

                    Gson gson = new Gson();
                    BaseResponse errorResponse = null;
                    try {
                        // A RuntimeException here, including one from a null error body or
                        // malformed JSON, is caught and printed, and no message is shown.
                        errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (errorResponse != null)
                        Toast.makeText(v.getContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<GetCalendarEventsResponse>>>  call, @NonNull Throwable t) {
                // The loading dialog shown before the request is hidden here as well.
                new ShowDialog(v.getContext()).hide(true);
                // Concatenating with an empty string turns a null message into the text null
                // instead of throwing.
                Toast.makeText(v.getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
