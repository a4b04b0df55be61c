/*
 * Loads the current month's calendar events for a teacher and shows them in two places: a
 * CalendarView and a list below it. onCreate sends the request, and its callback writes into cv,
 * adapter, recyclerView and noInfoTextView, which onCreateView assigns. Tapping a date in the
 * calendar opens a dialog that lists that date's events through the inner EventsListAdapter. A
 * logout button opens a confirmation popup, and confirming it calls the logout API, which on
 * success clears stored preferences and restarts at the login screen.
 */
package com.cyvaren.app.teacher.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.calendar.CalendarAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.parent.view.CalendarView;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarTeacherFragment extends Fragment {

    private RecyclerView recyclerView;
    private CalendarAdapter adapter;
    private ImageView expandImage;
    private CalendarView cv;
    private View mainContainer;
    private TextView noInfoTextView;
    /**
     * The pattern gives the short weekday, the short month name and the four-digit year, with no
     * day-of-month number, so every date in one month of the same weekday formats alike.
     */
    private SimpleDateFormat diaplayFormat = new SimpleDateFormat("EEE MMM yyyy");
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog opened here is hidden in both onResponse and onFailure of the
        // request below.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added. The month is not zero-padded: in March
        // the string ends in "-3-01". The day is always the first, so the request asks for the
        // month as a whole.
        date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1 )+ "-01";
        apiInterface.getCalendarEvents(Constants.getHeaders(), date).enqueue(new Callback<BaseResponse<List<GetCalendarEventsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetCalendarEventsResponse>>> call, Response<BaseResponse<List<GetCalendarEventsResponse>>> response) {
                // The progress dialog is hidden before any branch, so every response path,
                // including a null body, clears it; the failure path below hides it as well.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Responses are checked in a fixed order: first the no-connection flag,
                        // then isOk, and only then the logout handling.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            // A null or empty event list hides the list and shows the no-info
                            // text. A non-empty list goes to both the calendar and the list
                            // adapter.
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                cv.setDate(response.body().getData());
                                adapter.setData(response.body().getData());
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfoTextView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any body that is not ok and not flagged as no-connection ends in one
                            // of two Tools calls. The popup is shown only when the logout flag is
                            // set and a school name is present; every other case logs the user
                            // out.
                            if (response.body().isLogout() && response.body().getSchool_name()!=null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            }else{
                                Tools.logout(getActivity());
                            }
                        }

                    }
                } else {

                    Gson gson = new Gson();
                    // The error body is parsed as a BaseResponse so its message can be shown; a
                    // body of another shape, or an empty one, shows no message.
                    try {
                        BaseResponse error = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (error != null) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetCalendarEventsResponse>>> call, Throwable t) {
                // A transport failure hides the progress dialog and toasts the exception message.
                // The appended empty string makes a null message print as "null" instead of
                // failing.
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(),t.getMessage()+"",Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_teacher_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        expandImage = view.findViewById(R.id.expand_image);
        cv = view.findViewById(R.id.calendar_view);
        mainContainer = view.findViewById(R.id.main_container);
        noInfoTextView = view.findViewById(R.id.noinfotext);
        // The fall-down layout animation runs when the list lays out its items.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CalendarAdapter(getActivity(),new ArrayList<>(),true);
        // The calendar view is handed the adapter, the list and the no-info text before the
        // adapter is attached to the list.
        cv.updateMainList(adapter, recyclerView,noInfoTextView);

        // Stable ids must be enabled before setAdapter, because RecyclerView rejects the change
        // once the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.logout).setOnClickListener(view1 -> showPopupLogout());
        // Date taps are routed to showEventsDialog, which receives the tapped date and its event
        // list.
        cv.setonDateClickListener(this::showEventsDialog);
        expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon follows the calendar's visibility: down when the calendar is
                // hidden, up when it is shown.
                if (cv.getVisibility()==View.VISIBLE){
                    cv.setVisibility(View.GONE);
                    expandImage.setImageDrawable(v.getResources().getDrawable(R.drawable.drawable_down));
                }else{
                    cv.setVisibility(View.VISIBLE);
                    expandImage.setImageDrawable(v.getResources().getDrawable(R.drawable.drawable_up));
                }
            }
        });

        return view;
    }

    /**
     * Builds a full-screen popup with yes and no choices. "Yes" dismisses the popup and then calls
     * logout(); "no" only dismisses it.
     */
    private void showPopupLogout() {
        PopupWindow popup = new PopupWindow(getActivity());

        popup.setAnimationStyle(R.style.MyAniam);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.logout_teacher_popup, null, false);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Outside touches dismiss the popup. The transparent background drawable lets the popup's
        // own layout supply the visuals.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yesField = layout.findViewById(R.id.yes_field);
        TextView noField = layout.findViewById(R.id.no_field);

        yesField.setOnClickListener(v -> {

            popup.dismiss();
            logout();
        });
        noField.setOnClickListener(v -> {
            popup.dismiss();
        });

        // showAtLocation throws BadTokenException when the host window cannot take a popup; it is
        // caught here, so the popup is simply not shown.
        try {
            popup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER | Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    //call logout api
    public void logout() {
        // The progress dialog is shown before the call and hidden on both response and failure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.logout(Constants.getHeaders()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // Stored preferences are cleared first. NEW_TASK with CLEAR_TASK then
                            // starts LoginActivity as the root of a new task, removing the teacher
                            // screens from the back stack.
                            new SharedPreferenceManager(getActivity()).logOut();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {

                            // A body that is not ok only leads to Tools.logout when its logout
                            // flag is set; otherwise nothing happens.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }

                        }
                    }
                } else {

                    // The error body is read as a BaseResponse so its message can be toasted; a
                    // body that does not parse only prints a stack trace.
                    Gson gson = new Gson();
                    try {
                        BaseResponse error = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (error != null) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(),t.getMessage()+"",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Opens nothing when events is null or empty, so tapping a date without events does nothing.
     */
    public void showEventsDialog(Date date,List<GetCalendarEventsResponse> events){
        if (events!= null && !events.isEmpty()){
            // The dialog width is based on the fragment's root view, so this must run while the
            // view exists. For example, a width of 1000 px gives a 900 px dialog.
            int width = getView().getWidth();
            View dialogContenView = getLayoutInflater().inflate(R.layout.calendar_dialog,null);

            RecyclerView eventsRecyler= dialogContenView.findViewById(R.id.events);
            TextView eventDate =dialogContenView.findViewById(R.id.eventDate);
            LinearLayoutManager layoutManager= new LinearLayoutManager(getActivity());
            eventsRecyler.setLayoutManager(layoutManager);
            eventsRecyler.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
            EventsListAdapter adapter = new EventsListAdapter(events);
            eventsRecyler.setAdapter(adapter);
            // Sets the dialog header text, e.g. the short weekday, short month and year, using
            // diaplayFormat.
            eventDate.setText(diaplayFormat.format(date));
            Dialog dialog = new Dialog(getActivity());
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width=(int)(width*0.90f);
            layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogContenView);

            dialog.show();
            // The layout params were copied from the dialog window before show(). The width and
            // height are applied after show(), once the dialog's content is in place.
            dialog.getWindow().setAttributes(layoutParams);
        }
    }


    /**
     * Lists the title of each event passed in. It is an inner class so it can use the fragment's
     * getLayoutInflater().
     */
    private class EventsListAdapter extends RecyclerView.Adapter<EventsListAdapter.EventsItemHolder>{

        List<GetCalendarEventsResponse> events;

        public EventsListAdapter(List<GetCalendarEventsResponse> events) {
            this.events = events;
        }

        @NonNull
        @Override
        public EventsItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.dialog_events_item_layout,parent,
                    false);
            return new EventsItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventsItemHolder holder, int position) {

            GetCalendarEventsResponse event = events.get(position);
            // Only the title is bound; other event fields are not shown in the dialog.
            holder.eventName.setText(event.title);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so the dialog list stays empty instead of failing.
            return events!=null?events.size():0;
        }

        class EventsItemHolder extends RecyclerView.ViewHolder{
            TextView eventName;


            public EventsItemHolder(@NonNull View itemView) {
                super(itemView);

                eventName=itemView.findViewById(R.id.eventname);
            }


        }
    }

    /**
     * Set in onCreate to the "year-month-01" string sent as the request parameter.
     */
    String date;
}
