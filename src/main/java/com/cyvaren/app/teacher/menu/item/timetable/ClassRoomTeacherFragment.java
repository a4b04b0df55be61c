/*
 * Loads the class timetable from the server and shows the entries of one weekday at a time, with
 * six day labels acting as tabs. A request goes out from onCreate, again from onResume and on each
 * pull-to-refresh, so opening the screen sends two. A successful reply is stored whole in list.
 * updateBasedOnPos then keeps only the items whose day string matches the selected index pos and
 * passes them to the adapter. A day click changes pos, turns that label white and the others
 * black, and filters the stored list again without a new request. Failed or refused replies end in
 * a toast, a popup or a logout through Tools.
 */
package com.cyvaren.app.teacher.menu.item.timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is both the refresh listener and the click listener of all six day labels, so user
 * actions reach it through onRefresh and onClick.
 */
public class ClassRoomTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private RecyclerView recyclerView;
    private ClassRoomTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noinfoTextview;

    private View daysView;

    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;
    /**
     * Holds the full unfiltered data from the last ok reply; it is null until then and can become
     * null again if a reply carries no data. Day switches filter this copy instead of asking the
     * server again.
     */
    private List<GetClassTimetableResponse> list;

    /**
     * Selected day index: 0 Monday, 1 Tuesday, 2 Wednesday, 3 Thursday, 4 Friday, 5 Saturday. It
     * starts at 0, so the first reply shows Monday entries, and a refresh does not reset it.
     */
    private int pos = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch is sent here, ahead of onCreateView; onResume sends another.
        getStudentTimetable();
    }

    @Override
    public void onResume() {
        super.onResume();
        getStudentTimetable();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_a_test__teacher_fragment, container, false);


        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout =  view.findViewById(R.id.refreshLayout);
        noinfoTextview =  view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);


        // The label ids are not in day order; onClick maps textView126 to 0, textView125 to 1,
        // textView124 to 2, textView123 to 3, textView120 to 4 and textView122 to 5, matching the
        // fields assigned here.
        monday = view.findViewById(R.id.textView126);
        tuesday = view.findViewById(R.id.textView125);
        wednesday = view.findViewById(R.id.textView124);
        thursday = view.findViewById(R.id.textView123);
        friday = view.findViewById(R.id.textView120);
        saturday = view.findViewById(R.id.textView122);
        daysView = view.findViewById(R.id.day_cont);

        // ExaminationTeacherFragment inflates the same layout and leaves day_cont alone; here the
        // day bar is made visible explicitly.
        daysView.setVisibility(View.VISIBLE);


        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The adapter starts with an empty list; rows arrive only through setData in
        // updateBasedOnPos.
        adapter = new ClassRoomTeacherAdapter(getActivity(), new ArrayList<GetClassTimetableResponse>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        monday.setOnClickListener(this);
        tuesday.setOnClickListener(this);
        wednesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);
        saturday.setOnClickListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        getStudentTimetable();
    }

    private void getStudentTimetable() {
        // Each callback hides the dialog through a new ShowDialog instance, not the one created
        // here.
        new ShowDialog(getActivity()).show(true);
        // Retrofit's enqueue runs the call in the background and on Android delivers onResponse or
        // onFailure on the main thread, so the callbacks can touch views directly.
        APIClient.getClient().create(ApiInterface.class).getClassTimetable(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetClassTimetableResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetClassTimetableResponse>>> call, Response<BaseResponse<List<GetClassTimetableResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Stops the pull-to-refresh spinner on every received response, success or error.
                // onFailure stops both the spinner and the dialog too.
                refreshLayout.setRefreshing(false);
                // A 2xx reply with a null body falls through every branch: the dialog and spinner
                // stop, but nothing else changes.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The flags are checked in order: no-connection first, then ok, and any
                        // other body goes to the popup-or-logout branch.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                             // The reply replaces the stored list even when it is null or empty,
                             // so later day clicks filter the new data.
                             list = response.body().getData();

                            // This first visibility choice is what remains for a null or empty
                            // reply; with data, updateBasedOnPos sets visibility again for the
                            // chosen day alone.
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noinfoTextview.setVisibility(View.GONE);
                            } else {
                                noinfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                            // Filters with the current pos, so after a refresh the previously
                            // selected day is still the one shown.
                            updateBasedOnPos();

                        } else {
                            // A logout reply that also names a school shows a popup built from the
                            // reply; any other non-ok reply, including a logout without a school
                            // name, logs out directly.
                            if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // A non-2xx reply is parsed as a BaseResponse to get its message. An empty or
                    // non-JSON errorBody shows the HTTP status message instead.
                    BaseResponse baseResponse = null;
                    try {
                        // Gson's syntax and IO exceptions both extend JsonParseException, so this
                        // catch covers malformed or unreadable error bodies.
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    // The "" + binds only to the fallback branch; when a body was parsed, its
                    // getMessage() value goes to the toast as is.
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetClassTimetableResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // The check is needed because a failure can come back before onCreateView has set
                // refreshLayout, the first request being sent from onCreate.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // "" + turns a null throwable message into the text null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a fresh list on every call, so the adapter never holds the stored list itself. A
     * matching item shows the list; a non-matching one seen while nothing has matched yet shows
     * the empty text; once anything matched, later non-matches change nothing. For Monday with
     * items [tuesday, monday], the first sets the empty text and the second switches back to the
     * list, ending with one row. Day names are lowercase and compared with case-sensitive equals.
     */
    private void updateBasedOnPos() {
        List<GetClassTimetableResponse> list2 = new ArrayList<>();
        // Values other than 0 to 5 match no case and leave the adapter untouched; onClick only
        // assigns 0 to 5.
        switch (pos) {
            case 0:
                // With a null or empty stored list the loop is skipped, visibility stays as last
                // set and the adapter receives an empty list; this is the path for a day click
                // before any reply.
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("monday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // setData runs after the loop even with no matches, so the previous day's rows are
                // cleared.
                adapter.setData(list2);
                break;
            // Cases 1 to 5 repeat the Monday logic with tuesday through saturday, so a change to
            // the filtering rule has to be made in all six.
            case 1:

                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("tuesday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }

                adapter.setData(list2);
                break;
            case 2:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("wednesday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                adapter.setData(list2);

                break;
            case 3:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("thursday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                adapter.setData(list2);
                break;
            case 4:

                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("friday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                adapter.setData(list2);
                break;
            case 5:

                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse currentListItem : list) {
                        if (currentListItem.day.equals("saturday")) {
                            list2.add(currentListItem);
                            noinfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list2.isEmpty()) {
                                if (list2.size() == 0) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                adapter.setData(list2);

                break;

        }

    }

    @Override
    public void onClick(View v) {
        // Each branch sets pos, repaints all six labels so only the clicked one is white, then
        // filters the stored list again; no request is sent.
        switch (v.getId()) {
            case R.id.textView126:
                pos = 0;
                monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                updateBasedOnPos();
                break;
            case R.id.textView125:
                pos = 1;
                monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                updateBasedOnPos();
                break;
            case R.id.textView124:
                pos = 2;
                monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                updateBasedOnPos();
                break;
            case R.id.textView123:
                pos = 3;
                monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                updateBasedOnPos();
                break;
            case R.id.textView120:
                pos = 4;
                monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                updateBasedOnPos();
                break;
            case R.id.textView122:
                pos = 5;
                monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                updateBasedOnPos();
                break;
        }
    }

    /**
     * Repaints the labels from pos alone: all six go black, then the one for pos goes white. Any
     * pos outside 0 to 4, not just 5, whitens Saturday.
     */
    private void changeBackground() {
        monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));

        if (pos == 0) {
            monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 1) {
            tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 2) {
            wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 3) {
            thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 4) {
            friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

    }
}
