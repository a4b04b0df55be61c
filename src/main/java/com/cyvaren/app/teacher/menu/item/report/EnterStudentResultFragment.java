/*
 * Shows one student's details and that student's subjects so a teacher can enter scores for either
 * one CA or the term exam, and then uploads them. onCreate reads the class data, session, student
 * and positions from the host activity's intent and starts an asynchronous fetch of the student's
 * subjects. onCreateView builds the header and the adapter, and the fetched list is handed to that
 * adapter when it arrives. Tapping upload runs verifyEntries, which checks or restores each
 * subject's score; uploadResult then builds an AddReportRequest, and addReport posts it. A caPos
 * of -1 selects exam mode throughout, while any other value indexes the class's CA list.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be an activity whose intent carries the "result", "session" and "student" extras,
 * because onCreate reads fields from all three.
 */
public class EnterStudentResultFragment extends Fragment {

    private TextView userName, classField, department, termSesion, sessiom, caTitle, uploadBtn;
    private ImageView userIcon;
    private String studentId;
    /**
     * Set in onAttach and used by showResponseDialog, which finishes this activity once the dialog
     * is dismissed.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private EnterStudentAdapter adapter;
    private GetSessionList.SessionData session;
    private GetClassDataResponse response;
    /**
     * Index into response.terms for the term being entered, read from the "termPos" extra with a
     * default of 0.
     */
    private Integer termPos;
    GetStudentsResponse studentsResponse;
    /**
     * Index into response.caList of the CA being scored, or -1 for the term exam; when the "caPos"
     * extra is absent it defaults to 0, which is the first CA.
     */
    private Integer caPos;
    /**
     * Upper score bound taken from the "max_score" extra (0 when absent) and passed on to the
     * adapter.
     */
    private Integer maxScore;
    /**
     * Null until the subject fetch succeeds. onCreateView passes whatever it holds at that moment
     * to the adapter, and the callback later pushes the fetched list through setData.
     */
    private List<GetSubjectDataResponse> subjects;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is read here because onCreate runs before onCreateView, which builds the
        // views that use these values.
        response = (GetClassDataResponse) getActivity().getIntent().getSerializableExtra("result");
        session = (GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("session");
        studentsResponse = (GetStudentsResponse) getActivity().getIntent().getSerializableExtra("student");
        studentId = studentsResponse.studentId;
        termPos = getActivity().getIntent().getIntExtra("termPos", 0);
        caPos = getActivity().getIntent().getIntExtra("caPos", 0);
        maxScore = getActivity().getIntent().getIntExtra("max_score", 0);
        // The loading dialog is shown before the request and hidden in both onResponse and
        // onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // Subjects are fetched by student, session and the selected term. The numeric ids are
        // turned into strings by concatenating them with an empty string.
        Call<BaseResponse<List<GetSubjectDataResponse>>> call = apiService.getSubjectsByStudent(
                Constants.getHeaders(),
                studentId,
                session.id + "",
                response.terms.get(termPos).id + ""
        );
        call.enqueue(new Callback<BaseResponse<List<GetSubjectDataResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Response<BaseResponse<List<GetSubjectDataResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // A body flagged isNoConnection is dropped without a message. An isOk body
                    // supplies the list, an isLogout body logs the user out, and any other body is
                    // not reported.
                    if (response.body() != null && !response.body().isNoConnection()) {
                        if (response.body().isOk()) {
                            subjects = response.body().getData();
                            // The null check on adapter covers a reply that arrives before
                            // onCreateView has run. A null or empty list leaves the adapter's
                            // current rows as they are.
                            if (adapter != null && subjects != null && !subjects.isEmpty()) {
                                adapter.setData(subjects);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    // The error body is parsed as a BaseResponse to show the server's message;
                    // an empty or non-JSON body shows the HTTP status message instead.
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
            public void onFailure(Call<BaseResponse<List<GetSubjectDataResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Concatenating with an empty string turns a throwable without a message into the
                // text "null" rather than a null argument.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.enter_student_result_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener((v) -> {

            // The back control delegates to the activity's own back handling.
            getActivity().onBackPressed();
        });
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        department = view.findViewById(R.id.department);
        termSesion = view.findViewById(R.id.term_sesion);
        sessiom = view.findViewById(R.id.textView645);
        caTitle = view.findViewById(R.id.textView643);
        uploadBtn = view.findViewById(R.id.upload_btn);

        View searchContainer = view.findViewById(R.id.search_container);
        // The search bar is not used on this screen, so it is removed from the layout.
        searchContainer.setVisibility(View.GONE);


        termSesion.setText(response.terms.get(termPos).term);

        // For example, a CA named "ca1" gives the title "CA1 Score", while in exam mode the title
        // is the term name followed by " Exam Score".
        if (caPos != -1) {
            GetClassDataResponse.Ca ca = response.caList.get(caPos);
            caTitle.setText(ca.ca.toUpperCase() + " Score");
        } else {
            caTitle.setText(response.terms.get(termPos).term + " Exam Score");
        }
        // The session label comes from the static TeacherSelectReportFragment.currentSession and
        // not from the session extra, so that field must be set before this screen opens.
        sessiom.setText(TeacherSelectReportFragment.currentSession.data);

        userName.setText(String.format("%s", studentsResponse.name));
        // The avatar loads through CircleTransform, and the man drawable is shown both while
        // loading and when loading fails.
        Picasso.get()
                .load(studentsResponse.avatar)
                .placeholder(R.drawable.man)
                .error(R.drawable.man)
                .transform(new CircleTransform())
                .into(userIcon);
        classField.setText(String.format("%s - %s", studentsResponse.className, studentsResponse.section));
        department.setText(studentsResponse.department);

        recyclerView = view.findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // Exam mode passes 0 as the CA id. The subjects may still be null at this point; the
        // fetched list reaches the adapter later through setData.
        if (caPos != -1) {
            adapter = new EnterStudentAdapter(getActivity(), subjects, session.id,
                    response.caList.get(caPos).id, response.terms.get(termPos).id, studentId, maxScore);
        } else {
            adapter = new EnterStudentAdapter(getActivity(), subjects, session.id,
                    0, response.terms.get(termPos).id, studentId, maxScore);
        }

        // Stable ids let RecyclerView match holders to rows across full data-set changes.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEntries();
            }
        });

        return view;
    }

