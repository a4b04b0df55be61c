package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapterDivision;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReportBySubjectAdapter extends RecyclerView.Adapter<ReportBySubjectAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "ImageRecyclerAdapter";
    private int position;
    private List<GetReportDataResponseLatest.Subject> mData;
    private Context context;
    /**
     * Filled by the first successful getDivisions call in any row and then sorted. As an adapter
     * field it is shared by every ViewHolder, so chooseDivision in later rows shows the popup
     * without another request.
     */
    private List<GetSchoolDataResponse.DivisionArm> divisionsList;
    /**
     * Its termData backs the terms list of every row, so all subjects show the same terms.
     */
    private GetReportDataResponseLatest.SubjectReportDataItem reportDataResponse;
    /**
     * Handed to each holder on bind and passed on whole as the result extra. Its subjectReportData
     * is indexed when the entry screen is launched.
     */
    private final GetReportDataResponseLatest result;

    public List<GetReportDataResponseLatest.Subject> getData() {
        return mData;
    }

    /**
     * A null list is swapped for an empty one so getItemCount and onBindViewHolder never see null.
     * The whole list is redrawn because no change range is known.
     */
    public void setData(List<GetReportDataResponseLatest.Subject> mData) {
        this.mData = mData != null ? mData : new ArrayList<>();
        notifyDataSetChanged();
    }

    public ReportBySubjectAdapter(Context context, List<GetReportDataResponseLatest.Subject> mData, GetReportDataResponseLatest.SubjectReportDataItem reportDataResponse,
                                  GetReportDataResponseLatest result) {
        this.context = context;
        this.mData = mData != null ? mData : new ArrayList<>();
        this.result = result;
        this.reportDataResponse = reportDataResponse;
    }


    @NonNull
    @Override
    public ReportBySubjectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_pick_report_item_subj, parent, false);
        ReportBySubjectAdapter.ViewHolder viewHolder = new ReportBySubjectAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ReportBySubjectAdapter.ViewHolder holder, int position) {
        holder.todo(mData.get(position), result);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the adapter position itself.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Each holder is its own click listener for the exam, session and division views, and the
     * listener for its term and CA sub-adapters, so all selection state for a row lives in these
     * fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CaSubjectAdapter.OnCaReportSelectListener, TermsSubjectAdapter.OnTermsClickedListener {
        Context context;
        ImageView goNextProfile;
        ImageView userAva;

        private TextView examScore, sessionReport;
        private final View view;
        private RecyclerView termsListView, caListView;
        private TermsSubjectAdapter termsAdapter;
        private CaSubjectAdapter adapter;
        /**
         * Selected term index. It is -1 only after the session report click, and onCaSelected
         * refuses to launch while it is -1.
         */
        private int positionTerm = 0;
        TextView routeName, depClass;
        private GetReportDataResponseLatest.Subject busRoutesResponse;
        private GetSchoolDataResponse.DivisionArm selectedDivision;
        private TextView divisionName;
        private boolean opened = false;
        /**
         * Selected CA index sent as caPos. It becomes -1 after an exam score or session report
         * click.
         */
        private int positionCa = 0;
        LinearLayout pickUpContainer;
        private GetReportDataResponseLatest result;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.context = view.getContext();
            routeName = view.findViewById(R.id.route_name);
            divisionName = view.findViewById(R.id.division_name);
            goNextProfile = view.findViewById(R.id.go_next_profile);
            userAva = view.findViewById(R.id.document_icon);
            examScore = view.findViewById(R.id.exam_score);
            pickUpContainer = view.findViewById(R.id.pick_up_container);
            caListView = view.findViewById(R.id.caListView);
            caListView.setLayoutManager(new LinearLayoutManager(context));
            termsListView = view.findViewById(R.id.termsListView);
            termsListView.setLayoutManager(new LinearLayoutManager(context));
            sessionReport = view.findViewById(R.id.session_report);
            depClass = view.findViewById(R.id.textView144);
        }

        public void todo(GetReportDataResponseLatest.Subject busRoutesResponse, GetReportDataResponseLatest result) {
            this.busRoutesResponse = busRoutesResponse;
            this.result = result;
            sessionReport.setOnClickListener(this);
            examScore.setOnClickListener(this);
            divisionName.setOnClickListener(this);
            routeName.setText(busRoutesResponse.subject);
            // Each bind starts at term 0 and CA 0, both preselected, with this holder listening to
            // CA picks.
            resetTermsAdapter(0);
            resetCaAdapter(0, true);
            depClass.setText(String.format("%s - %s", busRoutesResponse.department, busRoutesResponse.classF));

            // The listener is recreated on each bind but reads and flips the holder's opened flag.
            goNextProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (opened) {
                        opened = false;
                        pickUpContainer.setVisibility(View.GONE);
                    } else {
                        opened = true;
                        pickUpContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        private void onCaSelected(int position) {
            int sessionId = TeacherSelectReportFragment.currentSession.id;

            // The division is checked before the term, so with no division the toast asks for a
            // division even when no term is chosen.
            if (selectedDivision != null) {
                if (positionTerm == -1) {
                    Toast.makeText(context, "Choose Term", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Term and CA are sent as indexes rather than objects; for example, an exam score
                // tap on term 1 gives termPos 1 and caPos -1. Session and result are put as
                // objects, so their types must be Serializable or Parcelable.
                Intent intent = new Intent(context, EnterBySubjectResultActivity.class);
                intent.putExtra("subject", String.valueOf(busRoutesResponse.id));
                intent.putExtra("session", TeacherSelectReportFragment.currentSession);
                intent.putExtra("termPos", positionTerm);
                intent.putExtra("caPos", positionCa);
                intent.putExtra("max_score", busRoutesResponse.total);
                intent.putExtra("division_id", selectedDivision.id);
                intent.putExtra("result", result);
                // Picks the report data by the static EnterBySubjectFragment.pos, not by this
                // row's position.
                intent.putExtra("subjectReportData", result.subjectReportData.get(EnterBySubjectFragment.pos));
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Please select a division", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Shows the report in a full-screen popup with a transparent background, and a tap
         * anywhere on its content dismisses it.
         */
        private void showDialog(BaseResponse<GetStudentReportResultResponse> response) {
            PopupWindow popupWindow = new PopupWindow(context);
            popupWindow.setAnimationStyle(R.style.MyAniam);
            View contentView = LayoutInflater.from(context).inflate(R.layout.report_popup, null, false);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            Drawable transparentBackground = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
            popupWindow.setBackgroundDrawable(transparentBackground);
            ReportView reportView = contentView.findViewById(R.id.report_view);
            reportView.setData(response.getData());
            contentView.setOnClickListener(view -> popupWindow.dismiss());

            // showAtLocation throws BadTokenException when the anchor's window token is no longer
            // valid, for example after its activity has finished. The popup is then simply not
            // shown.
            try {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.exam_score:
                    // Exam score clears the session highlight, drops the CA selection to -1 and
                    // opens entry at once, so caPos -1 marks an exam entry.
                    sessionReport.setSelected(false);
                    resetCaAdapter(-1, true);
                    examScore.setSelected(true);

                    onCaSelected(position);
                    break;
                case R.id.session_report:
                    // Session report clears both term and CA selections and rebuilds the CA list
                    // without a listener, so CA taps do nothing until a term is picked. An exam
                    // score tap in this state stops at the term check.
                    sessionReport.setSelected(true);
                    resetTermsAdapter(-1);
                    resetCaAdapter(-1, false);
                    examScore.setSelected(false);
                    break;
                case R.id.division_name:
                    chooseDivision();
                    break;
            }
        }

        /**
         * A new adapter is built rather than the old one updated, and positionTerm mirrors the
         * selected index given to it.
         */
        private void resetTermsAdapter(int position) {
            termsAdapter = new TermsSubjectAdapter(context, reportDataResponse.termData);
            termsAdapter.setSelectedPosition(position);
            termsAdapter.setListener(this);
            termsListView.setAdapter(termsAdapter);
            positionTerm = position;
        }

        /**
         * With setListener false the adapter gets no callback; the session report state uses this.
         */
        private void resetCaAdapter(int position, boolean setListener) {
            adapter = new CaSubjectAdapter(context, busRoutesResponse.caList);
            if (setListener) {
                adapter.setListener(this);
            }
            adapter.setSelectedPosition(position);
            caListView.setAdapter(adapter);
            positionCa = position;
        }

        @Override
        public void onReportSelected(GetReportDataResponseLatest.Ca ca, int position) {
            this.positionCa = position;
            examScore.setSelected(false);
            onCaSelected(position);
        }

        @Override
        public void onTermClicked(GetReportDataResponseLatest.TermDataItem term, int position) {
            this.positionTerm = position;
            sessionReport.setSelected(false);
            resetTermsAdapter(position);
            resetCaAdapter(0, true);
            examScore.setSelected(false);
        }

        public void chooseDivision() {
            // An empty cached list also triggers a request, so a school with no assigned divisions
            // is fetched again on each tap.
            if (divisionsList == null || divisionsList.isEmpty()) {
                getDivisions();
            } else {
                showDialogForDivision(divisionsList);
            }
        }

        public void showDialogForDivision(List<GetSchoolDataResponse.DivisionArm> divisions) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.custom_popup_division, null);

            // The trailing true makes the popup focusable, so it takes touch and back events while
            // open.
            PopupWindow pw = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            pw.setFocusable(true);
            pw.setOutsideTouchable(true);

            RecyclerView recyclerView = customView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            List<String> names = new ArrayList<>();
            // names keeps the same order as divisions, so a tapped position indexes both lists.
            for (GetSchoolDataResponse.DivisionArm divisionArm : divisions) {
                names.add(divisionArm.values);
            }
            StringCustomAdapterDivision adapter1 = new StringCustomAdapterDivision(context, names);
            recyclerView.setAdapter(adapter1);

            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The chosen division is kept per holder and is checked by
                            // onCaSelected.
                            selectedDivision = divisions.get(position);
                            divisionName.setText("Division/Arm: " + names.get(position));
                            pw.dismiss();
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    })
            );

            int[] location = new int[2];

            // The popup is made as wide as the division label it belongs to.
            pw.setWidth(divisionName.getWidth());
            // From API 23 the popup drops down below the subject name.
            if (Build.VERSION.SDK_INT >= 23) {
                routeName.getLocationInWindow(location);
                pw.showAsDropDown(routeName);
            } else {
                pw.showAsDropDown(divisionName, location[0], location[1] + divisionName.getHeight());
                pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0], divisionName.getWidth());
            }
        }

        public void getDivisions() {
            // The loading dialog shown here is hidden in both the response and the failure
            // callback.
            new ShowDialog(context).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

            apiInterface.getSchoolData(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {
                    new ShowDialog(context).hide(true);
                    if (response.isSuccessful()) {
                        // A null body on a successful response ends with no message, though the
                        // loading dialog has already been hidden.
                        if (response.body() != null) {
                            if (response.body().isNoConnection()) {
                                Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                            } else if (response.body().isOk()) {
                                // Stored in the adapter field so all rows reuse it.
                                // Collections.sort needs DivisionArm to be Comparable and sorts
                                // the returned list in place.
                                divisionsList = response.body().getData().getAssignedDivisions();
                                Collections.sort(divisionsList);
                                showDialogForDivision(divisionsList);
                            } else {
                                // Any other non-OK body logs the user out.
                                Tools.logout(context);
                            }
                        }
                    } else {
                        Gson gson = new Gson();
                        BaseResponse errorResponse = null;
                        try {
                            // The error body is read as a BaseResponse so its message can be
                            // shown. If the JSON cannot be parsed, the toast falls back to the
                            // HTTP status message.
                            errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            errorResponse = null;
                        }
                        Toast.makeText(context, errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                    // A network failure hides the loader and shows the throwable's message, or
                    // "null" if it has none.
                    new ShowDialog(context).hide(true);
                    Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    private int lastType = 1;

}
