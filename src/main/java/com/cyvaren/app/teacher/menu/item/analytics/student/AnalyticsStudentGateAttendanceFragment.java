/*
 * Shows a student's gate clock-in and clock-out figures as two percentage rows and lets the user
 * re-query them for another session, term or date. The first figures come from the Student object
 * in the fragment arguments, so no request runs when the view opens. Tapping the button opens
 * SelectSessionDialogFragment, whose choice flows through onSessionSelected into getanalyticsdata
 * and then updateUi, which redraws the AnalyticsAdapter. selectedDate and the session and term
 * fields hold the last query, so a later request without a date reuses the displayed date.
 */
package com.cyvaren.app.teacher.menu.item.analytics.student;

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

public class AnalyticsStudentGateAttendanceFragment extends Fragment {

    /**
     * Null until the user picks from the dialog; while null, getanalyticsdata falls back to
     * currentSessionId and currentTermId from the arguments.
     */
    private GetReportDataResponseLatest.StudentReportDataItem mSession;
    private GetReportDataResponseLatest.TermDataItem mTerm;
    private AnalyticsAdapter analyticsAdapter;
    private TextView currentDate;
    private String currentDatevalue;
    /**
     * Starts as today's time (set by getCurrentdate) and becomes the last parsed dialog date; used
     * when getanalyticsdata receives a null date.
     */
    private Date selectedDate;
    GetAnalyticDataResponse.Student studentanalyticdataresponse;
    int currentSessionId;
    int currentTermId;
    /**
     * The server date format is used both to parse the dialog's date string and to format
     * selectedDate for the request; displayFormat renders the same Date for the label.
     */
    private SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMM-yyyy");

    /**
     * Arguments are stored under the keys that onCreate reads back: "item" for the Student, and
     * "dataone" and "datatwo" for the session and term ids.
     */
    public static Fragment newInstance(GetAnalyticDataResponse.Student studentanalyticdataresponse,
                                       int currentSessionId,
                                       int currentTermId) {
        Fragment fragment = new AnalyticsStudentGateAttendanceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", studentanalyticdataresponse);
        bundle.putSerializable("item", studentanalyticdataresponse);
        bundle.putInt("dataone", currentSessionId);
        bundle.putInt("datatwo", currentTermId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the Student is available for the first updateUi call there.
        studentanalyticdataresponse = (GetAnalyticDataResponse.Student) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.analytics_listview, container, false);

        View mainContainer = root.findViewById(R.id.mainContainer);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        currentDate = root.findViewById(R.id.currentdate);
        recyclerView.setAdapter(analyticsAdapter = new AnalyticsAdapter(getActivity()));

        ((TextView) root.findViewById(R.id.check_attendance_btn)).setText("Get Gate Attendance");
        // The dialog reports session, term and date together; the lambda forwards all three so
        // getanalyticsdata sees a consistent selection.
        root.findViewById(R.id.check_attendance_btn).setOnClickListener(v -> {
            SelectSessionDialogFragment dialogFragment = new SelectSessionDialogFragment();
            dialogFragment.setTitle("Get Gate Attendance", "Check Gate Attendance");
            dialogFragment.setSessionSelectListener((session, term, date) -> onSessionSelected(session, term, date));
            dialogFragment.show(mainContainer, getActivity());
        });

        // The first render uses the counts passed in by the pager adapter, with no network call.
        updateUi(studentanalyticdataresponse.gateAttendance.clockinCount,studentanalyticdataresponse.gateAttendance.clockoutCount,studentanalyticdataresponse.totalStudents);

        getCurrentdate();

        return root;
    }

    /**
     * The session and term are stored before the request so that getanalyticsdata picks up their
     * ids instead of the argument defaults.
     */
    private void onSessionSelected(GetReportDataResponseLatest.StudentReportDataItem session,
                                   GetReportDataResponseLatest.TermDataItem term,
                                   String date) {
        mSession = session;
        mTerm = term;
        getanalyticsdata(date);
    }

    /**
     * Each percentage is count divided by total, times 100; for example, 30 clock-ins of 40
     * students gives 30/40 = 0.75, so 75. The list always holds clock-in first, then clock-out.
     */
    private void updateUi(int clockincount,
                          int clockoutcount,
                          int totalstudents) {
        List<AnalyticItem> data = new ArrayList<>();

        // Converting to float avoids integer division, where 30/40 would give 0. With a total of
        // zero, float division yields Infinity, or NaN when the count is also zero, instead of
        // throwing.
        float tstudents = totalstudents;

        AnalyticItem clockin = new AnalyticItem("CLOCK-IN",
                clockincount,
                ContextCompat.getColor(getActivity(), R.color.blue_light),
                (Float.valueOf(clockincount) / tstudents) * 100f);
        AnalyticItem clockout = new AnalyticItem("CLOCK-OUT",
                clockoutcount,
                ContextCompat.getColor(getActivity(), R.color.red),
                (Float.valueOf(clockoutcount) / tstudents) * 100f);

        data.add(clockin);
        data.add(clockout);

        analyticsAdapter.setData(data);
    }

    /**
     * A non-null date is expected in the server pattern; it updates the label and selectedDate. A
     * null date means the request reuses selectedDate formatted back to the server pattern.
     */
    private void getanalyticsdata(String date) {


        if (date != null) {
            Date date_time1 = null;

            try {

                date_time1 = serverFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String str = null;
            {
                str = displayFormat.format(date_time1);
            }
            currentDate.setText(str);
            selectedDate = date_time1;
        } else date = serverFormat.format(selectedDate);

        // Ids from the dialog win over the ones from the arguments; each one falls back on its own
        // if its dialog value is null.
        int sessionId = currentSessionId;
        if (mSession != null) sessionId = mSession.id;
        int termId = currentTermId;
        if (mTerm != null) termId = mTerm.termId;


        // The progress dialog is hidden again in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // The API takes the session and term ids as strings, so they are concatenated with an
        // empty string.
        Call<BaseResponse<GetAnalyticDataResponse>> call = apiService.getAnalyticsData(Constants.getHeaders(), date, sessionId + "", termId + "");
        call.enqueue(new Callback<BaseResponse<GetAnalyticDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetAnalyticDataResponse>> call, Response<BaseResponse<GetAnalyticDataResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            // Only the students section of the response is read, with the same
                            // fields the arguments supplied at start.
                            GetAnalyticDataResponse.Student data = response.body().getData().students;

                            int clockincount = data.gateAttendance.clockinCount;
                            int clockoutcount = data.gateAttendance.clockoutCount;
                            int totalstudents = data.totalStudents;

                            updateUi(clockincount,clockoutcount,totalstudents);

                        } else if (response.body().isLogout() && response.body().getSchool_name() != null){
                            Tools.showPopupSuccess(response.body(), getActivity());
                        }
                        else {
                            Tools.logout(getActivity());
                        }
                    }

                } else {
                    // On an HTTP error, the error body is parsed as a BaseResponse to get the
                    // server's message. If it isn't JSON, the HTTP status message is shown
                    // instead.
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
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Seeds selectedDate with the current time so that a request without a chosen date asks for
     * today, and shows it in the display format.
     */
    private void getCurrentdate() {
        Date date = Calendar.getInstance().getTime();
        selectedDate = date;
        currentDatevalue = displayFormat.format(date);
        currentDate.setText(currentDatevalue);

    }
}
