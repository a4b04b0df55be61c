/*
 * Lists the student's attendance records for one type at a time, Class or Gate. Picking a type
 * restyles the two buttons, sets the type on the adapter and reloads; pull-to-refresh reloads the
 * current type. Each load remembers the type it asked for and drops a reply for a type that is no
 * longer selected, so a slow reply cannot overwrite the newer list.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Attendance tab of the student timeline: the student's latest class or gate attendance records,
 * switched by two buttons, with pull-to-refresh.
 */
public class AttendancetabFragment extends Fragment {

    /**
     * How many of the latest records one load asks for.
     */
    private static final String LIMIT = "30";

    /**
     * Starts empty and is built with the stored login user; each successful load replaces its
     * records through setData.
     */
    private AttendanceAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noInfoTextview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView classButton;
    private TextView gateButton;
    /**
     * "Class" or "Gate", as AttendanceAdapter takes it.
     */
    private String type = "Class";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_tab_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        classButton = view.findViewById(R.id.class_attendance_btn);
        gateButton = view.findViewById(R.id.gate_attendance_btn);

        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AttendanceAdapter(getActivity(), new ArrayList<>(),
                new SharedPreferenceManager(getActivity()).getUserInfo().getData());
        recyclerView.setAdapter(adapter);

        // Refresh reloads whichever type is selected at the time.
        swipeRefreshLayout.setOnRefreshListener(this::getAttendances);
        classButton.setOnClickListener(v -> selectType("Class"));
        gateButton.setOnClickListener(v -> selectType("Gate"));
        // The first selection styles the buttons and sends the first load, with Class as the
        // default type.
        selectType(type);
        return view;
    }

    /**
     * Selecting the type that is already selected still reloads.
     */
    private void selectType(String newType) {
        type = newType;
        boolean isClass = type.equals("Class");
        classButton.setBackgroundResource(isClass ? R.drawable.nav_on : R.drawable.nav_off);
        gateButton.setBackgroundResource(isClass ? R.drawable.nav_off : R.drawable.nav_on);
        classButton.setTextColor(ContextCompat.getColor(requireContext(), isClass ? R.color.black : R.color.navigation_disable));
        gateButton.setTextColor(ContextCompat.getColor(requireContext(), isClass ? R.color.navigation_disable : R.color.black));
        adapter.setType(type);
        getAttendances();
    }

    private void getAttendances() {
        new ShowDialog(getActivity()).show(true);
        // Kept so the reply can be checked against type, which a button press may change before
        // the reply comes back.
        final String requestedType = type;
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        // The type is sent in lower case, e.g. Gate is sent as gate.
        api.getAttendanceslist(Constants.getHeaders(), requestedType.toLowerCase(), LIMIT)
                .enqueue(new Callback<BaseResponse<List<GetAttendanceResponse>>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<List<GetAttendanceResponse>>> call, @NonNull Response<BaseResponse<List<GetAttendanceResponse>>> response) {
                        // The dialog and the refresh spinner are cleared before the stale check,
                        // so a dropped reply still ends the loading state.
                        new ShowDialog(getActivity()).hide(true);
                        swipeRefreshLayout.setRefreshing(false);
                        // A reply for the type no longer selected is dropped.
                        if (!isAdded() || !requestedType.equals(type)) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            BaseResponse<List<GetAttendanceResponse>> body = response.body();
                            // A successful reply with no body leaves the current list on screen.
                            if (body == null) {
                                return;
                            }
                            if (body.isNoConnection()) {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            } else if (body.isOk()) {
                                List<GetAttendanceResponse> records = body.getData();
                                adapter.setData(records);
                                // A null or empty list hides the RecyclerView and shows the
                                // no-info text; one or more records do the reverse.
                                boolean empty = records == null || records.isEmpty();
                                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                                noInfoTextview.setVisibility(empty ? View.VISIBLE : View.GONE);
                            } else if (body.isLogout()) {
                                Tools.logout(getActivity());
                            }
                        } else {
                            BaseResponse error = null;
                            try {
                                // With no error body, nothing is parsed and no message is shown.
                                if (response.errorBody() != null) {
                                    error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                                }
                            } catch (JsonParseException e) {
                                error = null;
                            }
                            if (error != null) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<List<GetAttendanceResponse>>> call, @NonNull Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        swipeRefreshLayout.setRefreshing(false);
                        // There is no type check here, so a failed load for an earlier type still
                        // shows its Toast.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
