/*
 * Fetches the continuous-assessment timetable from the API and lists it in a RecyclerView with
 * swipe-to-refresh. A request is sent from onCreate, onResume and a swipe, and each shows a
 * loading dialog that is hidden in both callbacks. A successful reply is handled in order:
 * no-connection toast, then the list or an empty-state text, then a popup or logout when the
 * server reply is not OK. An HTTP error shows the server's message instead.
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
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CATestTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private CATestTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoTextview;
    public CATestTeacherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this request starts before the views exist;
        // together with onResume, the first display sends two requests.
        getContinuousAssessmentTimetable();
    }
    @Override
    public void onResume() {
        super.onResume();
        getContinuousAssessmentTimetable();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.c_a_test__teacher_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoTextview = view.findViewById(R.id.noinfotext);


        // The fragment handles the swipe itself through onRefresh.
        refreshLayout.setOnRefreshListener(this);


        // Plays the fall-down animation the first time the list lays out its rows.
        int resId = R.anim.layout_animation_fall_down;
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), resId);
        recyclerView.setLayoutAnimation(animation);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list so getItemCount works before data arrives.
        adapter = new CATestTeacherAdapter(getActivity(), new ArrayList<>());
        // Ids come from positions, as the adapter's getItemId returns the position.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);


        return view;
    }

    private void getContinuousAssessmentTimetable(){

        // The dialog opened here is hidden in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Headers come from Constants.getHeaders() on every call.
        Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call = apiInterface.getContinuesAssessmentTimetable(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call, Response<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> response) {

                new ShowDialog(getActivity()).hide(true);
                // Once the dialog is hidden, stops if the fragment is no longer attached, before
                // any view or toast is touched.
                if (getActivity() == null) {
                    return;
                }
                // Ends the swipe spinner for every reply that reaches this point.
                refreshLayout.setRefreshing(false);

                if (response.isSuccessful()) {

                    // A successful reply with a null body changes nothing on screen apart from the
                    // dialog and spinner.
                    if (response.body() != null) {
                        // A no-connection flag takes priority over isOk.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {

                                // When the data is null or empty, the list is hidden and the
                                // empty-state text shown; the adapter keeps its earlier rows.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()){

                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.setData(response.body().getData());
                                    noInfoTextview.setVisibility(View.GONE);
                                }else{
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }


                            } else {
                                // A popup is shown only when the reply is marked logout and has a
                                // school name; every other non-OK reply logs the user out.
                                if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                    Tools.showPopupSuccess(response.body(), getActivity());
                                } else {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                    }
                }else {

                    // Error bodies are parsed as BaseResponse to show their message. An empty or
                    // non-JSON error body shows the HTTP status message instead.
                    BaseResponse apiError = null;
                    try {
                        apiError = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        apiError = null;
                    }
                    Toast.makeText(getActivity(), apiError != null ? apiError.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Checked here because a failure can arrive before onCreateView has set
                // refreshLayout, since the first request starts in onCreate.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (getActivity() == null) {
                    return;
                }
                // Appending "" turns a null message into the text "null", so the toast always has
                // text.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Runs on a swipe and sends the same request as the lifecycle calls.
     */
    @Override
    public void onRefresh() {
        getContinuousAssessmentTimetable();
    }
}
