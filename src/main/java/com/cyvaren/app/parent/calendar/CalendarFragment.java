package com.cyvaren.app.parent.calendar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.view.CalendarView;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Calendar tab of the student home: the month grid with event dots, the month's events listed
 * below it, and a day's events in a dialog when the day is tapped. CalendarView itself loads each
 * month's events from the server.
 */
public class CalendarFragment extends Fragment {

    private final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd MMM yyyy", Locale.US);
    private CalendarView calendarView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        calendarView = view.findViewById(R.id.calendar_view);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CalendarAdapter adapter = new CalendarAdapter(getActivity(), new ArrayList<>(), false);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        calendarView.updateMainList(adapter, recyclerView, view.findViewById(R.id.noinfotext));
        calendarView.setonDateClickListener(this::showEventsDialog);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty date asks for the current month.
        calendarView.getCalanderView("", view, false);
    }

    /**
     * Lists the titles of the tapped day's events; a day without events shows nothing.
     */
    private void showEventsDialog(Date date, List<GetCalendarEventsResponse> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        String[] titles = new String[events.size()];
        for (int i = 0; i < events.size(); i++) {
            titles[i] = events.get(i).title;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(displayFormat.format(date))
                .setItems(titles, null)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
