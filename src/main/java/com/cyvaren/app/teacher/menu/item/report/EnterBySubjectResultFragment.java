/*
 * Lets a teacher enter one score per student for a single subject, either for one continuous
 * assessment (CA) or for the term exam, and then upload those scores. onCreate reads the subject,
 * session, term and CA selection from the host activity's intent and fetches the students.
 * onCreateView fills the header and builds the score list adapter, and search narrows that list by
 * name. Upload runs verifyEntries, which stops if an enabled student has no score and otherwise
 * copies entered scores into the CA or term fields. uploadResult then makes one request per listed
 * student, and addReport posts them and offers a retry for failures. caPos, termPos, response and
 * subjectReportDataItems are shared by every step, and a caPos other than -1 selects CA mode.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterBySubjectResultFragment extends Fragment {
    private ImageView userIcon;
    private EditText searchEt;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView termSesion;
    private TextView sessiom;
    /**
     * Session chosen by the caller; its id goes into the student query and every upload request,
     * and its data text is shown in the header.
     */
    private GetSessionList.SessionData session;
    /**
     * Index into subjectReportDataItems.termData that picks the term; the same index supplies the
     * term name, the term id for the student query and the term id of each request.
     */
    private Integer termPos;
    /**
     * Index into response.caList for the CA being scored, or -1 for the term exam score; every
     * CA-versus-term branch below tests this value.
     */
    private Integer caPos;
    /**
     * Created lazily in showResponseDialog and reused for each later result dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Upper limit handed to the adapter; defaults to 0 when the intent has no "max_score" extra.
     */
    private Integer maxScore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that the dialogs built in showResponseDialog and showErrorDialog have a context.
        activity = (Activity) context;
    }

    private Activity activity;
    private SharedPreferenceManager sharedPreferenceManager;
    private String subjectId;
    private EnterSubjectStudentAdapter adapter;
    private ProgressHUD progressHUD;
    private int divisionId;
    /**
     * Set to the number of requests built in uploadResult.
     */
    private int noOfStudents;
    private int n = 1;
    /**
     * Report data from the intent; only its caList is read here, to name the CA, get its id and
     * match CA score entries.
     */
    GetReportDataResponseLatest response;
    /**
     * Full student list from the server, kept apart from the adapter's list so that clearing a
     * search can restore every student.
     */
    private List<GetReportDataResponseLatest.Student> students;
    private TextView uploadBtn;
    private RecyclerView recyclerView;
    private TextView caTitle;
    /**
     * Term data for the subject; termData.get(termPos) must exist, or the lookups in onCreate,
     * onCreateView and uploadResult throw.
     */
    private GetReportDataResponseLatest.SubjectReportDataItem subjectReportDataItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every input comes from the host activity's intent, so this fragment needs an activity
        // started with these extras; a missing "session" or "subjectReportData" extra leaves a
        // null that the query below dereferences.
        response = (GetReportDataResponseLatest) getActivity().getIntent().getSerializableExtra("result");
        subjectId = getActivity().getIntent().getStringExtra("subject");
        termPos = getActivity().getIntent().getIntExtra("termPos", 0);
        caPos = getActivity().getIntent().getIntExtra("caPos", 0);
        session = (GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("session");
        maxScore = getActivity().getIntent().getIntExtra("max_score", 0);
        divisionId = getActivity().getIntent().getIntExtra("division_id", 0);
        subjectReportDataItems = (GetReportDataResponseLatest.SubjectReportDataItem) getActivity().getIntent().getSerializableExtra("subjectReportData");
        ShowDialog showDialog = new ShowDialog(getActivity());
        // The loading dialog stays up until the callback hides it, on success or on failure.
        showDialog.show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Ids go out as strings, so session.id + "" turns an id of 12 into "12".
        apiInterface.getStudentsBySubject(Constants.getHeaders(), subjectId, session.id + "", subjectReportDataItems.termData.get(termPos).termId + "", divisionId + "")
                .enqueue(new Callback<BaseResponse<List<GetReportDataResponseLatest.Student>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Response<BaseResponse<List<GetReportDataResponseLatest.Student>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The body's own flags pick the outcome: no connection gives a
                                // toast, ok loads the students, a logout with a school name shows
                                // a popup, and any other case logs the user out.
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // The adapter shows the fetched list, and the same list is
                                    // kept in students as the unfiltered source for search.
                                    adapter.setData(response.body().getData());
                                    students = response.body().getData();
                                } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                    Tools.showPopupSuccess(response.body(), getActivity());
                                } else {
                                    Tools.logout(getActivity());
                                }
                            }

                        } else {
                            // Non-2xx responses are expected to carry a BaseResponse JSON body
                            // with a message; otherwise the HTTP status message is shown.
                            BaseResponse errorResponse = null;
                            try {
                                errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                errorResponse = null;
                            }
                            // The fallback concatenates the HTTP status message with an empty
                            // string, so a null message shows as the text "null" and not as an
                            // empty toast.
                            Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // Network or conversion failures also close the loading dialog first, then
                        // show the throwable's message.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.enter_student_result_fragment, container, false);
        root.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = root.findViewById(R.id.user_image);
        userName = root.findViewById(R.id.user_name_field);
        searchEt = root.findViewById(R.id.search);
        ImageView searchButton = root.findViewById(R.id.searchBtn);
        classField = root.findViewById(R.id.class_field);
        divisionField = root.findViewById(R.id.department);
        termSesion = root.findViewById(R.id.term_sesion);
        sessiom = root.findViewById(R.id.textView645);
        caTitle = root.findViewById(R.id.textView643);
        uploadBtn = root.findViewById(R.id.upload_btn);
        // The view_cint element is hidden but still takes up its space in the layout.
        root.findViewById(R.id.view_cint).setVisibility(View.INVISIBLE);
        termSesion.setText(subjectReportDataItems.termData.get(termPos).term);
        // A CA named "test 1" gives the title "TEST 1 Score"; with caPos -1, a term named "first"
        // gives "FIRST Exam Score".
        if (caPos != -1) {
            GetReportDataResponseLatest.Ca ca = response.caList.get(caPos);
            caTitle.setText(ca.ca.toUpperCase() + " Score");
        } else {
            caTitle.setText(subjectReportDataItems.termData.get(termPos).term.toUpperCase() + " Exam Score");
        }
        sessiom.setText(session.data);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // Name, avatar, staff type and user type in the header all come from the logged-in user
        // stored in shared preferences.
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));

        String userProfileUrl = loginResponse.getAvatar();
        // Picasso loads the avatar off the main thread and crops it to a circle with
        // CircleTransform.
        Picasso.get().load(userProfileUrl).transform(new CircleTransform()).into(userIcon);
        classField.setText(loginResponse.getStaffType());

        divisionField.setText(loginResponse.getUserType());

        recyclerView = root.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        if (caPos != -1) {
            // In CA mode the adapter gets the selected CA's id; in term mode it gets 0 in that
            // place. students may still be null here if the fetch in onCreate has not returned
            // yet.
            adapter = new EnterSubjectStudentAdapter(getActivity(), students, session.id, response.caList.get(caPos).id, subjectReportDataItems.termData.get(termPos).termId, subjectId, maxScore);
        } else {
            adapter = new EnterSubjectStudentAdapter(getActivity(), students, session.id, 0, subjectReportDataItems.termData.get(termPos).termId, subjectId, maxScore);
        }
        // Stable ids let the RecyclerView keep track of rows when setData swaps in a filtered
        // list.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploading always goes through validation first, and verifyEntries calls
                // uploadResult only when every enabled student has a score.
                verifyEntries();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                String query = searchEt.getText().toString();
                // Explicit searches report an empty query or no matches in a dialog, while live
                // typing below filters silently.
                if (!TextUtils.isEmpty(query)) {
                    searchStudent(query, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String query = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        searchStudent(query, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the key event open to the default editor handling after
                // the search has run.
                return false;
            }

        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text refilters the list, and clearing the field, including the
                // clear done by showErrorDialog's OK button, puts the full students list back.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStudent(s.toString(), false);
                } else {
                    adapter.setData(students);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return root;
    }

    private void showResponseDialog(String title, String message) {
        // The builder is made only once and then reused, so each call just replaces its title,
        // message and button.
        if (builder == null) {
            builder = new AlertDialog.Builder(activity);
            builder.create();
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing this dialog also finishes the host activity, so a success or failure
                // result ends the screen.
                activity.finish();
            }
        });
        builder.show();
    }

    private void addReport(AddReportRequest request) {
    }

    private void verifyEntries() {
        boolean noError = true;
        // First pass only checks: any enabled student with an empty score counts as an error, and
        // no data is changed.
        for (int i = 0; i < adapter.getData().size(); i++) {
            GetReportDataResponseLatest.Student student = adapter.getData().get(i);
            boolean reportEnabled = adapter.isReportEnabed(i);
            if (reportEnabled && TextUtils.isEmpty(student.score)) {
                noError = false;
            }
        }

        if (!noError) {
            showEntryErrorDialog();
            // The adapter is told there is an error so it can mark the rows that need attention.
            adapter.setHasError(true);
        } else {
            // Second pass writes entered scores into the fields that uploadResult reads: CA score
            // entries in CA mode, termScore in term mode.
            for (int i = 0; i < adapter.getData().size(); i++) {
                GetReportDataResponseLatest.Student student = adapter.getData().get(i);
                boolean reportEnabled = adapter.isReportEnabed(i);
                if (reportEnabled) {
                    if (caPos != -1) {
                        if (student.caScores != null && !student.caScores.isEmpty()) {
                            List<GetReportDataResponseLatest.CaScore> caScore = student.caScores;
                            for (GetReportDataResponseLatest.CaScore caScore1 : caScore) {
                                for (GetReportDataResponseLatest.Ca ca : response.caList) {
                                    // A CA score entry takes the student's entered score when its
                                    // caId matches any CA in response.caList.
                                    if (ca.id == caScore1.caId) {
                                        caScore1.score = student.score;
                                    }
                                }
                            }
                        }
                    } else {
                        // A lone "." is rejected with a toast, as in the CA path. Otherwise the
                        // entered score must parse as a double here, or parseDouble throws.
                        if (student.score.equals(".")) {
                            Toast.makeText(getActivity(), "Invalid number", Toast.LENGTH_SHORT).show();
                        } else {
                            student.termScore = Double.parseDouble(student.score);
                        }
                    }
                } else {
                    // Students switched off without a score are sent with a zero score
                    if (TextUtils.isEmpty(student.score)) {
                        // In CA mode only the matching entries that are still empty are set to
                        // "0", so a score already stored stays as it was.
                        if (caPos != -1) {
                            if (student.caScores != null) {
                                List<GetReportDataResponseLatest.CaScore> caScore = student.caScores;
                                for (GetReportDataResponseLatest.CaScore caScore1 : caScore) {
                                    for (GetReportDataResponseLatest.Ca ca : response.caList) {
                                        if (ca.id == caScore1.caId && TextUtils.isEmpty(caScore1.score)) {
                                            caScore1.score = "0";
                                        }
                                    }
                                }
                            }
                        } else {
                            // A term score that was already set is kept; only a null one becomes
                            // 0.0.
                            if (student.termScore == null) {
                                student.termScore = 0.0;
                            }
                        }
                    }
                }
            }
            // Upload starts only after both passes have finished over the whole list.
            uploadResult();
        }

    }

    private void showEntryErrorDialog() {
        SpannableString spannableString = new SpannableString("Complete score entry of the students highlighted in RED or switch off their score entry as not taking subject");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Offsets 52 to 55 cover exactly the word "RED" in the message: the 52 characters before
        // it are "Complete score entry of the students highlighted in ".
        spannableString.setSpan(foregroundColorSpan, 52, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error!")
                .setMessage(spannableString)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void uploadResult() {
        // The progress dialog is shown at once and is hidden here only when there is nothing to
        // send; otherwise addReport's onComplete hides it.
        progressHUD = ProgressHUD.show(getActivity(), "", false, null);
        // Requests come from the adapter's current list, so after a search only the filtered
        // students are uploaded.
        if (adapter.getData() != null && !adapter.getData().isEmpty()) {
            noOfStudents = adapter.getData().size();
            List<AddReportRequest> reportRequests = new ArrayList<>();
            for (int i = 0; i < adapter.getData().size(); i++) {
                AddReportRequest request = new AddReportRequest();
                // The request type tells the server whether the score is for a CA ("ca") or for
                // the term exam ("term").
                if (caPos != -1) {
                    request.type = "ca";
                } else {
                    request.type = "term";
                }
                AddReportRequest.Subject subj = new AddReportRequest.Subject();
                // subjectId must be a numeric string, or Integer.valueOf throws
                // NumberFormatException.
                subj.subjectId = Integer.valueOf(subjectId);
                request.termId = subjectReportDataItems.termData.get(termPos).termId;
                request.sessionId = session.id;
                GetReportDataResponseLatest.Student student = adapter.getData().get(i);
                if (caPos != -1) {
                    if (student.caScores != null && !student.caScores.isEmpty()) {
                        Integer caId = response.caList.get(caPos).id;
                        List<GetReportDataResponseLatest.CaScore> caScore = student.caScores;
                        for (GetReportDataResponseLatest.CaScore caScore1 : caScore) {
                            // Only the score entry for the selected CA goes into the request, even
                            // if the student has entries for other CAs.
                            if (caScore1.caId.equals(caId)) {
                                request.caId = caId;
                                if (caScore1.score.equals(".")) {
                                    Toast.makeText(getActivity(), "Invalid number", Toast.LENGTH_SHORT).show();
                                } else {
                                    subj.score = Double.valueOf(caScore1.score);
                                }
                            }
                        }
                    } else {
                        // Students with no CA score entries send their raw entered score, parsed
                        // as a double.
                        request.caId = response.caList.get(caPos).id;
                        subj.score = Double.valueOf(student.score);
                    }
                } else {
                    // In term mode the score is the termScore that verifyEntries set, which is 0.0
                    // for a switched-off student without a score.
                    subj.score = student.termScore;
                }
                List<AddReportRequest.Subject> subjectList = new ArrayList<>();
                // Switched-off students are still sent, marked with is_disabled set to true.
                subj.is_disabled = !adapter.isReportEnabed(i);
                subjectList.add(subj);
                request.subjects = subjectList;

                request.studentId = String.valueOf(student.studentId);
                reportRequests.add(request);
            }
            addReport(reportRequests);
        } else {
            progressHUD.hideDialog();
            Toast.makeText(getActivity(), "No Students found for update", Toast.LENGTH_SHORT).show();
        }
    }

    private void addReport(List<AddReportRequest> addReportRequests) {
        progressHUD.show();
        try {
            // Requests whose response comes back with status code 1 are collected here and offered
            // again through the retry dialog.
            List<AddReportRequest> retryReqests = new ArrayList<>();
            // Each student's report is posted separately, up to three at a time
            Observable.fromIterable(addReportRequests)
                    .flatMap(request -> addReportAsync(request))
                    .subscribeOn(Schedulers.from(Executors.newFixedThreadPool(3)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<AddReportRequest>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse<AddReportRequest> response) {
                            // Status code 1 is the failure marker that addReportAsync sets when
                            // the post returns "error"; the getActivity check avoids a toast after
                            // the fragment has been detached.
                            if (response.getStatusCode() == 1 && getActivity() != null) {
                                Toast.makeText(getActivity(), "Error while uploading", Toast.LENGTH_SHORT).show();
                                retryReqests.add(response.getData());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // After an error no more items arrive, so every request is put back in
                            // the retry list and the failure dialog is shown.
                            retryReqests.clear();
                            retryReqests.addAll(addReportRequests);
                            e.printStackTrace();
                            showResponseDialog("Failure !","Unable to add Report");
                        }

                        @Override
                        public void onComplete() {
                            // With no failures the success dialog appears, and its OK button
                            // finishes the activity; otherwise the user can resend only the failed
                            // requests.
                            if (retryReqests.isEmpty()) {
                                showResponseDialog("Success","Report Added");
                            } else {
                                showRetryUploadDialog(retryReqests);
                            }
                            progressHUD.hideDialog();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRetryUploadDialog(List<AddReportRequest> addReportRequests) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Upload Fail")
                .setMessage("Unable to upload report . Please try again")
                .setPositiveButton("Upload", (dialog, which) -> {
                    dialog.dismiss();
                    // A retry sends only the failed subset again through the same pipeline, so it
                    // can repeat until every request succeeds or the user cancels.
                    addReport(addReportRequests);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();
    }


    private Observable<BaseResponse<AddReportRequest>> addReportAsync(AddReportRequest request) {
        // The post runs when the observable is subscribed, so it happens on the upload pool thread
        // and not on the main thread.
        return Observable.fromCallable(() -> {
            String postUrl = "https://school-app.example/api/report/entry";
            Gson gson = new Gson();
            // Each request is serialized with Gson as the JSON body of its own POST.
            String jsonStudentRequest = gson.toJson(request);

            String jsonRequest = jsonStudentRequest;
            RequestBody requestBody = RequestBody.create(Constants.JSON, jsonRequest);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
            // The header carries the stored access token as a bearer token.
            Headers headers = new Headers.Builder().add("authorization", "Bearer " + sharedPreferenceManager.getAccessToken())
                    .add("content-type", "application/json").build();

            ServerApi api = new ServerApi();
            String response = api.sendPostRequest(getActivity(), postUrl, headers, requestBody);
            BaseResponse<AddReportRequest> crashLog;
            // The string "error" returned by sendPostRequest is treated as failure: a response
            // with status code 1 is built and carries the request, so onNext can queue it for a
            // retry.
            if (response.equals("error")) {
                crashLog = new BaseResponse<>();
                crashLog.setStatusCode(1);
                crashLog.setData(request);
            } else {
                // Any other reply is parsed as a raw BaseResponse, and its status code decides in
                // onNext whether it counts as a failure.
                Type type = new TypeToken<BaseResponse>() {
                }.getType();
                crashLog = new Gson().fromJson(response, type);
            }
            Log.i("Student Report", "For Student Id :" + request.studentId + response);
            return crashLog;
        });
    }


    /**
     * Filtering is a case-insensitive substring match on student names, so "ann" matches "Joanne";
     * the full students list is never changed, only the adapter's data.
     */
    private void searchStudent(final String query, boolean showError) {
        List<GetReportDataResponseLatest.Student> filteredStudentList = new ArrayList<>();
        if (students != null && !students.isEmpty()) {
            for (int i = 0; i < students.size(); i++) {
                GetReportDataResponseLatest.Student student = students.get(i);
                if (student.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredStudentList.add(student);
                }
            }
            if (!filteredStudentList.isEmpty()) {
                adapter.setData(filteredStudentList);
            } else {
                // With no match, the list is emptied in both modes, but only an explicit search
                // also shows the warning dialog.
                if (showError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>());
                } else {
                    adapter.setData(new ArrayList<>());
                }
            }
        } else {
            // When no students have loaded, the displayed list is left as it is, and only an
            // explicit search warns.
            if (showError) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Warning!");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the field fires the text watcher with empty text, which restores the
                // full student list.
                searchEt.setText("");
            }
        });

        builder.create();

        builder.show();
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the fragment's root view, so this must run while the view
        // exists; getView() is null before onCreateView and after the view is destroyed.
        imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }
}
