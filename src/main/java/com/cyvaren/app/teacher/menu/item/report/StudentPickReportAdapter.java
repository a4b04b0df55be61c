/*
 * Lists a class's students and lets the teacher fetch one student's report for a chosen session,
 * term or CA, then shows it in a full-screen popup. The adapter keeps the student list and the
 * class data (terms and CA list) and passes both, with the selected class header, to each
 * ViewHolder on bind. Each holder keeps its own selection in positionTerm and positionCa. Its
 * session, term and aggregate buttons and the callbacks from the nested terms and CA adapters all
 * change that pair, and onReportSelected turns it into one of four requests. Every ok, non-empty
 * result goes through showDialog, which fills a ReportView; other outcomes end in a toast, or in
 * Tools.logout when a direct Retrofit response signals logout.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class StudentPickReportAdapter extends RecyclerView.Adapter<StudentPickReportAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "ImageRecyclerAdapter";
    private Context context;
    /**
     * Never null: the constructor substitutes an empty list and setData ignores null lists, so
     * getItemCount is 0 rather than failing.
     */
    private List<GetStudentsResponse> mData;
    private int lastType = 1;

    /**
     * Class data shared by every row; the sizes of its terms and caList define the sentinel values
     * the holders use for positionTerm and positionCa.
     */
    private GetClassDataResponse result;
    private int position;
    /**
     * Stays null until setData runs; rows bound while it is null leave the class/section line
     * untouched.
     */
    private GetTeacherBasicData selectedClassData;

    /**
     * selectedClassData is not set here, so rows bound before the first setData show no
     * class/section header.
     */
    public StudentPickReportAdapter(Context context, List<GetStudentsResponse> mData, GetClassDataResponse getClassesResponse) {
        this.context = context;
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.result = getClassesResponse;


    }

    public List<GetStudentsResponse> getData() {
        return mData;
    }

    /**
     * Does nothing if either the list or the class data is null, so a partial update never
     * replaces the current rows. Otherwise it stores the list, sorts it by the students' natural
     * ordering and redraws every row.
     */
    public void setData(List<GetStudentsResponse> data, GetClassDataResponse result, GetTeacherBasicData selectedClassData) {
        if (result == null || data == null)
            return;

        this.selectedClassData = selectedClassData;
        if (data == null) {
            data = new ArrayList<>();
        }

        this.mData = data;
        // Sorts the caller's list object itself, because mData now refers to that same list.
        Collections.sort(mData);
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.student_pick_report_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.countText.setText(String.valueOf(position+1+"."));
        holder.todo(mData.get(position), result, selectedClassData);

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setData re-sorts the list.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for all rows, matching the one layout inflated in onCreateViewHolder.
        return 0;
    }


    @Override
    public void onClick(View v) {


    }


    /**
     * Holds one row's widgets and its own report selection. It listens to its buttons, to the CA
     * list and to the terms list, so selection changes from all three paths meet in positionTerm
     * and positionCa.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CaViewAdapter.OnCaReportSelectListener, TermsViewAdapter.OnTermsClickedListener {
        Context context;
        TextView routeName;
        TextView classSectionDepartment;
        ImageView goNextProfile;
        ImageView userAva;
        private TextView countText;
        private RecyclerView caListView;
        private RecyclerView termsListView;
        private View caDivider;
        private View termDivider;
        private TextView midTermReport;
        private TextView casAggregate;
        private TextView termReport;
        private CaViewAdapter adapter;
        private TermsViewAdapter termsAdapter;
        private GetClassDataResponse result;
        /**
         * Index into result.terms; -1 means no term is chosen and result.terms.size() means the
         * whole-session report.
         */
        private int positionTerm = 0;
        /**
         * Index into result.caList; -1 means the full term report and result.caList.size() means
         * the aggregate over all CAs.
         */
        private int positionCa = 0;
        private GetStudentsResponse student;
        private TextView sessionReport;
        private boolean opened = false;
        LinearLayout pickUpContainer;
        private TextView selectReportText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Kept as the anchor view for the report popup in showDialog.
            this.view = itemView;

            context = itemView.getContext();
            routeName = (TextView) itemView.findViewById(R.id.route_name);


            goNextProfile = (ImageView) itemView.findViewById(R.id.go_next_profile);

            userAva = (ImageView) itemView.findViewById(R.id.document_icon);
            selectReportText = (TextView) itemView.findViewById(R.id.select_report_text2);
            pickUpContainer = (LinearLayout) itemView.findViewById(R.id.pick_up_container);


            countText = (TextView) itemView.findViewById(R.id.count_text);

            caDivider = itemView.findViewById(R.id.ca_divider);
            caDivider.setVisibility(View.GONE);
            termDivider = itemView.findViewById(R.id.term_divider);
            termDivider.setVisibility(View.GONE);
            midTermReport = (TextView) itemView.findViewById(R.id.session_reportca);
            midTermReport.setVisibility(View.GONE);
            casAggregate = (TextView) itemView.findViewById(R.id.ca_aggregate);
            casAggregate.setVisibility(View.VISIBLE);
            termReport = (TextView) itemView.findViewById(R.id.term_report);
            termReport.setVisibility(View.VISIBLE);
            sessionReport = (TextView) itemView.findViewById(R.id.session_report);
            sessionReport.setVisibility(View.VISIBLE);


            caListView = (RecyclerView) itemView.findViewById(R.id.caListView);
            caListView.setLayoutManager(new LinearLayoutManager(context));
            termsListView = (RecyclerView) itemView.findViewById(R.id.termsListView);
            termsListView.setLayoutManager(new LinearLayoutManager(context));

            itemView.findViewById(R.id.comments_ratings_text).setVisibility(View.GONE);
            classSectionDepartment = itemView.findViewById(R.id.classSectionDepartment);


        }

        /**
         * Binds one student. It records the student and class data that the request methods read
         * later, routes the buttons to this holder's onClick, and rebuilds both nested lists with
         * the first term and first CA selected.
         */
        public void todo(GetStudentsResponse data, GetClassDataResponse result, GetTeacherBasicData selectedClassData) {
            this.student = data;
            this.result = result;


            sessionReport.setOnClickListener(this);
            midTermReport.setOnClickListener(this);
            // Reads the positionTerm left over from this holder's previous binding, before
            // resetTermsAdapter below sets it to 0. The range check skips the label when that
            // value is -1 or the session sentinel.
            if (positionTerm >= 0 && positionTerm < result.terms.size()) {
                termReport.setText(result.terms.get(positionTerm).term + " Report");
            }
            termReport.setOnClickListener(this);
            casAggregate.setOnClickListener(this);

            routeName.setText(data.name);

            // The header is only written when class data was passed; otherwise the view keeps
            // whatever an earlier binding wrote.
            if (selectedClassData != null)
                classSectionDepartment.setText(selectedClassData.getClassdepartmentsectiondata());

            // Term 0 and CA 0 are selected on every bind, so a recycled row does not carry another
            // student's choice into the requests.
            resetTermsAdapter(0);
            resetCaAdapter(0, true);



            // Picasso loads the avatar asynchronously and crops it to a circle; loading into the
            // same ImageView again replaces its pending request.
            Picasso.get()
                    .load(data.avatar)
                    .transform(new CircleTransform())
                    .into(userAva);
            // Shows or hides the picker container and keeps the opened flag in step with it.
            goNextProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(opened) {
                        opened =false;
                        pickUpContainer.setVisibility(View.GONE);
                    }else{
                        opened = true;
                        pickUpContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            selectReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


        /**
         * Turns the current selection into one request. positionTerm == terms.size() asks for the
         * session report; otherwise positionCa picks the term report (-1), the aggregate of all
         * CAs (caList.size()) or a single CA. Example: with 3 terms and 2 CAs, positionTerm 1 and
         * positionCa 2 call makeAllCaCall with the second term's id and both CA ids.
         */
        private void onReportSelected() {
            // The session id comes from a static field of TeacherSelectReportFragment, so that
            // fragment must have set currentSession before any report is requested.
            int session = TeacherSelectReportFragment.currentSession.id;



            // Checked before the selection is read, so a tap while offline ends here with a toast
            // and sends no request.
            if (!NetworkConnectionsUtil.isConnected(context)) {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }

            if (positionTerm == -1) {
                Toast.makeText(context, "Choose Terms Or Session Report", Toast.LENGTH_SHORT).show();
            } else if (positionTerm == result.terms.size()) {
                makeSessionCall(session);
            } else {
                if (positionCa == -1) {
                    Integer term = result.terms.get(positionTerm).id;
                    makeTermCall(session, term);
                } else if (positionCa == result.caList.size()) {
                    if (positionTerm == -1) {
                        Toast.makeText(context, "Choose Term", Toast.LENGTH_SHORT).show();
                    } else {

                        Integer term = result.terms.get(positionTerm).id;
                        makeAllCaCall(session, term, result.caList);
                    }

                } else {
                    Integer term = result.terms.get(positionTerm).id;
                    Integer ca = result.caList.get(positionCa).id;
                    makeCaCall(session, term, ca);
                }
            }
        }

        /**
         * Copies only the id of each class CA into the request model list, then asks ServerApi for
         * the combined result. A result list with at least one entry opens the popup; a null or
         * empty list, or a not-ok response, shows "Report not Ready".
         */
        private void makeAllCaCall(int session, Integer term, List<GetClassDataResponse.Ca> caList) {
            ArrayList<GetStudentReportResponse.Session.Ca> list = new ArrayList<>();
            for (GetClassDataResponse.Ca classCa : caList) {

                GetStudentReportResponse.Session.Ca ca = new GetStudentReportResponse.Session.Ca();
                ca.id = classCa.id;
                list.add(ca);
            }
            ServerApi.Teacher.getResultForAllCa(context, String.valueOf(student.studentId), list, String.valueOf(session), String.valueOf(term), new ServerApi.OnFinishedListener<BaseResponse<GetStudentReportResultResponse>>() {
                @Override
                public void onFinishedListener(BaseResponse<GetStudentReportResultResponse> response) {
                    if (response.isOk()) {
                        if (response.getData().result != null && response.getData().result.size() > 0) {
                            showDialog(response);
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


        /**
         * Requests one CA's result for the stored student through Retrofit; makeTermCall and
         * makeSessionCall handle the response the same way.
         */
        private void makeCaCall(int session, Integer term, Integer ca) {

            // Each request shows the progress dialog first; it is hidden in onResponse and in
            // onFailure.
            new ShowDialog(context).show(true);
            // Creates the API proxy on each call from the client that APIClient.getClient returns.
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            Call<BaseResponse<GetStudentReportResultResponse>> call = apiInterface.getCaResult(Constants.getHeaders(), String.valueOf(student.studentId), String.valueOf(session), String.valueOf(term), String.valueOf(ca));
            call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                    new ShowDialog(context).hide(true);
                    if (response.isSuccessful()) {
                        // A successful status with no body only hides the progress dialog and
                        // shows nothing else.
                        if (response.body() != null) {
                            // Checked before isOk, so the no-connection status gets its own
                            // message.
                            if (response.body().isNoConnection()) {
                                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (response.body().isOk()) {

                                if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                    showDialog(response.body());
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // A not-ok body that signals logout ends the user's session
                                // through Tools.logout instead of showing a message.
                                if (response.body().isLogout()) {
                                    Tools.logout(context);
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    } else {
                        // Non-2xx path: tries to read the server's BaseResponse from the error
                        // body and show its message. If the body is not valid JSON, the parse
                        // error is swallowed and the HTTP status message is shown instead.
                        BaseResponse errorBody = null;
                        try {
                            errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            errorBody = null;
                        }
                        Toast.makeText(context, errorBody != null ? errorBody.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                    new ShowDialog(context).hide(true);
                    // Concatenating with "" turns a null throwable message into the text "null"
                    // rather than passing null to the toast.
                    Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

        }

        /**
         * Shows the fetched report in a full-screen PopupWindow with a transparent background. The
         * ReportView receives body.getData(), and either the close text or a tap on the popup's
         * root view dismisses it.
         */
        private void showDialog(BaseResponse<GetStudentReportResultResponse> body) {
            PopupWindow popupInfo = new PopupWindow(context);
            popupInfo.setAnimationStyle(R.style.MyAniam);
            View popupView = LayoutInflater.from(context).inflate(R.layout.report_popup, null, false);
            TextView closeText = popupView.findViewById(R.id.textClose);

            popupInfo.setContentView(popupView);
            popupInfo.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupInfo.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

            popupInfo.setOutsideTouchable(true);
            // The transparent ColorDrawable keeps the area around the report_popup content
            // see-through.
            popupInfo.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            ReportView reportView = popupView.findViewById(R.id.report_view);
            reportView.setData(body.getData());


            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupInfo.dismiss();
                }
            });
            popupView.setOnClickListener((view) -> {
                popupInfo.dismiss();
            });
            // showAtLocation throws BadTokenException when the anchor row's window token is no
            // longer valid, for example after the activity has finished while the request was
            // running. The popup is then dropped and the stack trace printed.
            try {
                popupInfo.showAtLocation(this.view, 0, 0, Gravity.CENTER);
            } catch (WindowManager.BadTokenException er) {
                er.printStackTrace();
            }
        }


        /**
         * Requests the full report of one term for the stored student, with the same progress
         * dialog and response handling as makeCaCall.
         */
        private void makeTermCall(int session, Integer term) {


            new ShowDialog(context).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            Call<BaseResponse<GetStudentReportResultResponse>> call = apiInterface.getTermResult(Constants.getHeaders(), String.valueOf(student.studentId), String.valueOf(session), String.valueOf(term));
            call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                    new ShowDialog(context).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isNoConnection()) {
                                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (response.body().isOk()) {

                                if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                    showDialog(response.body());
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (response.body().isLogout()) {

                                    Tools.logout(context);

                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    } else {
                        BaseResponse errorBody = null;
                        try {
                            errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            errorBody = null;
                        }
                        Toast.makeText(context, errorBody != null ? errorBody.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                    new ShowDialog(context).hide(true);
                    Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }

        /**
         * Requests the whole-session report. Unlike the CA and term calls, getSessionResult takes
         * the session id before the student id.
         */
        private void makeSessionCall(int session) {


            new ShowDialog(context).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            Call<BaseResponse<GetStudentReportResultResponse>> call = apiInterface.getSessionResult(Constants.getHeaders(), String.valueOf(session), String.valueOf(student.studentId));
            call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                    new ShowDialog(context).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isNoConnection()) {
                                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (response.body().isOk()) {

                                if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                    showDialog(response.body());
                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (response.body().isLogout()) {

                                    Tools.logout(context);

                                } else {
                                    Toast.makeText(context.getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                    } else {
                        BaseResponse errorBody = null;
                        try {
                            errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            errorBody = null;
                        }
                        Toast.makeText(context, errorBody != null ? errorBody.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                    new ShowDialog(context).hide(true);
                    Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        }

        /**
         * Row root view, assigned once in the constructor; showDialog anchors every popup of this
         * holder to it.
         */
        private final View view;


        /**
         * Handles the report buttons. Each case marks only the tapped button as selected and
         * updates positionTerm or positionCa before the request is made.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // resetCaAdapter sets positionCa to -1, so the aggregate sentinel caList.size()
                // must be assigned after it; swapping the two lines would request the term report
                // instead.
                case R.id.ca_aggregate:
                    casAggregate.setSelected(true);
                    termReport.setSelected(false);
                    sessionReport.setSelected(false);
                    midTermReport.setSelected(false);
                    resetCaAdapter(-1, true);
                    positionCa = result.caList.size();
                    onReportSelected();
                    break;
                case R.id.session_reportca:
                    resetTermsAdapter(-1);
                    sessionReport.setSelected(false);
                    midTermReport.setSelected(true);
                    positionCa = result.caList.size();
                    resetCaAdapter(-1, false);
                    onReportSelected();
                    break;
                // Session mode disables and relabels the term and aggregate buttons until a term
                // is picked again, which re-enables them in resetTermsAdapter or onTermClicked.
                // The request goes straight to makeSessionCall, without passing through
                // onReportSelected.
                case R.id.session_report:
                    sessionReport.setSelected(true);
                    midTermReport.setSelected(false);
                    casAggregate.setSelected(false);
                    termReport.setSelected(false);
                    casAggregate.setEnabled(false);
                    termReport.setEnabled(false);
                    termReport.setText("Term Report");

                    resetTermsAdapter(-1);
                    resetCaAdapter(-1, false);
                    // Set after resetTermsAdapter(-1), which has just left positionTerm at -1;
                    // terms.size() is the session sentinel.
                    positionTerm = result.terms.size();
                    makeSessionCall(TeacherSelectReportFragment.currentSession.id);

                    break;
                // resetCaAdapter(-1, true) sets positionCa to -1, so onReportSelected requests the
                // full report of the term held in positionTerm.
                case R.id.term_report:
                    termReport.setSelected(true);
                    casAggregate.setSelected(false);
                    sessionReport.setSelected(false);
                    midTermReport.setSelected(false);
                    resetCaAdapter(-1, true);
                    onReportSelected();
                    break;
            }
        }

        /**
         * Replaces the terms adapter with a fresh one that highlights position and reports taps
         * back to this holder, and stores position in positionTerm. A real term index also
         * re-enables the term and aggregate buttons that session mode disabled; -1 clears the
         * highlight and leaves the buttons as they are.
         */
        private void resetTermsAdapter(int position) {
            positionTerm = position;
            if (position != -1) {
                sessionReport.setSelected(false);
                termReport.setEnabled(true);
                casAggregate.setEnabled(true);
            }
            termsAdapter = new TermsViewAdapter(context, result.terms);
            termsAdapter.setSelectedPosition(position);
            termsAdapter.setListener(this);
            termsListView.setAdapter(termsAdapter);
        }

        /**
         * Rebuilds the CA list with position highlighted and stores position in positionCa,
         * overwriting any sentinel set before the call. With listner false, the new list gets no
         * listener, so CA taps are not reported to this holder. A real index also clears the
         * selection of the term and aggregate buttons.
         */
        private void resetCaAdapter(int position, boolean listner) {
            adapter = new CaViewAdapter(context, result.caList);
            if (listner) {
                adapter.setListener(this);
            }
            adapter.setSelectedPosition(position);
            caListView.setAdapter(adapter);
            positionCa = position;
            if (position != -1) {
                termReport.setSelected(false);
                casAggregate.setSelected(false);
            }

        }

        @Override
        public void onReportSelected(GetClassDataResponse.Ca data, int position) {
            positionCa = position;
            casAggregate.setSelected(false);
            termReport.setSelected(false);
            onReportSelected();
        }

        @Override
        public void onTermClicked(GetClassDataResponse.Term data, int position) {
            sessionReport.setSelected(false);
            midTermReport.setSelected(false);
            casAggregate.setSelected(false);
            termReport.setSelected(false);
            casAggregate.setEnabled(true);
            termReport.setEnabled(true);
            resetTermsAdapter(position);
            resetCaAdapter(0, true);
            termReport.setText(data.term + " Report");
        }
    }
}
