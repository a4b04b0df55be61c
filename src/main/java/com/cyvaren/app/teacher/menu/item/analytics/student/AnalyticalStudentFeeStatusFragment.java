/*
 * Shows a student's fee status as three analytics rows (paid, partly paid, non paid), each with a
 * count and its percentage of total students. The first rows come from the Student summary passed
 * to newInstance. The "Get Fees" button opens the session dialog with date picking turned off. The
 * picked session and term feed a getAnalyticsData request, falling back to the argument ids when
 * nothing is picked. A successful response replaces the stored summary and updateUi rebuilds the
 * rows.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticalStudentFeeStatusFragment extends Fragment {
    /**
     * Fee summary read by updateUi; it starts as the object passed to newInstance and is replaced
     * by the students part of each successful response.
     */
    GetAnalyticDataResponse.Student studentanalyticdataresponse;

    /**
     * Session and term ids from the arguments; they are sent whenever no session or term has been
     * picked in the dialog.
     */
    int currentTermId;
    int currentSessionId;
    private AnalyticsAdapter analyticsAdapter;
    private TextView currentDate;
    private String currentDatevalue;

    /**
     * onCreate reads the arguments back under the same keys: "item" for the summary, "dataone" for
     * the session id and "datatwo" for the term id, so the keys in both places must stay in step.
     */
    public static Fragment newInstance(GetAnalyticDataResponse.Student studentanalyticdataresponse, int currentSessionId, int currentTermId) {
        Fragment fragment = new AnalyticalStudentFeeStatusFragment();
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
        // getArguments is assumed non-null, so the fragment must be created through newInstance;
        // the summary may be null, and then updateUi draws nothing until a response arrives.
        studentanalyticdataresponse = (GetAnalyticDataResponse.Student) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.analytics_listview, container, false);
        final View rootView = view.findViewById(R.id.mainContainer);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        analyticsAdapter = new AnalyticsAdapter(getActivity());
        currentDate = view.findViewById(R.id.currentdate);
        // The shared layout's date label is hidden here, because fee data is requested without a
        // chosen date.
        currentDate.setVisibility(View.GONE);
        recyclerView.setAdapter(analyticsAdapter);

        final TextView btnCheckAttendance = (TextView) view.findViewById(R.id.check_attendance_btn);
        btnCheckAttendance.setText("Get Fees");
        view.findViewById(R.id.check_attendance_btn).setOnClickListener(v -> {
            final SelectSessionDialogFragment dialog = new SelectSessionDialogFragment();

            dialog.setTitle("Get Fees", "Check Fees Details");
            // With date picking off, the selectedDate handed to onSessionSelected goes unused in
            // this fragment.
            dialog.setSelectDate(false);
            dialog.setSessionSelectListener(AnalyticalStudentFeeStatusFragment.this::onSessionSelected);
            dialog.show(rootView, getActivity());
        });

        // Draws rows from the argument summary at once, before any request is made.
        updateUi();
        return view;
    }

    /**
     * Last session and term picked in the dialog; they persist between requests and stay null
     * until the first pick.
     */
    private GetReportDataResponseLatest.StudentReportDataItem mSession;
    private GetReportDataResponseLatest.TermDataItem mTerm;

    private void onSessionSelected(final GetReportDataResponseLatest.StudentReportDataItem mSession,
                                   GetReportDataResponseLatest.TermDataItem mTerm, String
                                           selectedDate) {
        this.mSession = mSession;
        this.mTerm = mTerm;
        getanalyticsdata();

    }

    /**
     * Dialog picks take precedence over the argument ids. The method shows a progress dialog and
     * then enqueues getAnalyticsData, so results arrive later in the callbacks on the main thread.
     */
    private void getanalyticsdata() {

        int currentSessionId = this.currentSessionId;
        if (mSession != null) currentSessionId = mSession.id;

        int currentTermId = this.currentTermId;
        if (mTerm != null) currentTermId = mTerm.termId;

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getAnalyticsData
                (
                        Constants.getHeaders(),
                        "", String.valueOf(currentSessionId), String.valueOf(currentTermId)).enqueue(new Callback<BaseResponse<GetAnalyticDataResponse>>() {
            @Override
            public void onResponse
                    (Call<BaseResponse<GetAnalyticDataResponse>> call, Response<BaseResponse<GetAnalyticDataResponse>> response) {
                // The progress dialog is hidden on every response and on failure.
                if (getActivity() == null) return;
                new ShowDialog(getActivity()).hide(true);
                // Body flags are checked in order: no connection first, then ok, then the logout
                // and popup handling for any other status.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // Replacing the field lets updateUi recompute all three rows from the
                            // new counts.
                            studentanalyticdataresponse = response.body().getData().students;
                            updateUi();

                        } else {
                            // A not-ok body with the logout flag and a school name shows a popup;
                            // any other not-ok body logs the user out.
                            if (response.body().isLogout() && response.body().getSchool_name() != null)
                                Tools.showPopupSuccess(response.body(), getActivity());
                            else Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For a non-2xx status the error body is parsed as a BaseResponse so its
                    // message can be shown; if parsing throws, the HTTP status message is shown
                    // instead.
                    Gson gson = new Gson();
                    BaseResponse teamerror = null;
                    try {
                        teamerror = gson.fromJson(response.errorBody().charStream(),
                                BaseResponse.class);
                    } catch (JsonParseException e) {
                        teamerror = null;
                    }
                    Toast.makeText(getActivity(), teamerror != null ? teamerror.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<GetAnalyticDataResponse>> call, Throwable t) {
                // Covers network and conversion errors. The empty-string prefix turns a null
                // throwable message into the text "null" rather than failing.
                if (getActivity() == null) return;
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Each percentage is the count divided by totalStudents in float, times 100; for example, 30
     * paid out of 40 students gives 75.0. With totalStudents at 0 the float division yields NaN or
     * Infinity instead of throwing.
     */
    private void updateUi() {
        if (studentanalyticdataresponse != null) {
            List<AnalyticItem> studentAnalyticDataItems = new ArrayList<>();

            float totalStudents = (float) studentanalyticdataresponse.totalStudents;
            float paidfees = studentanalyticdataresponse.fee.paid;
            float partlypaid = (studentanalyticdataresponse.fee.partlypaid / totalStudents) * 100;
            float nonpaidfees =
                    (studentanalyticdataresponse.fee.nonpaid / totalStudents) * 100;


            AnalyticItem analyticpresent = new AnalyticItem("PAID",
                    studentanalyticdataresponse.fee.paid, ContextCompat.getColor(getActivity(),
                    R.color.blue_light), (paidfees / totalStudents) * 100);
            AnalyticItem analyticabsent = new AnalyticItem("PARTLY PAID",
                    studentanalyticdataresponse.fee.partlypaid,
                    ContextCompat.getColor(getActivity(), R.color.colorAccent), partlypaid);

            AnalyticItem analyticmobile = new AnalyticItem("NON PAID",
                    studentanalyticdataresponse.fee.nonpaid,
                    ContextCompat.getColor(getActivity(), R.color.red), nonpaidfees);

            // Rows are added as paid, non paid, partly paid, so the adapter receives them in that
            // order, not the order they were built above.
            studentAnalyticDataItems.add(analyticpresent);
            studentAnalyticDataItems.add(analyticmobile);
            studentAnalyticDataItems.add(analyticabsent);

            analyticsAdapter.setData(studentAnalyticDataItems);
        }
    }

    private void getCurrentdate() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar calendar = Calendar.getInstance();

        Date currentDate = calendar.getTime();
        currentDatevalue = sdf.format(currentDate);
        this.currentDate.setText(currentDatevalue);

    }

}
