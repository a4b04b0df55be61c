/*
 * Loads the exam timetable from the server and shows all of its entries in one list, with no day
 * filter. A request is sent from onCreate, again from onResume and on each pull-to-refresh. A
 * successful reply goes straight to the adapter, and an empty one shows the no-info text. Errors
 * end in a toast, a popup or a logout through Tools. Both callbacks hide the dialog first, then
 * return early once the fragment has no activity.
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
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExaminationTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView recyclerView;
    private ExaminationTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExamTimetable();

    }

    @Override
    public void onResume() {
        super.onResume();
        getExamTimetable();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as ClassRoomTeacherFragment but leaves day_cont as the layout
        // declares it, since no day filtering happens here.
        View view = inflater.inflate(R.layout.c_a_test__teacher_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        noInfoText = view.findViewById(R.id.noinfotext);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // Starts empty; rows arrive only from setData in the response callback.
        adapter = new ExaminationTeacherAdapter(getActivity(), new ArrayList<GetExamTimetableResponse>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onRefresh() {
        getExamTimetable();
    }

    private void getExamTimetable() {

        // The dialog shown here is hidden through a new ShowDialog instance in each callback.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getExamTimetable(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetExamTimetableResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetExamTimetableResponse>>> call, Response<BaseResponse<List<GetExamTimetableResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // When the fragment is detached the callback stops here, after the dialog is
                // hidden but before the spinner or views are touched.
                if (getActivity() == null) {
                    return;
                }
                // Stops the refresh spinner on any received response. onFailure stops the spinner
                // and the dialog too.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Flags are checked in order: no-connection first, then ok; any other body
                        // goes to the popup-or-logout branch.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {


                            List<GetExamTimetableResponse> list = response.body().getData();

                            // The adapter is fed only when the list has entries; a null or empty
                            // reply hides the list but keeps the old rows in the adapter.
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }


                        } else {
                            // A logout reply that names a school shows a popup built from the
                            // reply; any other non-ok reply logs out directly.
                            if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // A non-2xx reply's errorBody is read in BaseResponse JSON form. The message
                    // from it, or the HTTP status message if it is empty or not JSON, is shown.
                    BaseResponse baseResponse = null;
                    try {
                        // Gson's syntax and IO exceptions both extend JsonParseException, so this
                        // catch covers malformed or unreadable error bodies.
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    // The "" + binds only to the fallback branch; a parsed body's getMessage() is
                    // shown as is.
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetExamTimetableResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // refreshLayout is checked because a failure can come back before onCreateView has
                // run, the first request being sent from onCreate.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (getActivity() == null) {
                    return;
                }
                // "" + turns a null throwable message into the text null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
