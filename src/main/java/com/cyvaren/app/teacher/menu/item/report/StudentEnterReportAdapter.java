package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.content.Intent;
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

import com.cyvaren.app.R;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StudentEnterReportAdapter extends RecyclerView.Adapter<StudentEnterReportAdapter.ViewHolder> implements View.OnClickListener {
    List<GetReportDataResponseLatest.TermDataItem> termDatalist;
    GetReportDataResponseLatest.StudentReportDataItem studentReportDataItem;
    private static final String TAG = "ImageRecyclerAdapter";
    private List<GetStudentsResponse> mData;
    private Context context;
    private int lastType = 1;
    private GetClassDataResponse result;
    private int position;
    /**
     * Sent to EnterStudentResultActivity as max_score; it is read when a CA or exam score is
     * tapped, so setMaxScore affects only later taps and 10 is used until then.
     */
    public Integer maxScore=10;
    private GetTeacherBasicData selectedClassData;

    /**
     * A null student list becomes an empty list, so getItemCount returns 0 instead of failing;
     * selectedClassData stays null until setData, so the class line stays unfilled until then.
     */
    public StudentEnterReportAdapter(Context context, List<GetStudentsResponse> mData, GetClassDataResponse result, GetReportDataResponseLatest.StudentReportDataItem
                                     studentReportDataItem) {
        this.context = context;
        this.studentReportDataItem = studentReportDataItem;
        if (mData == null)
            mData = new ArrayList<>();
        this.mData = mData;
        this.result = result;
    }

    public List<GetStudentsResponse> getData() {
        return mData;
    }

    /**
     * The call is ignored when result or the list is null, and the previous data stays. Otherwise
     * the given list is sorted in place by GetStudentsResponse's natural order, which reorders the
     * caller's list too, and every row is rebound.
     */
    public void setData(List<GetStudentsResponse> mData, GetClassDataResponse result, GetTeacherBasicData selectedClassData) {
        if (result == null || mData == null)
            return;
        this.result = result;
        this.selectedClassData = selectedClassData;
        if (mData == null)
            mData = new ArrayList<>();
        this.mData = mData;
        Collections.sort(this.mData);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout =  R.layout.student_pick_report_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GetStudentsResponse itemData = mData.get(position);
        // Numbering is 1-based: position 0 shows "1." and position 4 shows "5.".
        holder.counterText.setText(position + 1 + "." + "");
        holder.todo(itemData, result, studentReportDataItem);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }

    @Override
    public int getItemViewType(int position) {
             // There is one row layout, so every item reports view type 0.
             return  0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Implements both nested-list callbacks so the row's term and CA adapters report taps back to
     * this holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CaAdapter.OnCaReportSelectListener, TermsAdapter.OnTermsClickedListener {
        private final View view;
        Context context;
        TextView routeName;
        ImageView goNextProfile;
        ImageView userAva;
        LinearLayout pickUpContainer;
        private TextView counterText;
        private TextView comment_text;
        private TextView sessionReport;
        private TextView examScore;
        private RecyclerView caListView;
        private CaAdapter adapter;
        private GetClassDataResponse result;
        /**
         * Index into studentReportDataItem.termData, sent as termPos; set to NO_POSITION after
         * Session Report is tapped.
         */
        private int positionTerm = 0;
        /**
         * Index into result.caList, sent as caPos; set to NO_POSITION when exam score is chosen.
         */
        private int positionCa = 0;
        private TermsAdapter termsAdapter;
        private RecyclerView termsListView;
        private GetStudentsResponse busRoutesResponse;
        private GetReportDataResponseLatest.StudentReportDataItem reportDataResponseLatest;
        TextView classSectionDepartment;
        /**
         * Tracks whether pickUpContainer is shown, so each tap on goNextProfile flips it.
         */
        private boolean opened = false;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            context = view.getContext();
            routeName = view.findViewById(R.id.route_name);
            goNextProfile = view.findViewById(R.id.go_next_profile);
            userAva = view.findViewById(R.id.document_icon);
            pickUpContainer = view.findViewById(R.id.pick_up_container);
            counterText =  view.findViewById(R.id.count_text);
            comment_text = view.findViewById(R.id.comments_ratings_text);
            sessionReport = view.findViewById(R.id. session_report);
            examScore = view.findViewById(R.id.exam_score);
            examScore.setVisibility(View.VISIBLE);
            caListView = view.findViewById(R.id.caListView);
            // Each nested list needs its own layout manager before it can lay out an adapter's
            // items.
            caListView.setLayoutManager(new LinearLayoutManager(context));
            termsListView = view.findViewById(R.id.termsListView);
            termsListView.setLayoutManager(new LinearLayoutManager(context));
            classSectionDepartment =  view.findViewById(R.id.classSectionDepartment);
        }

        /**
         * Runs on every bind, so listeners and both nested lists are set up again for whichever
         * student this holder now shows.
         */
        public void todo(GetStudentsResponse busRoutesResponse, GetClassDataResponse result, GetReportDataResponseLatest.StudentReportDataItem reportDataResponseLatest) {
            this.busRoutesResponse = busRoutesResponse;
            this.result = result;
            this.reportDataResponseLatest = reportDataResponseLatest;
             sessionReport.setOnClickListener(this);
            examScore.setOnClickListener(this);
            routeName.setText(busRoutesResponse.name);
             if(selectedClassData!=null)
                classSectionDepartment.setText(selectedClassData.getClassdepartmentsectiondata());
            // The adapter's position field is never assigned in this class and stays 0, so each
            // bind selects the first term and the next line selects the first CA.
            resetTermsAdapter(position);
            resetCaAdapter(0, true);
            // Picasso loads the avatar asynchronously and crops it to a circle before it is shown.
            Picasso.get().load(busRoutesResponse.avatar).transform(new CircleTransform()).into(userAva);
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

            comment_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // After Session Report, positionTerm is NO_POSITION, so comments cannot open
                    // until a term is chosen again.
                    if(positionTerm==RecyclerView.NO_POSITION)
                        Toast.makeText(context, "Choose Terms or Session Report", Toast.LENGTH_SHORT).show();
                    else {
                        comment_text.setSelected(true);
                        examScore.setSelected(false);
                        sessionReport.setSelected(false);
                        // The CA list is rebuilt with nothing highlighted but keeps its listener.
                        resetCaAdapter(RecyclerView.NO_POSITION, true);

                        Intent intent = new Intent(context, CommentRatingActivity.class);
                        intent.putExtra("student", busRoutesResponse);
                        intent.putExtra("session", TeacherSelectReportFragment.currentSession);
                        intent.putExtra("termPos", positionTerm);
                        intent.putExtra("result", result);
                        // Class and section ids come from the selectedClassData given to setData.
                        intent.putExtra("class_id", selectedClassData.classId);
                        intent.putExtra("section_id", selectedClassData .sectionId);
                        context.startActivity(intent);
                    }
                }
            });
        }

        /**
         * Opens result entry for the current term and CA. Example: with term 2 chosen and the CA
         * at index 1 tapped, it sends termPos 2 and caPos 1; when reached from the exam score
         * button, caPos is NO_POSITION (-1).
         */
        private void onCaSelected() {
            int sessionId = TeacherSelectReportFragment.currentSession.id;
            if(positionTerm==RecyclerView.NO_POSITION)
                Toast.makeText(context, "Choose Terms or Session Report", Toast.LENGTH_SHORT).show();
            else
            {
                Intent intent = new Intent(context, EnterStudentResultActivity.class);
                intent.putExtra("student",busRoutesResponse);
                intent.putExtra("session", TeacherSelectReportFragment.currentSession);
                intent.putExtra("termPos", positionTerm);
                intent.putExtra("caPos", positionCa);
                intent.putExtra("result", result);
                intent.putExtra("max_score", maxScore);
                context.startActivity(intent);
            }
        }

        private void showDialog(BaseResponse<GetStudentReportResultResponse> dataFromServer) {
            final PopupWindow window = new PopupWindow(context);
            window.setAnimationStyle(R.style.MyAniam);
            View contentView = LayoutInflater.from(context).inflate(R.layout.report_popup, null, false);
            window.setContentView(contentView);
            window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            ReportView reportView = contentView.findViewById(R.id.report_view);
            reportView.setData(dataFromServer.getData());
            contentView.setOnClickListener(v -> window.dismiss());
            try {
                window.showAtLocation(view, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Clears the term choice and rebuilds the CA list without a listener, so CA taps
                // give this holder no callback until a term or exam score attaches one again.
                case R.id.session_report: {
                    sessionReport.setSelected(true);
                    resetTermsAdapter(RecyclerView.NO_POSITION);
                    resetCaAdapter(RecyclerView.NO_POSITION, false);
                    examScore.setSelected(false);
                    comment_text.setSelected(false);
                    break;
                }
                // Clears any CA highlight and then opens result entry with caPos NO_POSITION; if
                // Session Report was chosen before, positionTerm is NO_POSITION and only the toast
                // appears.
                case R.id.exam_score: {
                    sessionReport.setSelected(false);
                    comment_text.setSelected(false);
                    resetCaAdapter(RecyclerView.NO_POSITION, true);
                    examScore.setSelected(true);
                    onCaSelected();
                    break;
                }
            }
        }

        /**
         * A fresh TermsAdapter is built on each call instead of updating the old one, and its
         * terms come from the outer adapter's studentReportDataItem.
         */
        private void resetTermsAdapter(int selectedPosition) {
            termsAdapter = new TermsAdapter(context, studentReportDataItem.termData);
            termsAdapter.setSelectedPosition(selectedPosition);
            termsAdapter.setListener(this);
            termsListView.setAdapter(termsAdapter);
            // NO_POSITION (-1) means no term is chosen.
            this.positionTerm = selectedPosition;
        }

        /**
         * A fresh CaAdapter is built from result.caList on each call; only a real CA index clears
         * the exam score highlight, so passing NO_POSITION leaves that highlight unchanged.
         */
        private void resetCaAdapter(int selectedPosition, boolean isListenerNeeded) {
            adapter = new CaAdapter(context, result.caList);
            if (isListenerNeeded)
                adapter.setListener(this);
            adapter.setSelectedPosition(selectedPosition);
            caListView.setAdapter(adapter);
            this.positionCa = selectedPosition;
            if(positionCa!=RecyclerView.NO_POSITION)
                examScore.setSelected(false);
        }


        @Override
        public void onReportSelected(GetClassDataResponse.Ca ca, int position) {
            this.positionCa = position;
            examScore.setSelected(false);
            comment_text.setSelected(false);
            onCaSelected();
        }


        @Override
        public void onTermClicked(GetReportDataResponseLatest.TermDataItem item, int selectedPosition) {
            sessionReport.setSelected(false);
            resetTermsAdapter(selectedPosition);
             this.positionTerm = selectedPosition;
             resetCaAdapter(0, true);
             examScore.setSelected(false);
             comment_text.setSelected(false);
        }
    }
}
