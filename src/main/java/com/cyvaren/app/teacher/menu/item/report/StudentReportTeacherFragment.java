/*
 * Lists the report sessions whose status is Active for the logged-in staff member, and opens
 * TeacherSelectReportActivity when a row is tapped. getDataReport and getSessionList start
 * together in onCreate and again on every swipe refresh. The first stores the report payload in
 * list; the second rebuilds sesssionlist and hands it to the adapter. The two callbacks can finish
 * in either order, and a tap forwards whatever list and sesssionlist hold at that moment. The
 * header shows the name, avatar and role fields saved at login.
 */
package com.cyvaren.app.teacher.menu.item.report;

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
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentReportTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private TeacherStudentReportAdapter adapter;
    private TextView userName;
    private ImageView userIcon;
    private TextView classField;
    private TextView divisionField;
    private RecyclerView recyclerView;
    private TextView noInfoText;
    /**
     * Report payload from getDataReport; it is never shown here, only forwarded whole to the next
     * screen as the "session" extra.
     */
    private GetReportDataResponseLatest list;
    /**
     * Rebuilt on every successful session response and displayed by the adapter as is, so a tapped
     * row position indexes it directly.
     */
    private List<GetSessionList.SessionData> sesssionlist;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests start once per fragment creation here; only onRefresh starts them again.
        getDataReport();
        getSessionList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_teacher_report_fragment, container, false);
        rootView.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = rootView.findViewById(R.id.recycler);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userIcon = rootView.findViewById(R.id.user_image);
        userName = rootView.findViewById(R.id.user_name_field);
        noInfoText = rootView.findViewById(R.id.noinfotext);
        classField = rootView.findViewById(R.id.class_field);
        divisionField = rootView.findViewById(R.id.division_field);

        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse userInfo = preferenceManager.getUserInfo().getData();
        // String.format with %s turns a null name into the text "null" instead of throwing.
        userName.setText(String.format("%s", userInfo.getFullName()));
        Picasso.get().load(userInfo.getAvatar()).transform(new CircleTransform()).into(userIcon);
        // The class field shows the staff type and the division field the user type stored at
        // login.
        classField.setText(userInfo.getStaffType());
        divisionField.setText(userInfo.getUserType());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; rows appear only after getSessionList succeeds.
        adapter = new TeacherStudentReportAdapter(getActivity(), new ArrayList<>());
        // Stable ids rely on the adapter's getItemId, which returns the row position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(getActivity(), TeacherSelectReportActivity.class);
                // The keys "session", "sessionposition" and "currentSession" are the ones
                // TeacherSelectReportFragment reads back in its onCreate, so renaming one side
                // breaks the other. The session object is cast to Serializable to pick the
                // putExtra overload that takes it.
                intent.putExtra("session",list);
                intent.putExtra("sessionposition",position);
                intent.putExtra("currentSession",(Serializable)sesssionlist.get(position));
                startActivity(intent);
            }

            // Long presses are ignored.
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        return rootView;
    }

    @Override
    public void onRefresh() {
        // A swipe re-runs both requests, but only getSessionList's callbacks clear the refreshing
        // indicator, so the spinner stops when the session call ends whatever the report call is
        // doing.
        getDataReport();
        getSessionList();
    }

    private void getSessionList() {
        ShowDialog show = new ShowDialog(getActivity());
        show.show(true);
        ApiInterface getStudentListApi = APIClient.getClient().create(ApiInterface.class);
        Call<GetSessionList> call = getStudentListApi.getSessionList(Constants.getHeaders());
        call.enqueue(new Callback<GetSessionList>() {
            @Override
            public void onResponse(Call<GetSessionList> call, Response<GetSessionList> response) {
                // Every callback path, whether success, error body or failure, hides the dialog
                // and clears the refresh indicator before anything else.
                ShowDialog show = new ShowDialog(getActivity());
                show.hide(true);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // A body whose status_code is not 200 changes nothing on screen.
                    if (response.body() != null && response.body().status_code==200) {
                        // The list is replaced, not appended to, so a refresh drops sessions that
                        // are no longer returned or no longer active.
                        sesssionlist =new ArrayList<>();

                        if (sesssionlist != null) {
                            // Only active sessions are listed
                            for (int i=0;i<response.body().data.size();i++)
                            {
                                // The match ignores case: with statuses Active, Closed and active,
                                // the first and third sessions are kept.
                                if (response.body().data.get(i).status.equalsIgnoreCase("Active"))
                                    sesssionlist.add(response.body().data.get(i));
                            }
                            // When no session is active, the recycler is still shown with zero
                            // rows and the no-info text stays hidden.
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setData(sesssionlist);
                            noInfoText.setVisibility(View.GONE);

                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noInfoText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The error body is parsed as a BaseResponse to show its message; a body that
                    // is empty or not JSON shows the HTTP status message instead.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // The ternary picks the parsed message if there is one, else the HTTP reason
                    // phrase; the "" prefix turns a null reason phrase into text.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetSessionList> call, Throwable t) {
                ShowDialog show = new ShowDialog(getActivity());
                show.hide(true);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                // t.getMessage() can be null; the "" prefix makes it the text "null" rather than a
                // null argument.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void getDataReport() {
        ShowDialog show = new ShowDialog(getActivity());
        show.show(true);
        ApiInterface getStudentListApi = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetReportDataResponseLatest>> call = getStudentListApi.getDateReport(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetReportDataResponseLatest>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetReportDataResponseLatest>> call, Response<BaseResponse<GetReportDataResponseLatest>> response) {
                ShowDialog show = new ShowDialog(getActivity());
                show.hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body flags are checked in order: no connection first, then ok, then
                        // the logout handling.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // Only here is list updated; any other outcome keeps the previous
                            // report payload, or null if none has arrived yet.
                            list = response.body().getData();

                        } else {
                            // A logout reply that carries a school name shows a popup; every other
                            // non-ok reply, including a logout without a school name, logs the
                            // user out.
                            if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }

                        }
                    }
                } else {
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetReportDataResponseLatest>> call, Throwable t) {
                ShowDialog show = new ShowDialog(getActivity());
                show.hide(true);
                // Unlike getSessionList, this failure path leaves the refresh indicator as it is.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
