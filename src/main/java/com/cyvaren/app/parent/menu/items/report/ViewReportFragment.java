/*
 * Shows one student's report in a fragment and lets the parent save it as a PDF when the
 * subscription and payment rules allow. Each resume, while flag is true, getsubscriptionPaidorNot
 * finds the session and term ids. It takes them from shared preferences in download mode,
 * otherwise from the host activity's intent. It asks the server for the subscription state, stores
 * four subscription fields and then calls apiCalls. apiCalls either downloads the stored PDF link
 * straight away or fetches the session, term, all-CA or single-CA report chosen by the intent
 * "type", draws it in ReportView and lets showHidedownload set up the download icon. Shared
 * preferences carry the file name, the PDF link, the download marker and the ids between this
 * screen, the fee screen and later resumes.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.parent.view.ReportView;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewReportFragment extends Fragment {

    AlertDialog alertDialog;
    private RelativeLayout mainContainer;
    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView closeTextview;

    private String sessionId;
    private String type;
    /**
     * Checked by showHidedownload, which only sets up the download icon while this is false; the
     * "full" case resets it to false before its request.
     */
    private boolean allReport = false;
    private GetStudentReportNewResponse.TermsItem term;
    private GetStudentReportNewResponse.CasItem ca;
    private ArrayList<GetStudentReportNewResponse.CasItem> caList;
    ReportView reportView;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Last report payload that had a non-empty result list; showHidedownload needs it non-null,
     * and its pdfLink is preferred over the stored link when downloading.
     */
    private GetStudentReportResultResponse resultGlobal;
    private TextView downloadedTextView;
    private ImageView downloadReport;

    private String termId;
    /**
     * Key describing the selected report, built in apiCalls' second switch, for example
     * "session_4_term_2".
     */
    private String futurePath;
    /**
     * Readiness flag taken from the intent "status" extra; a download only starts when it equals
     * "ready", ignoring case.
     */
    private String status = "";
    private TextView titleView;
    String title;
    String downloadedFileName;
    /**
     * Set from the getPaidSubscription response before apiCalls runs, so the download click rules
     * always see the values from the latest successful check.
     */
    private boolean subsrption_paid = false;
    private boolean is_subscription_active = false;
    /**
     * Payment state string from the server; the click rules compare it with "not_paid", "paid",
     * "paid_offline" and "awaiting".
     */
    private String status_paid;
    /**
     * Used only for session reports: when true, a session report may be downloaded even while a
     * subscription is active.
     */
    private boolean paid_session_terms;

    /**
     * Creates the preferences helper here because onCreateView reads the stored login data from it
     * and runs after onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
    }

    /**
     * Binds the views and fills the header with the stored user's name, avatar, class and
     * division. No network call is made here; loading starts in onResume.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_report_fragment, container, false);
        reportView = mView.findViewById(R.id.report_view);
        titleView = mView.findViewById(R.id.textView111);
        closeTextview = mView.findViewById(R.id.textClose);
        downloadReport = mView.findViewById(R.id.imageView39);
        downloadedTextView = mView.findViewById(R.id.textView106);
        progressBar = mView.findViewById(R.id.progressBar2);
        mainContainer = mView.findViewById(R.id.main_container);
        userIcon = mView.findViewById(R.id.user_image);
        userName = mView.findViewById(R.id.user_name_field);
        classField = mView.findViewById(R.id.class_field);
        divisionField = mView.findViewById(R.id.division_field);

        // The back button and the close text both hand off to the activity's back handling, so
        // leaving the screen follows whatever the host activity does on back.
        mView.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        String name;
        String path;
        String session;
        LoginResponse loginResponse;

        // Header values come from the login data stored in shared preferences, not from the report
        // response.
        loginResponse = sharedPreferenceManager.getUserInfo().getData();
        // Formatting with "%s" turns a null full name into the text "null" rather than throwing.
        name = String.format("%s", loginResponse.getFullName());
        path = loginResponse.getAvatar();
        session = String.format("Class: %s", loginResponse.getClassField());
        String division = String.format("Division/Arm: %s", loginResponse.getDivisionArm());

        userName.setText(name);
        // Picasso loads the avatar off the main thread and crops it to a circle before placing it
        // in the image view.
        Picasso.get().load(path).transform(new CircleTransform()).into(userIcon);
        classField.setText(session);
        divisionField.setText(division);

        closeTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Reopens the PDF saved earlier. The path uses the same folder and the same stored file
        // name plus ".pdf" as downloadFile, so a stored name "Session 7 Report" opens
        // ".../Reports/Session 7 Report.pdf".
        downloadedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/Reports/");
                String fileName = sharedPreferenceManager.getFileName();
                File outputFile = new File(file, fileName + ".pdf");
                openDownloadFile(outputFile);
            }
        });


        return mView;
    }

    /**
     * First network step of each load. It picks the session and term ids, asks whether the
     * subscription is paid and, only on an OK reply, stores the subscription fields and goes on to
     * apiCalls.
     */
    private void getsubscriptionPaidorNot() {

        String fromDownload = sharedPreferenceManager.getDownload();

        // Download mode is marked by the stored value "download". The session and term ids then
        // come from preferences, which the pay button in showPopUp writes, and the title is the
        // stored file name.
        if (fromDownload != null && fromDownload.equals("download")) {
            sessionId = sharedPreferenceManager.getSessionid();
            status = getActivity().getIntent().getStringExtra("status");
            termId = sharedPreferenceManager.getTermid();
            titleView.setText(sharedPreferenceManager.getFileName());


        } else {
            sessionId = getActivity().getIntent().getStringExtra("session");
            term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
            // With no term extra, the term id becomes empty rather than failing.
            if (term == null) {
                termId = "";
            } else {
                termId = String.valueOf(term.getId());
            }

        }

        Call<BaseResponse> call;
        // A "term" subscription type asks about the chosen term; any other type asks about the
        // whole session and sends an empty term id.
        if (sharedPreferenceManager.getSubscrtiptiontype().equals("term")) {
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, termId, "term");
        } else {
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, "", "session");

        }
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                // Only a successful, non-null, OK body continues to apiCalls. A logout body logs
                // the user out, and any other body does nothing, so no report is loaded.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            subsrption_paid = response.body().subscription_paid;
                            is_subscription_active = response.body().is_subscription_active;
                            status_paid = response.body().payment_status;
                            paid_session_terms = response.body().paid_session_terms;
                            apiCalls();

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For HTTP errors the error body is parsed as a BaseResponse to get the
                    // server's message; if it does not parse, the HTTP status message is shown
                    // instead.
                    Gson gson = new Gson();
                    BaseResponse errrorresponse = null;
                    try {
                        errrorresponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errrorresponse = null;
                    }
                    // The "" + response.message() part applies only when errrorresponse is null;
                    // otherwise the parsed message is shown.
                    Toast.makeText(getActivity(), errrorresponse != null ? errrorresponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads the report itself. In download mode it goes straight to downloadFile with the stored
     * link. Otherwise the first switch sends the request for the intent "type" and sets the title
     * and file name, and the second switch builds futurePath. An unknown type matches neither
     * switch and only sets the title view.
     */
    private void apiCalls() {

        if (getActivity().getIntent() != null) {

            String fromDownload = sharedPreferenceManager.getDownload();
            Call<BaseResponse<GetStudentReportResultResponse>> call;


            // Download mode skips fetching the report, so nothing is drawn and showHidedownload is
            // not called on this path.
            if (fromDownload != null && fromDownload.equals("download")) {

                String pdfLink = sharedPreferenceManager.getPdflink();
                downloadFile(pdfLink, progressBar, downloadedTextView);


            } else {


                // Each case reads session, status and term again from the intent, so these fields
                // always match the current intent rather than what getsubscriptionPaidorNot read.
                type = getActivity().getIntent().getStringExtra("type");
                switch (type) {
                    case "session":
                        // api for session

                        sessionId = getActivity().getIntent().getStringExtra("session");
                        status = getActivity().getIntent().getStringExtra("status");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");

                        // The loading dialog is shown before the request and hidden first thing in
                        // both callbacks, so it closes whether the call succeeds or fails.
                        new ShowDialog(getActivity()).show(true);
                        call = APIClient.getClient().create(ApiInterface.class).getSessionResult(Constants.getHeaders(), sessionId);
                        call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                                new ShowDialog(getActivity()).hide(true);
                                // Stops here if the fragment is no longer attached, because the
                                // rest of the callback needs getActivity().
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        if (response.body().isOk()) {


                                            // A null or empty result list counts as not ready: the
                                            // host activity is closed and the toast uses the
                                            // application context, which stays valid while the
                                            // activity finishes.
                                            if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                                resultGlobal = response.body().getData();
                                                // The link is saved so that a later click, or
                                                // download mode on a later visit, can fall back to
                                                // it when the payload's pdfLink is empty.
                                                sharedPreferenceManager.setPdflink(resultGlobal.pdfLink);
                                                reportView.setData(response.body().getData());
                                                // The type string passed here becomes
                                                // showHidedownload's title parameter, which the
                                                // click rules use to treat session reports
                                                // differently.
                                                showHidedownload(response.body().getData().disabled, "session");

                                            } else {
                                                getActivity().finish();
                                                Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                            }


                                        } else if (response.body().isLogout()) {
                                            Tools.logout(getActivity());
                                        } else {
                                            getActivity().finish();
                                            Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    BaseResponse errrorresponse = null;
                                    try {
                                        errrorresponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                    } catch (JsonParseException e) {
                                        errrorresponse = null;
                                    }
                                    Toast.makeText(getActivity(), errrorresponse != null ? errrorresponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                                new ShowDialog(getActivity()).hide(true);
                                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Title and file name are set as soon as the request is queued. Retrofit
                        // delivers callbacks later on the main thread, so showHidedownload already
                        // sees this name, for example session "7" gives "Session 7 Report".
                        title = "Session Report";
                        downloadedFileName = "Session " + sessionId + " Report";
                        sharedPreferenceManager.setFileName(downloadedFileName);

                        break;
                    case "term":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        status = getActivity().getIntent().getStringExtra("status");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");

                        new ShowDialog(getActivity()).show(true);
                        // The term report request sends the session id and the term id taken from
                        // the term extra.
                        call = APIClient.getClient().create(ApiInterface.class).getTermResult(Constants.getHeaders(), sessionId, String.valueOf(term.getId()));
                        call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                                new ShowDialog(getActivity()).hide(true);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        if (response.body().isOk()) {
                                            if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                                resultGlobal = response.body().getData();
                                                sharedPreferenceManager.setPdflink(resultGlobal.pdfLink);

                                                reportView.setData(response.body().getData());
                                                showHidedownload(response.body().getData().disabled, "term");
                                            } else {
                                                getActivity().finish();
                                                Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                            }


                                        } else if (response.body().isLogout()) {
                                            Tools.logout(getActivity());
                                        } else {
                                            getActivity().finish();
                                            Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    BaseResponse errrorresponse = null;
                                    try {
                                        errrorresponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                    } catch (JsonParseException e) {
                                        errrorresponse = null;
                                    }
                                    Toast.makeText(getActivity(), errrorresponse != null ? errrorresponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                                new ShowDialog(getActivity()).hide(true);
                                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Both the title and the file name come from the term label, so a term
                        // named "First Term" gives "First Term Report".
                        title = term.getTerm() + " Report";
                        downloadedFileName = term.getTerm() + " Report";
                        sharedPreferenceManager.setFileName(downloadedFileName);
                        break;
                    case "full":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        status = getActivity().getIntent().getStringExtra("status");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        caList = (ArrayList<GetStudentReportNewResponse.CasItem>) getActivity().getIntent().getSerializableExtra("caList");

                        // Here the file name is stored before the request is queued; the other
                        // cases store it after enqueue, which works as well because the callback
                        // runs later.
                        title = "Mid Term Report";
                        downloadedFileName = "Mid Term Report";
                        sharedPreferenceManager.setFileName(downloadedFileName);

                        allReport = false;
                        new ShowDialog(getActivity()).show(true);
                        call = APIClient.getClient().create(ApiInterface.class).getResultForAllCa(Constants.getHeaders(), sessionId, String.valueOf(term.getId()));
                        call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                                new ShowDialog(getActivity()).hide(true);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        // Unlike the session and term cases, any not-OK body here,
                                        // a logout one included, closes the activity with the
                                        // not-ready toast.
                                        if (response.body().isOk()) {
                                            if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                                resultGlobal = response.body().getData();
                                                sharedPreferenceManager.setPdflink(resultGlobal.pdfLink);
                                                reportView.setData(response.body().getData());
                                                showHidedownload(response.body().getData().disabled, "full");
                                            } else {
                                                getActivity().finish();
                                                Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            getActivity().finish();
                                            Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    BaseResponse errrorresponse = null;
                                    try {
                                        errrorresponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                    } catch (JsonParseException e) {
                                        errrorresponse = null;
                                    }
                                    Toast.makeText(getActivity(), errrorresponse != null ? errrorresponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                                new ShowDialog(getActivity()).hide(true);
                                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case "ca":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        status = getActivity().getIntent().getStringExtra("status");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        ca = (GetStudentReportNewResponse.CasItem) getActivity().getIntent().getSerializableExtra("ca");
                        new ShowDialog(getActivity()).show(true);
                        // The single-CA request also sends the CA id from the "ca" extra.
                        call = APIClient.getClient().create(ApiInterface.class).getCaResult(Constants.getHeaders(), sessionId, String.valueOf(term.getId()), String.valueOf(ca.getId()));
                        call.enqueue(new Callback<BaseResponse<GetStudentReportResultResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<GetStudentReportResultResponse>> call, Response<BaseResponse<GetStudentReportResultResponse>> response) {
                                new ShowDialog(getActivity()).hide(true);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        if (response.body().isOk()) {
                                            if (response.body().getData().result != null && response.body().getData().result.size() > 0) {
                                                resultGlobal = response.body().getData();
                                                sharedPreferenceManager.setPdflink(resultGlobal.pdfLink);
                                                reportView.setData(response.body().getData());
                                                showHidedownload(response.body().getData().disabled, "ca");

                                            } else {
                                                getActivity().finish();
                                                Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                            }


                                        } else {
                                            getActivity().finish();
                                            Toast.makeText(getActivity().getApplicationContext(), "Report not Ready", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Gson gson = new Gson();
                                    BaseResponse errrorresponse = null;
                                    try {
                                        errrorresponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                    } catch (JsonParseException e) {
                                        errrorresponse = null;
                                    }
                                    Toast.makeText(getActivity(), errrorresponse != null ? errrorresponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<GetStudentReportResultResponse>> call, Throwable t) {
                                new ShowDialog(getActivity()).hide(true);
                                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Combines the term and CA labels, so "First Term" with CA "CA1" gives
                        // "First Term CA1 Report".
                        title = term.getTerm() + " " + ca.getCa() + " Report";
                        downloadedFileName = term.getTerm() + " " + ca.getCa() + " Report";
                        sharedPreferenceManager.setFileName(downloadedFileName);

                        break;
                    default:
                        break;
                }
                // Builds futurePath from the same intent extras the first switch used.
                switch (type) {
                    case "session":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        futurePath = "session_" + sessionId;

                        break;
                    case "term":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        futurePath = "session_" + sessionId + "_term_" + term.getId();
                        break;
                    case "full":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        caList = (ArrayList<GetStudentReportNewResponse.CasItem>) getActivity().getIntent().getSerializableExtra("caList");
                        StringBuilder caids = new StringBuilder();
                        // The CA ids are joined with no separator, so ids 1, 2 and 13 give
                        // "_cas_1213".
                        for (GetStudentReportNewResponse.CasItem ca : caList) {
                            caids.append(ca.getId());
                        }
                        futurePath = "session_" + sessionId + "_term_" + term.getId() + "_cas_" + caids;
                        break;
                    case "ca":
                        sessionId = getActivity().getIntent().getStringExtra("session");
                        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
                        ca = (GetStudentReportNewResponse.CasItem) getActivity().getIntent().getSerializableExtra("ca");
                        futurePath = "session_" + sessionId + "_term_" + term.getId() + "_ca_" + ca.getId();

                        break;
                    default:
                        break;
                }
                // Set after both switches. For an unknown type, title keeps its previous value,
                // which is null on the first load.
                titleView.setText(title);
            }


        }

    }

    /**
     * Assigned in onCreateView; downloadFile receives it to show progress.
     */
    ProgressBar progressBar;
    /**
     * Stays true until a download completes. While true, every onResume reruns the subscription
     * check and the report load; after a download, coming back from the PDF viewer does not
     * reload, and so does not delete the file.
     */
    boolean flag = true;

    /**
     * Saves the PDF at the link to the reports folder in external storage, named after the stored
     * file name with ".pdf". DownloadManager reports progress on the given bar and calls back on
     * completion or error.
     */
    private void downloadFile(String pdfLIkn, ProgressBar progressBar, TextView downloadedTextView) {


        String fileName = sharedPreferenceManager.getFileName();
        File file = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako");
        File folder = new File(file, "Reports");
        // The parent and the Reports folder are created only if they are missing, so the target's
        // directory exists before the download writes to it.
        if (!file.exists()) {
            file.mkdirs();

        }

        if (!folder.exists()) {

            folder.mkdirs();
        }
        File input = new File(folder, fileName + ".pdf");

        new DownloadManager().downloadFile(pdfLIkn, input, getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File outputFile) {
                downloadedTextView.setVisibility(View.VISIBLE);
                downloadReport.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                openDownloadFile(outputFile);
                sharedPreferenceManager.setDownload("");
                flag = false;
            }

            @Override
            public void onError(Exception e) {
                // A failed download removes any partial file so that the downloaded label cannot
                // later open a broken PDF.
                Toast.makeText(getActivity(), "Fail to download File", Toast.LENGTH_LONG).show();
                if (input.exists()) {
                    input.delete();
                }
            }


        }, progressBar);


    }

    /**
     * Opens a saved PDF in another app through a FileProvider content URI. The authority string
     * must match a provider the app declares, and the grant flags let the viewer read the file.
     */
    private void openDownloadFile(File outputFile) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(
                getActivity(),
                "com.cyvaren.gssgwako.provider",
                outputFile);

        target.setData(fileUri);
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Checking for a handler first avoids starting an intent nothing can handle and shows a
        // toast instead.
        if (target.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(target);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the full load on every resume until a download finishes, so coming back from the fee
     * screen fetches the subscription state and the report again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (flag) {
            getsubscriptionPaidorNot();

        }
    }

    /**
     * Prepares the download icon after a report is shown. An existing file with the current file
     * name is deleted, so the downloaded label stays hidden and only a fresh download brings it
     * back. The click handler checks its rules in order and either downloads or shows a popup.
     */
    private void showHidedownload(boolean enable, String title) {

        if (!allReport && resultGlobal != null) {


            String fileName = sharedPreferenceManager.getFileName();
            File inputfile = new File(Environment.getExternalStorageDirectory() + "/GSS Gwako/Reports/" + fileName + ".pdf");

            if (inputfile.exists()) {
                inputfile.delete();
            }

            // The label is hidden and the icon shown; onDownloadCompleted later reverses this.
            downloadedTextView.setVisibility(View.GONE);
            downloadReport.setVisibility(View.VISIBLE);
            downloadReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rules run only when a network connection exists; without one, only a
                    // toast is shown.
                    if (NetworkConnectionsUtil.isConnected(getActivity())) {
                        // A session report with a subscription active but session terms unpaid
                        // gets the online-subscription message and no download.
                        if (title.equals("session") && !paid_session_terms && is_subscription_active) {
                            showPopUp(false, getString(R.string.subscription_mode_online));

                        } else if (title.equals("session") && paid_session_terms || title.equals("session") && !is_subscription_active) {
                            if (status.equalsIgnoreCase("ready")) {


                                // An empty pdfLink in the payload falls back to the link stored in
                                // preferences by the last report response.
                                if (resultGlobal.pdfLink.equals("")) {
                                    downloadFile(sharedPreferenceManager.getPdflink(), progressBar, downloadedTextView);

                                } else {
                                    downloadFile(resultGlobal.pdfLink, progressBar, downloadedTextView);
                                }

                            } else {
                                showPopUp(false, getString(R.string.status_not_ready));

                            }
                        } else if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online") && status_paid.equals("not_paid") && is_subscription_active) {
                            showPopUp(false, getString(R.string.subscription_mode_online));

                        } else if (!is_subscription_active) {
                            if (status.equalsIgnoreCase("ready")) {

                                if (resultGlobal.pdfLink.equals("")) {
                                    downloadFile(sharedPreferenceManager.getPdflink(), progressBar, downloadedTextView);

                                } else {
                                    downloadFile(resultGlobal.pdfLink, progressBar, downloadedTextView);
                                }

                            } else {
                                showPopUp(false, getString(R.string.status_not_ready));

                            }

                        } else if (subsrption_paid && (status_paid.equals("paid") || status_paid.equals("paid_offline"))) {
                            if (status.equalsIgnoreCase("ready")) {

                                if (resultGlobal.pdfLink.equals("")) {
                                    downloadFile(sharedPreferenceManager.getPdflink(), progressBar, downloadedTextView);
                                } else {
                                    downloadFile(resultGlobal.pdfLink, progressBar, downloadedTextView);
                                }

                            } else {
                                showPopUp(false, getString(R.string.status_not_ready));

                            }
                        } else if (subsrption_paid && status_paid.equals("awaiting")) {
                            showPopUp(false, getResources().getString(R.string.awating_popup_value));

                        } else {
                            showPopUp(true, getResources().getString(R.string.pay_your_ict_sims_to_enable_you_download_your_result));
                        }

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    /**
     * Shows a full-screen popup with the given message; the pay button appears only when showpay
     * is true. Pay stores the origin, the term and session ids, then opens FeeActivity;
     * getsubscriptionPaidorNot reads these ids back in download mode.
     */
    public void showPopUp(boolean showpay, String text) {
        final PopupWindow popupInfo;
        popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);
        final LayoutInflater inflater;
        inflater = LayoutInflater.from(getActivity());

        View popView = inflater.inflate(R.layout.custom_dialog_for_pay_subscription, null, false);

        popupInfo.setContentView(popView);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // A background drawable is set together with outside-touchable, so taps outside the
        // content close the popup.
        popupInfo.setOutsideTouchable(true);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button btn_close = popView.findViewById(R.id.btn_close);

        TextView txt_data = popView.findViewById(R.id.txt_data);

        Button btnpay = popView.findViewById(R.id.btn_pay);

        txt_data.setText(text);
        if (showpay) {
            btnpay.setVisibility(View.VISIBLE);
        } else {
            btnpay.setVisibility(View.GONE);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.dismiss();

            }
        });

        btnpay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupInfo.dismiss();
                // These values are what the fee flow and the next getsubscriptionPaidorNot read to
                // return to the same report.
                sharedPreferenceManager.setFromwhere("report");
                sharedPreferenceManager.setTermid(String.valueOf(term.getId()));
                sharedPreferenceManager.setSessionid(sessionId);
                startActivity(new Intent(getContext(), FeeActivity.class));
            }
        });


        // If the activity's window is no longer valid, showing throws BadTokenException; it is
        // caught and printed, so no popup appears and the app does not crash.
        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);


        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


    }

    /**
     * Hides the loading dialog in case a request is still pending when the fragment is destroyed,
     * so the dialog does not stay on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new ShowDialog(getActivity()).hide(true);
    }
}
