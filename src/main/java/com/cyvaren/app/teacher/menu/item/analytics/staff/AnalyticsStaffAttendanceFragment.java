/*
 * Shows staff gate attendance as a list of clock-in, clock-out and absent counts, each with its
 * percentage of all staff, and lets the user fetch the same figures for another session, term and
 * date. newInstance packs the Staff data and the two ids into the arguments, and onCreate reads
 * them back. onCreateView builds the list, renders that initial data through updateUi and labels
 * the screen with today's date. A selection in SelectSessionDialogFragment reaches
 * onSessionSelected, which calls getanalyticsdata; a successful reply replaces
 * staffanalyticdataresponse and calls updateUi again.
 */
package com.cyvaren.app.teacher.menu.item.analytics.staff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.teacher.menu.item.analytics.AnalyticItem;
import com.cyvaren.app.teacher.menu.item.analytics.AnalyticsAdapter;
import com.cyvaren.app.teacher.menu.item.analytics.SelectSessionDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsStaffAttendanceFragment extends Fragment {
    private AnalyticsAdapter analyticsAdapter;
    /**
     * Date the shown figures refer to. getCurrentdate sets it to today and getanalyticsdata sets
     * it to the picked date; getanalyticsdata formats it when it is called with a null date.
     */
    private Date selectedDate;
    private TextView currentDate;
    private String currentDatevalue;
    /**
     * The yyyy-MM-dd form is parsed from the dialog's date string and sent to the API, while
     * displayFormat is used only for the on-screen label.
     */
    private SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * Starts as the Staff object from the arguments and is replaced by the staff part of each
     * successful response.
     */
    GetAnalyticDataResponse.Staff staffanalyticdataresponse;
    int currentSessionId;
    int currentTermId;
    /**
     * Both stay null until the first dialog selection, so the ids from the arguments are used
     * until then.
     */
    private GetReportDataResponseLatest.StudentReportDataItem mSession;
    private GetReportDataResponseLatest.TermDataItem mTerm;

    public AnalyticsStaffAttendanceFragment() {
    }

    /**
     * The keys "item", "dataone" and "datatwo" must match the ones onCreate reads.
     */
    public static Fragment newInstance(GetAnalyticDataResponse.Staff item, int currentSessionId, int currentTermId) {
        Fragment fragment = new AnalyticsStaffAttendanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("dataone", currentSessionId);
        args.putInt("datatwo", currentTermId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        staffanalyticdataresponse = (GetAnalyticDataResponse.Staff) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analytics_listview, container, false);
        View mainContainer = rootView.findViewById(R.id.mainContainer);
        RecyclerView recyclerView2 = rootView.findViewById(R.id.recyclerView);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        analyticsAdapter = new AnalyticsAdapter(getActivity());
        currentDate = rootView.findViewById(R.id.currentdate);
        recyclerView2.setAdapter(analyticsAdapter);

        TextView btn = rootView.findViewById(R.id.check_attendance_btn);
        btn.setText("Get Attendance");
        // Each click creates a new dialog whose listener hands the chosen session, term and date
        // to onSessionSelected.
        rootView.findViewById(R.id.check_attendance_btn).setOnClickListener(v -> {
            SelectSessionDialogFragment dialogFragment = new SelectSessionDialogFragment();
            dialogFragment.setTitle("Get Attendance", "Check Attendance Details");
            dialogFragment.setSessionSelectListener((session, term, date) -> onSessionSelected(session, term, date));
            dialogFragment.show(mainContainer, getActivity());
        });
        // updateUi runs before any request, so the list first shows the figures that came in the
        // arguments.
        updateUi();
        // This runs after currentDate is bound, because it writes today's date into that label.
        getCurrentdate();
        return rootView;
    }

    /**
     * Stores the selection so that later requests use its ids instead of the argument ids.
     */
    private void onSessionSelected(GetReportDataResponseLatest.StudentReportDataItem session,
            GetReportDataResponseLatest.TermDataItem term, String date) {
        this.mSession = session;
        this.mTerm = term;
        getanalyticsdata(date);
    }

    /**
     * Each percentage is its count divided by totalStaffs, times 100. For example, 30 clock-ins
     * out of 40 staff give 30 / 40 * 100 = 75.0. This is float division, so zero staff yields NaN
     * or Infinity instead of throwing. Nothing happens while the data is null.
     */
    private void updateUi() {
        if (staffanalyticdataresponse != null) {
            List<AnalyticItem> analyticItems = new ArrayList<>();
            int totalStaff = staffanalyticdataresponse.totalStaffs;
            float clockinpercentage = (float) staffanalyticdataresponse.gateStaffAttendance.clockinCount / (float) totalStaff * 100;
            float clockoutpercentage = (float) staffanalyticdataresponse.gateStaffAttendance.clockoutCount / (float) totalStaff * 100;
            float absentpercentage = (float) staffanalyticdataresponse.gateStaffAttendance.absentCount / (float) totalStaff * 100;

            AnalyticItem ClockIn = new AnalyticItem("CLOCK-IN", staffanalyticdataresponse.gateStaffAttendance.clockinCount, ContextCompat.getColor(getActivity(), R.color.blue_light), clockinpercentage);
            AnalyticItem Absent = new AnalyticItem("ABSENT", staffanalyticdataresponse.gateStaffAttendance.absentCount, ContextCompat.getColor(getActivity(), R.color.colorAccent), absentpercentage);
            AnalyticItem ClockOut = new AnalyticItem("CLOCK-OUT", staffanalyticdataresponse.gateStaffAttendance.clockoutCount, ContextCompat.getColor(getActivity(), R.color.red), clockoutpercentage);
            // The list order is clock-in, clock-out, absent, which differs from the order the
            // items are built in.
            analyticItems.add(ClockIn);
            analyticItems.add(ClockOut);
            analyticItems.add(Absent);
            analyticsAdapter.setData(analyticItems);
        }
    }

    /**
     * When given a date, this parses it, shows it in display form and stores it as selectedDate.
     * Given null, it formats the stored selectedDate for the request instead.
     */
    private void getanalyticsdata(String date) {
        Date getdate = null;

        if (date != null) {
            try {
                getdate = serverFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final String selecteddate = displayFormat.format(getdate);
            currentDate.setText(selecteddate);
            selectedDate = getdate;
        } else {
            date = serverFormat.format(selectedDate);
        }

        // The argument ids are used unless a dialog selection has replaced them.
        int sessionId = currentSessionId;
        if (mSession != null) {
            sessionId = mSession.id;
        }

        int termId = currentTermId;
        if (mTerm != null) {
            termId = mTerm.termId;
        }

        // The progress dialog is hidden again in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // The ids are sent as strings built by concatenation.
        Call<BaseResponse<GetAnalyticDataResponse>> call = apiService.getAnalyticsData(Constants.getHeaders(), date, sessionId + "", termId + "");
        call.enqueue(new Callback<BaseResponse<GetAnalyticDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetAnalyticDataResponse>> call, Response<BaseResponse<GetAnalyticDataResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // A successful HTTP reply is checked in order for no connection, then OK, then the
                // logout flag. A null body is ignored.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            staffanalyticdataresponse = response.body().getData().staff;
                            updateUi();
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // The error body is parsed as a BaseResponse to get its message. If parsing
                    // fails, the HTTP status message is shown instead.
                    Gson gson = new Gson();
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
            public void onFailure(Call<BaseResponse<GetAnalyticDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Concatenating with "" turns a null exception message into the text "null"
                // instead of passing null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets selectedDate as well as the label, so a fetch with a null date uses today.
     */
    private void getCurrentdate() {
        Date todayDate = Calendar.getInstance().getTime();
        selectedDate = todayDate;
        currentDatevalue = displayFormat.format(todayDate);
        currentDate.setText(currentDatevalue);
    }
}
