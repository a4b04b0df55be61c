/*
 * Lists absence notes for one class, section and department. Once its view exists it embeds
 * ClassDepartmentSelectionFragment and listens to it: a single available choice is applied at once
 * and the selector hidden, otherwise the user's pick arrives through onSelectionChanged. Each
 * choice is kept in lastselectedData so swipe-to-refresh repeats the same request. getAbsentNotes
 * shows a progress dialog and makes the call asynchronously. Its callback then shows either the
 * list or the noInfoTextView message, or hands logout answers to Tools.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class AbsentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , StudentAttendanceAdapter.OnAbsentCheckedChangedListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    private RecyclerView recyclerView;
    private AbsentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoTextView;
    /**
     * Last class/section/department chosen; null until the selector reports one, which onRefresh
     * checks before sending another request.
     */
    GetTeacherBasicData lastselectedData;

    @Override
    public void onCheckedChanged(int position, boolean status) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.absent_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoTextView = view.findViewById(R.id.noinfotext);

        refreshLayout.setOnRefreshListener(this);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list so the adapter reports zero rows until the first successful
        // response replaces it.
        adapter = new AbsentAdapter(getActivity(), new ArrayList<GetAbsentNoteResponse>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selector container is shown on every view creation and hidden only when
        // onSelectionDataLoaded receives exactly one choice.
        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment selectionFragment = new ClassDepartmentSelectionFragment();
        selectionFragment.setSelectionChangeListener(this);
        // The child fragment manager ties the selector to this fragment's lifecycle, and replace
        // keeps at most one selector in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer, selectionFragment).commit();

    }

    @Override
    public void onRefresh() {
        // With nothing selected yet, no request is sent, so the refresh spinner is stopped right
        // away.
        if (lastselectedData != null) {
            getAbsentNotes(lastselectedData);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void getAbsentNotes(GetTeacherBasicData data) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface interfaces = APIClient.getClient().create(ApiInterface.class);
        // The three ids are sent as decimal strings, e.g. a classId of 12 becomes "12".
        interfaces.getAbsentNoteByClassdepartment(Constants.getHeaders(),
                String.format("%d", data.classId),
                String.format("%d", data.sectionId),
                String.format("%d",data.departmentId)).enqueue(new Callback<BaseResponse<List<GetAbsentNoteResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAbsentNoteResponse>>> call, Response<BaseResponse<List<GetAbsentNoteResponse>>> response) {
                // The answer may arrive after the fragment has been detached; with no activity, no
                // view is touched.
                if (getActivity() == null) {
                    return;
                }
                // The dialog is hidden before the body is checked, so every server answer hides
                // it; the failure path hides it too.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }

                        // A no-connection answer only shows a toast and leaves the list as it was.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // Null and empty data are both treated as nothing to show: the list is
                            // hidden and the message shown.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                showInfo("No Information");
                                noInfoTextView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(response.body().getData());
                                noInfoTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other body clears the screen. A logout that carries a school
                            // name then shows a popup, and every other case logs the user out,
                            // including errors that are not logouts.
                            noInfoTextView.setVisibility(View.VISIBLE);
                            showInfo("No Information");
                            recyclerView.setVisibility(View.GONE);
                            if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // The error body is parsed as a BaseResponse; a missing or non-JSON body shows
                    // a generic message.
                    try {
                        BaseResponse baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAbsentNoteResponse>>> call, Throwable t) {
                // A transport failure shows the throwable's message; prefixing "" turns a null
                // message into the text "null".
                if (getActivity() == null) {
                    return;
                }
                new ShowDialog(getActivity()).hide(true);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> data) {
        // Several choices ask the user to pick, and exactly one is applied at once without user
        // input. A null or empty list shows "No Information".
        if (data != null && !data.isEmpty()) {
            if (data.size() > 1) {
                showInfo(getString(R.string.selectClass));
            } else if (data.size() == 1) {
                lastselectedData = data.get(0);
                getAbsentNotes(data.get(0));
                getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
            }
        } else {
            showInfo("No Information");
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData selecteddata, int position) {
        // Stored before loading so a later swipe-to-refresh repeats this same request.
        lastselectedData = selecteddata;
        getAbsentNotes(selecteddata);
    }

    @Override
    public void onError(Exception ex) {
        showInfo("Something Went Wrong");
    }

    /**
     * Only shows the text; callers that must hide the list do so themselves.
     */
    public void showInfo(String text) {
        noInfoTextView.setVisibility(View.VISIBLE);
        noInfoTextView.setText(text);
    }


}
