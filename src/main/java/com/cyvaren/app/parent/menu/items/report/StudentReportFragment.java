/*
 * Shows the logged-in student's report sessions and opens a report screen for the one tapped. A
 * fetch starts in onCreate and again on each swipe-to-refresh. Its reply fills the list field, the
 * subscription and exam flags and the adapter, and writes the subscription type and active flag to
 * shared preferences. onCreateView fills the header from stored login data and sets up the list,
 * and the tap handler passes the list item and flags left by the last successful reply on to
 * SelectReportActivity.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView recyclerView;
    private StudentReportAdapter adapter;
    private List<GetStudentReportNewResponse.SessionsItem> list;
    private TextView noInfoTextView;
    private TextView userName;
    private ImageView userIcon;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView classField;
    private TextView divisionField;
    private boolean isEysActive;
    private boolean examExist;
    private boolean isSubscriptionActive;
    private boolean eysExist;
    private String subscription_type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gerReport();
    }

    /**
     * Shows a blocking dialog, then calls the report endpoint asynchronously with the shared
     * headers; each callback hides the dialog again, so one show pairs with one hide.
     */
    private void gerReport() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getReportNew(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetStudentReportNewResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetStudentReportNewResponse>> call, Response<BaseResponse<GetStudentReportNewResponse>> response) {
                // Hiding comes before the detach check, so it runs for every reply.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // The refresh spinner is stopped on every reply that reaches onResponse while the
                // fragment is attached, including replies with no data or an error.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A successful HTTP reply still carries an app-level status: no
                        // connection, ok, or a failure that may require logout; any other failure
                        // shows nothing.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // The list field becomes the server list itself and is handed to
                                // the adapter, so the tap handler's list.get(position) indexes the
                                // same items the adapter shows.
                                list = response.body().getData().getSessions();
                                isEysActive = response.body().getData().isIsEysActive();
                                isSubscriptionActive = response.body().getData().isSubscriptionActive();
                                examExist = response.body().getData().isExamExist();
                                eysExist = response.body().getData().isEysExist();
                                subscription_type = response.body().getData().getSubscriptionType();
                                // Each write builds its own SharedPreferenceManager for the
                                // current activity.
                                new SharedPreferenceManager(getActivity()).setSubscrtiptiontype(subscription_type);
                                new SharedPreferenceManager(getActivity()).setIssubscriptionactive(isSubscriptionActive);
                                // A null or empty session list hides the RecyclerView and shows
                                // the no-info text instead of binding data.
                                if (list == null || list.isEmpty()) {
                                    recyclerView.setVisibility(View.GONE);
                                    noInfoTextView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    adapter.setData(list);
                                }
                            } else {
                                if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }

                    }
                } else {
                    // Non-2xx replies are parsed from the error body as a BaseResponse to show its
                    // message; any RuntimeException while reading or parsing, a null error body
                    // included, leaves errorResponse null and no toast appears.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        errorResponse = null;
                    }
                    if (errorResponse != null) {
                        Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetStudentReportNewResponse>> call, Throwable t) {
                // On a network or conversion failure the spinner stops before the detach check;
                // the empty-string prefix turns a null message into the text "null".
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.student_report_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        recyclerView = view.findViewById(R.id.recycler);
        userIcon = view.findViewById(R.id.user_image);
        noInfoTextView = view.findViewById(R.id.noinfotext);
        userName = view.findViewById(R.id.user_name_field);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);

        // The header comes from login data saved in shared preferences, so a user must already be
        // stored there; Picasso loads the avatar and CircleTransform crops it round.
        LoginResponse loginResponse = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty and is filled only by a successful reply; with stable ids on,
        // each row's id is its position.
        adapter = new StudentReportAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);



        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Intent i = new Intent(getActivity(), SelectReportActivity.class);
                // The session item goes as a Serializable extra, with the four flags and the
                // subscription type from the latest successful reply under these string keys.
                i.putExtra("session", (Serializable) list.get(position));

                i.putExtra("isEysActive", isEysActive);
                i.putExtra("examExist", examExist);
                i.putExtra("eysExist", eysExist);
                i.putExtra("isSubscriptionActive", isSubscriptionActive);
                i.putExtra("subscription_type", subscription_type);
                startActivity(i);
            }

            @Override public void onLongItemClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * Swipe-to-refresh repeats the full fetch, blocking dialog included; either callback stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        gerReport();
    }
}
