/*
 * Shows a class's weekly timetable one weekday at a time. getclassTimetable fetches every entry
 * for the class through Retrofit and stores them in the list field. It then hands off to
 * updateBasedOnPos, which filters that cached list by the weekday index in pos and passes the
 * matches to the adapter. The six day labels set pos and refilter locally with no network call,
 * while onCreate, onResume and pull-to-refresh each refetch. The progress dialog, the refresh
 * spinner and the swap between the recycler and the no-info text are all driven from the response
 * callbacks and the filter.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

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
 * Registers itself as the refresh listener in onCreateView, so onRefresh below runs on a
 * pull-down.
 */
public class ClassRoomFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ClassRoomAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The day labels act as tabs: their click handlers draw the selected one white and the rest
     * black. noInfoTextview takes the recycler's place whenever there is nothing to show.
     */
    private TextView monday, tuesday, wednesday, thursday, friday, saturday, noInfoTextview;

    /**
     * Full timetable for all days from the last successful response. It is null until then, or
     * when the server sends no data. Each day tab filters this list rather than refetching.
     */
    private List<GetClassTimetableResponse> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a fetch as soon as the fragment is created, before onCreateView has bound any
        // views; those views are only touched later, in the response callback.
        getclassTimetable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning to the screen shows fresh data; on first
        // display this runs in addition to the fetch from onCreate.
        getclassTimetable();
    }

    /**
     * Requests the whole class timetable with the shared request headers and handles the reply
     * asynchronously. Each call shows a progress dialog, and both callbacks hide it and stop the
     * refresh spinner.
     */
    private void getclassTimetable() {
        // A fresh ShowDialog is built for this show and another for each hide in the callbacks.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetClassTimetableResponse>>> call = apiInterface.getClassTimetable(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetClassTimetableResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetClassTimetableResponse>>> call, Response<BaseResponse<List<GetClassTimetableResponse>>> response) {
                // The dialog is hidden first, and then the callback stops if the fragment has no
                // activity, since the Toasts, the logout and the color lookups below need one.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Outcomes are checked in this order: HTTP success, a non-null body, the body's
                // no-connection flag, its ok flag, then its logout flag. A successful reply with
                // no body, or one that is neither ok nor logout, changes nothing beyond stopping
                // the spinners.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // Replaces the cached timetable wholesale; a null or empty result
                                // shows the no-info text here, before the current day's filter
                                // runs.
                                list = response.body().getData();
                                if (list == null || list.isEmpty()) {
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noInfoTextview.setVisibility(View.GONE);
                                }
                                // Refilters for the day tab that is already selected, so a refresh
                                // keeps the user on the same day.
                                updateBasedOnPos();
                            } else {
                                if (response.body().isLogout()) {
                                    // Runs only when the server flags the session for logout; a
                                    // reply that is not ok for any other reason is silent.
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                    }
                } else {
                    // For a non-2xx reply the error body is parsed as a BaseResponse so the
                    // server's own message can be shown.
                    Gson errorParser = new Gson();
                    try {
                        BaseResponse message = errorParser.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        // The ternary binds before the concatenation: a parsed object shows
                        // getMessage(), while a null parse result shows the HTTP status message,
                        // and the empty prefix turns a null status message into the text null.
                        Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    } catch (JsonParseException e) {
                        // An error body that is not valid JSON falls back to the HTTP status
                        // message.
                        Toast.makeText(getActivity(), "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetClassTimetableResponse>>> call, Throwable t) {
                // The empty-string prefix turns a null throwable message into the text "null"
                // rather than passing null to makeText. The progress dialog and refresh spinner
                // are cleared on this path too.
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Index of the selected day tab, from 0 for Monday to 5 for Saturday, matching the cases in
     * updateBasedOnPos. It starts at 0, so the first filter after a fetch shows Monday. Any other
     * value matches no case and leaves the adapter's data unchanged.
     */
    int pos = 0;

    /**
     * Builds a fresh list of the cached entries whose day equals the selected day's lowercase
     * name, keeps the server's order and gives the list to the adapter. The match is exact and
     * case-sensitive, so a day sent as Monday would not match monday. The six cases differ only in
     * that name. When the cache is null or empty, the adapter gets an empty list and visibility
     * stays as onResponse set it.
     */
    private void updateBasedOnPos() {
        List<GetClassTimetableResponse> list1 = new ArrayList<>();
        switch (pos) {
            case 0:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        // Entries that don't match show the no-info text only while nothing has
                        // matched yet. The first match switches to the list, and later misses
                        // leave it alone. Example with entries monday A, tuesday B, monday C and
                        // pos 1: A shows no-info, B is added and shows the list, C changes
                        // nothing, so [B] ends up visible. If nothing matches, the no-info text
                        // stays.
                        if (getClassTimetableResponse.day.equals("monday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Set even when the filtered list is empty, so the previous day's rows are
                // cleared.
                adapter.setData(list1);
                break;
            case 1:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        if (getClassTimetableResponse.day.equals("tuesday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                adapter.setData(list1);
                break;
            case 2:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        if (getClassTimetableResponse.day.equals("wednesday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                adapter.setData(list1);
                break;
            case 3:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        if (getClassTimetableResponse.day.equals("thursday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                adapter.setData(list1);
                break;
            case 4:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        if (getClassTimetableResponse.day.equals("friday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                adapter.setData(list1);
                break;
            // This is the last case, with no Sunday case, so entries whose day is not one of the
            // six names are never shown on any tab.
            case 5:
                if (list != null && !list.isEmpty()) {
                    for (GetClassTimetableResponse getClassTimetableResponse : list) {
                        if (getClassTimetableResponse.day.equals("saturday")) {
                            list1.add(getClassTimetableResponse);
                            noInfoTextview.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            if (list1.isEmpty() && (list1.size() == 0)) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                adapter.setData(list1);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and sets up the list with a fall-down layout animation and an initially
        // empty adapter. It then wires the refresh and day-tab listeners. The list stays empty
        // until a fetch completes and filters it.
        View rootView = inflater.inflate(R.layout.class_room_fragment, container, false);
        recyclerView = ((RecyclerView) rootView.findViewById(R.id.recycler));
        swipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        // The label ids do not follow day order; each label is tied to its day only by these
        // assignments and the pos value in its click handler.
        monday = rootView.findViewById(R.id.textView126);
        tuesday = rootView.findViewById(R.id.textView125);
        wednesday = rootView.findViewById(R.id.textView124);
        thursday = rootView.findViewById(R.id.textView123);
        friday = rootView.findViewById(R.id.textView120);
        saturday = rootView.findViewById(R.id.textView122);
        noInfoTextview = rootView.findViewById(R.id.noinfotext);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; updateBasedOnPos replaces its data after each fetch or tab tap.
        adapter = new ClassRoomAdapter(getActivity(), new ArrayList<GetClassTimetableResponse>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Colors change only when the tab actually changes, but the filter always reruns,
                // so tapping the selected day again redraws it from the cached list without a
                // network call.
                if (pos != 0) {
                    pos = 0;
                    // The selected label turns white and the other five black; each handler sets
                    // all six, so only one tab is highlighted at a time.
                    monday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                updateBasedOnPos();
            }
        });
        // Tuesday tab, index 1, in the same pattern as Monday.
        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pos != 1) {
                    pos = 1;
                    monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                updateBasedOnPos();
            }
        });
        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pos != 2) {
                    pos = 2;
                    monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                updateBasedOnPos();
            }
        });
        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pos != 3) {
                    pos = 3;
                    monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                updateBasedOnPos();
            }
        });
        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pos != 4) {
                    pos = 4;
                    monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                }
                updateBasedOnPos();
            }
        });
        // Saturday tab, index 5, the highest index that updateBasedOnPos handles.
        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pos != 5) {
                    pos = 5;
                    monday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    tuesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    wednesday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    thursday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    friday.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                    saturday.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
                updateBasedOnPos();
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches everything. The spinner is cleared in onResponse and in
        // onFailure.
        getclassTimetable();
    }
}