    // Validates enabled entries and restores the stored score for disabled ones before uploading
    private void verifyEntries() {

        // Becomes true once any row has been processed, so a null or empty list uploads nothing.
        boolean deleted = false;

        if (adapter.getData() != null && !adapter.getData().isEmpty()) {

            for (int i = 0; i < adapter.getData().size(); i++) {

                GetSubjectDataResponse student = adapter.getData().get(i);

                // For an enabled row, is_disabled is set to false.
                if (adapter.isReportEnabled(i)) {
                    student.is_disabled = !adapter.isReportEnabled(i);

                    try {
                        // Enabled entries must parse as a non-negative number; a missing, empty or
                        // non-numeric score stops the whole upload and shows the error dialog.
                        double score = Double.parseDouble(student.score);
                        if (score < 0) {
                            showEntryErrorDialog();
                            return;
                        }
                    } catch (NumberFormatException | NullPointerException exception) {
                        showEntryErrorDialog();
                        return;
                    }
                    // This enabled row parsed as a non-negative score.
                    deleted = true;
                } else {

                    // A switched-off row gets its stored score back, so its previous value is
                    // re-sent rather than whatever is in the box. CA mode takes it from the
                    // caScores entry with the selected CA id, and exam mode takes examScore.
                    if (caPos != -1) {
                        Integer caId = response.caList.get(caPos).id;
                        // The loop does not stop at the first match, so with duplicate CA ids the
                        // last entry wins. With no match, score keeps its current text.
                        for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {

                            if (caId.equals(caScore.caId)) {
                                student.score = caScore.score;
                            }
                        }
                    } else {
                        student.score = student.examScore;
                    }

                    student.is_disabled = !adapter.isReportEnabled(i);
                    deleted = true;
                }
            }
        }

        // An invalid enabled row has already returned, so only a list where every enabled row
        // passed reaches the upload.
        if (deleted) {
            uploadResult();
        }
    }

