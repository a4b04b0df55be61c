/*
 * Shows class attendance as present and absent rows with counts and percentages of total students.
 * It starts from the Student summary passed in, with today's date in the label. The "Get Class
 * Attendance" button opens the session dialog, and its pick feeds getanalyticsdata. That method
 * converts the picked date for display, resolves the session and term ids and requests analytics
 * data; on success the response's class attendance counts redraw the rows. selectedDate is set to
 * today in onCreateView and replaced by each picked date, and it is the date sent when the dialog
 * returns none.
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

public class AnalyticsStudentClassAttendanceFragment extends Fragment {
    GetAnalyticDataResponse.Student studentanalyticdataresponse;

    int currentTermId;
    int currentSessionId;
    private AnalyticsAdapter analyticsAdapter;
    private TextView currentDate;
    private String currentDatevalue;
    /**
     * Date the shown data refers to; getCurrentdate sets it to the current time, and each parsed
     * dialog date replaces it.
     */
    private Date selectedDate;

    /**
     * Uses the same argument keys that onCreate reads back.
     */
    public static Fragment newInstance(GetAnalyticDataResponse.Student studentanalyticdataresponse, int currentSessionId, int currentTermId) {
        Fragment fragment = new AnalyticsStudentClassAttendanceFragment();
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
        // The summary must be non-null here, because onCreateView reads its class attendance
        // counts without a check.
        studentanalyticdataresponse = (GetAnalyticDataResponse.Student) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.analytics_listview, container, false);
        final View rootView = view.findViewById(R.id.mainContainer);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        currentDate = view.findViewById(R.id.currentdate);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        analyticsAdapter = new AnalyticsAdapter(getActivity());
        recyclerView.setAdapter(analyticsAdapter);

        // Initial counts come from the argument summary, so the list is filled before any request.
        int classPresentcount = studentanalyticdataresponse.classAttendance.presentCount;
        int classAbsentcount = studentanalyticdataresponse.classAttendance.absentcount;
        int totalStudents = studentanalyticdataresponse.totalStudents;

        final TextView btnCheckAttendance = (TextView) view.findViewById(R.id.check_attendance_btn);
        btnCheckAttendance.setText("Get Class Attendance");
        view.findViewById(R.id.check_attendance_btn).setOnClickListener(v -> {
            final SelectSessionDialogFragment dialog = new SelectSessionDialogFragment();

            dialog.setTitle("Get Class Attendance", "Check Class Attendance");
            // Date picking stays at the dialog's default, and the date string it returns decides
            // which day is requested.
            dialog.setSessionSelectListener(AnalyticsStudentClassAttendanceFragment.this::onSessionSelected);
            dialog.show(rootView, getActivity());
        });

        updateUi(classPresentcount, classAbsentcount, totalStudents);
        // Must run after currentDate is found. It also seeds selectedDate, which getanalyticsdata
        // uses when the dialog returns no date.
        getCurrentdate();

        return view;
    }

    /**
     * Each percentage is float division by totalStudents times 100; for example, 18 present out of
     * 24 gives 75.0. Present and absent are divided independently, so they need not add up to 100.
     * A totalStudents of 0 gives NaN or Infinity rather than an exception.
     */
    private void updateUi(int classPresentcount, int classAbsentcount, int totalStudents) {

        List<AnalyticItem> classAttendanceAnalyticItems = new ArrayList<>();

        float Percentpresent = ((float) classPresentcount / (float) totalStudents) * 100;
        float percentAbsent = ((float) classAbsentcount / (float) totalStudents) * 100;

        AnalyticItem analyticClasspresent = new AnalyticItem("PRESENT", classPresentcount,
                ContextCompat.getColor(getActivity(), R.color.blue_light), Percentpresent);
        AnalyticItem analyticClassabsent = new AnalyticItem("ABSENT", classAbsentcount,
                ContextCompat.getColor(getActivity(), R.color.red), percentAbsent);

        classAttendanceAnalyticItems.add(analyticClasspresent);
        classAttendanceAnalyticItems.add(analyticClassabsent);

        analyticsAdapter.setData(classAttendanceAnalyticItems);
    }

    /**
     * Last dialog picks; they persist across requests and are overwritten, possibly with null, on
     * every pick.
     */
    private GetReportDataResponseLatest.StudentReportDataItem mSession;
    private GetReportDataResponseLatest.TermDataItem mTerm;

    private void onSessionSelected(final GetReportDataResponseLatest.StudentReportDataItem mSession,
                                   GetReportDataResponseLatest.TermDataItem mTerm, String
                                           selectedDate) {
        this.mSession = mSession;
        this.mTerm = mTerm;
        getanalyticsdata(selectedDate);
    }

    /**
     * Expects selecteDate in yyyy-MM-dd form. A given date is reformatted to dd-MMM-yyyy for the
     * label, turning the month number into an abbreviated month name, and is stored in
     * selectedDate. A null date is rebuilt from selectedDate in yyyy-MM-dd, so the request always
     * carries a date in that form.
     */
    private void getanalyticsdata(String selecteDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        if (selecteDate != null) {
            Date selectedAnotherDate = null;
            try {
                selectedAnotherDate = simpleDateFormat.parse(selecteDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String newDate = sdf.format(selectedAnotherDate);
            currentDate.setText(newDate);
            selectedDate = selectedAnotherDate;
        } else {
            selecteDate = simpleDateFormat.format(selectedDate);
        }

        // Dialog picks override the argument ids; with no pick, the ids given to newInstance are
        // sent.
        int currentSessionId = this.currentSessionId;
        if (mSession != null) currentSessionId = mSession.id;

        int currentTermId = this.currentTermId;
        if (mTerm != null) currentTermId = mTerm.termId;

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getAnalyticsData
                (
                        Constants.getHeaders(),
                        selecteDate,
                        String.valueOf(currentSessionId), String.valueOf(currentTermId)).enqueue(new Callback<BaseResponse<GetAnalyticDataResponse>>() {
            @Override
            public void onResponse
                    (Call<BaseResponse<GetAnalyticDataResponse>> call, Response<BaseResponse<GetAnalyticDataResponse>> response) {
                // The progress dialog is hidden on every response and on failure.
                new ShowDialog(getActivity()).hide(true);
                // Returns before any Toast or redraw when the fragment is no longer attached to an
                // activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // Only the class attendance counts and the total are taken from the
                            // response; the stored argument summary is left as it was.
                            GetAnalyticDataResponse.Student students = response.body().getData().students;

                            int classPresentcount = students.classAttendance.presentCount;
                            int classAbsentcount = students.classAttendance.absentcount;
                            int totalStudents = students.totalStudents;

                            updateUi(classPresentcount, classAbsentcount, totalStudents);
                        } else {
                            // A not-ok body with the logout flag and a school name shows a popup;
                            // any other not-ok body logs the user out.
                            if (response.body().isLogout() && response.body().getSchool_name() != null)
                                Tools.showPopupSuccess(response.body(), getActivity());
                            else Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For a non-2xx status, the error body's message is shown if it parses as a
                    // BaseResponse; otherwise the HTTP status message is shown.
                    Gson gson = new Gson();
                    BaseResponse teamerror = null;
                    try {
                        teamerror = gson.fromJson(response.errorBody().charStream(),
                                BaseResponse.class);
                    } catch (JsonParseException e) {
                        teamerror = null;
                    }
                    Toast.makeText(getActivity(), teamerror != null ? teamerror.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<GetAnalyticDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Both the Date and the month abbreviation use the device's default time zone and locale.
     */
    private void getCurrentdate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.getTime();
        currentDatevalue = sdf.format(selectedDate);
        currentDate.setText(currentDatevalue);
    }
}
