/*
 * Shows the report subjects from a serialized response as a list, and reloads them from the server
 * on swipe-to-refresh. newInstance packs the response and a position into the arguments and also
 * sets the static pos. onCreate reads both back, and onCreateView builds the list and its adapter
 * from the response's subjects and from the subjectReportData entry at pos. onRefresh calls
 * getDataReport, whose callback puts the new subjects into the existing adapter, so onCreateView
 * must have run before any refresh.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterBySubjectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares one value; newInstance and onCreate both write it, and
     * onCreateView reads it to pick the subjectReportData entry.
     */
    public static int pos = 0;
    private GetReportDataResponseLatest reportDataResponse;
    private ReportBySubjectAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noinfoTextView;
    private LinearLayout linearLayout;
    private List<GetReportDataResponseLatest.Subject> subjects;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * The response goes in with putSerializable, so GetReportDataResponseLatest must implement
     * Serializable for the arguments to hold it.
     */
    public static Fragment newInstance(GetReportDataResponseLatest result, int pos) {
        Fragment fragment = new EnterBySubjectFragment();
        EnterBySubjectFragment.pos = pos;
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance; a fragment built without arguments throws here.
        reportDataResponse = (GetReportDataResponseLatest) getArguments().getSerializable("result");
        pos = getArguments().getInt("pos");
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_result_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noinfoTextView = view.findViewById(R.id.noinfotext);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        linearLayout = view.findViewById(R.id.search_layout);
        linearLayout.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts as an empty list so the adapter gets a non-null list even when the response has
        // no subjects.
        subjects = new ArrayList<>();

        if (reportDataResponse.subjects == null || reportDataResponse.subjects.isEmpty()) {
            noinfoTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            subjects = reportDataResponse.subjects;
            recyclerView.setVisibility(View.VISIBLE);
            noinfoTextView.setVisibility(View.GONE);
        }

        if (sharedPreferenceManager.getUserInfo().getData().isTeacher() || sharedPreferenceManager.getUserInfo().getData().isPrincipal()) {
            // get(pos) needs pos inside subjectReportData's range; for example pos 2 needs at
            // least three entries, otherwise this throws IndexOutOfBoundsException.
            adapter = new ReportBySubjectAdapter(getActivity(), subjects, reportDataResponse.subjectReportData.get(pos), reportDataResponse);
        } else {
            adapter = new ReportBySubjectAdapter(getActivity(), subjects, reportDataResponse.subjectReportData.get(pos), reportDataResponse);
        }
        // Stable ids must be declared before setAdapter registers an observer, and they require
        // the adapter's getItemId to return a fixed id for each item.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onRefresh() {
        getDataReport();
    }

    private void getDataReport() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetReportDataResponseLatest>> call = apiInterface.getDateReport(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetReportDataResponseLatest>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetReportDataResponseLatest>> call, Response<BaseResponse<GetReportDataResponseLatest>> response) {
                // The dialog and the refresh spinner are stopped on a response and in onFailure.
                new ShowDialog(getActivity()).hide(true);
                // The spinner is stopped before the activity check, so it also stops when the
                // fragment has already been detached.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                // A detached fragment has no activity, so returning here keeps the Toasts and
                // views below from running without a context.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Body states are checked in this order: no connection shows a Toast, ok
                        // shows the data, logout with a school name shows a popup, and every other
                        // case logs the user out.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            reportDataResponse = response.body().getData();
                            // Here only null data or null subjects shows the no-info text; an
                            // empty subject list still shows the list, while onCreateView treats
                            // an empty list as no info.
                            if (reportDataResponse != null && reportDataResponse.subjects != null) {
                                noinfoTextView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                subjects = reportDataResponse.subjects;
                                // Only the subject list is handed over, so the subjectReportData
                                // entry the adapter got at construction stays in place.
                                adapter.setData(subjects);
                                recyclerView.setAdapter(adapter);
                            } else {
                                noinfoTextView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            // Also reached when isLogout is true but the school name is null.
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    // The error body is parsed as a BaseResponse; a body that is empty or not
                    // JSON falls back to the HTTP status message.
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetReportDataResponseLatest>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                if (getActivity() == null) return;
                // The "" + prefix turns a null throwable message into the text "null" instead of
                // passing null to makeText.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