    private void showEntryErrorDialog() {
        // Characters 52 to 55 of this message are the word RED, so editing the text means moving
        // the span indices as well.
        SpannableString ss = new SpannableString("Complete score entry of the subjects highlighted in RED or switch off their score entry as not taking subject");
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
        ss.setSpan(fcsRed, 52, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        new AlertDialog.Builder(getActivity())
                .setTitle("Error!")
                .setMessage(ss)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pressing OK also sets the adapter's error flag through setHaseError
                        // after dismissing.
                        adapter.setHaseError(true);
                    }
                })
                .create().show();
    }

    private void uploadResult() {
        AddReportRequest request = new AddReportRequest();
        if (caPos != -1) {
            // The request type tells the server whether the scores belong to a CA or to the term
            // exam.
            request.type = "ca";
        } else {
            request.type = "term";
        }

        request.studentId = studentId;
        request.termId = response.terms.get(termPos).id;
        request.sessionId = session.id;

        // This local list shadows the subjects field. It holds one request row per adapter row,
        // disabled rows included, each carrying its is_disabled flag.
        List<AddReportRequest.Subject> subjects = new ArrayList<>();

        for (GetSubjectDataResponse subjectDataResponse : adapter.getData()) {
            AddReportRequest.Subject subject = new AddReportRequest.Subject();
            subject.subjectId = subjectDataResponse.subjectId;
            subject.is_disabled = subjectDataResponse.is_disabled;

            if (caPos != -1) {

                // With no caScores, or none for the selected CA yet, the selected CA id and the
                // entered score are sent directly.
                if (subjectDataResponse.caScores == null || subjectDataResponse.caScores.isEmpty()) {
                    // caId is a request-level field, so it is rewritten with the same selected CA
                    // id for every row. A score that fails to parse, or is null, is sent as 0.
                    request.caId = response.caList.get(caPos).id;
                    try {
                        subject.score = Double.parseDouble(subjectDataResponse.score);
                    } catch (NumberFormatException | NullPointerException e) {
                        subject.score = 0d;
                    }
                } else {

                    Integer caId = response.caList.get(caPos).id;
                    // A matching entry sets the score. When none matches and score is still null,
                    // the fallback below sends the same values, so in CA mode each row carries the
                    // selected CA id and its typed score parsed, or 0.
                    for (GetReportDataResponseLatest.CaScore caScore : subjectDataResponse.caScores) {
                        if (caId.equals(caScore.caId)) {
                            request.caId = caId;
                            try {
                                subject.score = Double.parseDouble(subjectDataResponse.score);
                            } catch (NumberFormatException | NullPointerException exception) {
                                subject.score = 0d;
                            }
                        }
                    }
                    if (subject.score == null) {
                        request.caId = caId;
                        try {
                            subject.score = Double.parseDouble(subjectDataResponse.score);
                        } catch (NumberFormatException | NullPointerException exception) {
                            subject.score = 0d;
                        }
                    }
                }
            } else {
                try {
                    // Exam mode parses the typed score the same way but leaves request.caId unset.
                    subject.score = Double.parseDouble(subjectDataResponse.score);
                } catch (NumberFormatException | NullPointerException e) {
                    subject.score = 0d;
                }
            }
            subjects.add(subject);
        }
        request.subjects = subjects;
        addReport(request);
    }

    private void addReport(AddReportRequest request) {
        // The loading dialog is shown before the post and hidden in both callbacks.
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);

        api.addReport(
                Constants.getHeaders(),
                request
        ).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().isNoConnection()) {
                        if (response.body().isOk()) {
                            // On success the dialog closes the activity once dismissed.
                            showResponseDialog("Success !", response.body().getMessage());
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            // Any other non-OK body shows a failure dialog, which also finishes
                            // the activity when dismissed.
                            showResponseDialog("Failure !", "Unable to add Report");
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    // As with the subject fetch, the server's message is shown when the error body
                    // parses, and the HTTP status message otherwise.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showResponseDialog(String title, String message) {
        // Built on the activity captured in onAttach, so both the success and failure dialogs
        // close the whole screen when OK is pressed.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create();
        builder.show();
    }
}
