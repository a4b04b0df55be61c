/*
 * Shows the signed-in student's name, photo, class and division with two buttons that fetch the
 * session's mid-term report and the termly report for the session and term passed in the host
 * activity's intent. On create and again on every resume it asks the server for the payment state
 * and stores the returned flags. Only when that reply is ok does it fetch the two report file
 * paths. A tap on a button deletes any local copy of that report and then, depending on the stored
 * flags, downloads it into a fixed folder on external storage and opens it, or shows a popup. The
 * popup's optional pay button leads to FeeActivity. Until the paths arrive, both buttons show
 * "Report not found".
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.ContextWrapper;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectEarlyReportFragment extends Fragment implements View.OnClickListener {
    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView sessionReport;
    private TextView termField;
    SharedPreferenceManager sharedPreferenceManager;
    private RelativeLayout mainContainer;
    int termPos;
    /**
     * URL of the report behind the session_report button; it stays null until getEyeReport gets an
     * ok reply with at least one data entry.
     */
    private String mid_term_file_path;
    /**
     * URL of the report behind the term_field button, filled from the same data entry as
     * mid_term_file_path.
     */
    private String termly_file_path;
    /**
     * These flags and status_paid come from the payment-state reply, and together they decide in
     * showHidedownload whether a tap downloads the file or shows a popup.
     */
    private boolean subsrption_paid = false;
    private boolean paid_session_terms;
    private boolean is_subscription_active = false;
    private String termId;
    /**
     * Payment status text from the server; showHidedownload compares it with "not_paid", "paid",
     * "paid_offline" and "awaiting".
     */
    private String status_paid;
    /**
     * Term taken from the host intent; its id goes into both server calls and the pay flow, and
     * its name labels the term button.
     */
    private GetStudentReportNewResponse.TermsItem term;
    private String sessionId;

    /**
     * Arguments are read from the host activity's intent, not from fragment arguments, so the
     * activity must be started with "term" and "session" extras; termPos defaults to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        termPos = getActivity().getIntent().getIntExtra("termPos", 0);
        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
        sessionId = getActivity().getIntent().getStringExtra("session");
        // onResume calls this again, so on first display the payment check runs twice, and it also
        // runs again after returning from FeeActivity.
        getsubscriptionPaidorNot();
    }

    @Override
    public void onResume() {
        super.onResume();
        getsubscriptionPaidorNot();
    }

    /**
     * Requests the payment state for this session, using the term or the whole session as the
     * stored subscription type says, and on success chains into getEyeReport.
     */
    private void getsubscriptionPaidorNot() {
        new ShowDialog(getActivity()).show(true);

        Call<BaseResponse> call;
        // A missing term is sent as an empty term id rather than failing here.
        if (term == null) {
            termId = "";
        } else {
            termId = String.valueOf(term.getId());
        }
        // For a "term" subscription the term id and "term" are sent; for any other type the term
        // id is left empty and "session" is sent, so one session-wide state is returned.
        if (new SharedPreferenceManager(getActivity()).getSubscrtiptiontype().equals("term")) {
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, termId, "term");
        } else {
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, "", "session");
        }
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            subsrption_paid = response.body().subscription_paid;
                            is_subscription_active = response.body().is_subscription_active;
                            status_paid = response.body().payment_status;
                            // sharedPreferenceManager is the instance created in onCreateView,
                            // which has already run by the time this network reply arrives.
                            sharedPreferenceManager.setSUBSCRIPTIOMode(response.body().sub_type);
                            paid_session_terms = response.body().paid_session_terms;

                            // The report paths are fetched only after the flags are stored, so a
                            // download decision never uses paths without flags from the same
                            // round.
                            getEyeReport();
                        }

                        // The logout flag is checked whether or not the reply is ok.
                        if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For an HTTP error the body is parsed as a BaseResponse to show its message;
                    // unparseable JSON falls back to the HTTP status message.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // Because of operator precedence the "" + applies only to the fallback branch,
                    // which turns a null status message into the text "null" rather than failing.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network or conversion failures hide the dialog and show the exception message;
                // the stored flags keep their previous values.
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Loads the report file paths for this session and term; only the first data entry is used; an
     * empty data list leaves both paths null, so the buttons show "Report not found".
     */
    public void getEyeReport() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getEyeReport(Constants.getHeaders(), sessionId, term.getId()).enqueue(new Callback<GetEyeReportresponse>() {
            @Override
            public void onResponse(Call<GetEyeReportresponse> call, Response<GetEyeReportresponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            if (!response.body().getData().isEmpty()) {
                                mid_term_file_path = (response.body().getData().get(0)).mid_term_file_path;
                                termly_file_path = (response.body().getData().get(0)).termly_file_path;
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<GetEyeReportresponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_early_report, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        mainContainer = view.findViewById(R.id.mainContainer);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        // This instance is shared with the network callbacks, the download rules and the pay
        // button.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));

        sessionReport = view.findViewById(R.id.session_report);
        termField = view.findViewById(R.id.term_field);
        // Both buttons go to onClick, which tells them apart by view id.
        sessionReport.setOnClickListener(this);
        termField.setOnClickListener(this);
        // For example, a term named "First Term" gives the label "First Term Report".
        termField.setText(term.getTerm() + " Report");

        return view;
    }

    /**
     * Both branches follow the same rule: a null or empty path shows "Report not found", and
     * otherwise any saved copy is deleted before showHidedownload decides what to do.
     */
    @Override
    public void onClick(View view) {
        int itemId = view.getId();
        if (itemId == R.id.session_report) {
            if (mid_term_file_path != null) {
                if (!mid_term_file_path.isEmpty()) {
                    // getFile also creates the report folders as a side effect, so they exist even
                    // if no download follows.
                    File file = getFile(mid_term_file_path);
                    if (file.exists()) {
                        file.delete();
                        showHidedownload(mid_term_file_path);
                    } else {
                        showHidedownload(mid_term_file_path);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.term_field) {
            if (termly_file_path != null) {
                if (!termly_file_path.isEmpty()) {
                    File file = getFile(termly_file_path);
                    if (file.exists()) {
                        file.delete();
                        showHidedownload(termly_file_path);
                    } else {
                        showHidedownload(termly_file_path);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The file name is the last segment of the URL path; for example, a URL whose path ends in
     * "/reports/term1.pdf" is saved as "term1.pdf" under Sample Academy/Reports/EYEReports.
     */
    private void showHidedownload(String url) {
        Uri uri = Uri.parse(url);
        String file_name = uri.getLastPathSegment();
        File file = new File(Environment.getExternalStorageDirectory() + "/" + "Sample Academy" + "/Reports" + "/EYEReports" + "/" + file_name);
        if (file.exists()) {
            file.delete();
        }
        // When there is no connection nothing further happens and no message is shown.
        if (NetworkConnectionsUtil.isConnected(getActivity())) {

            // The checks run in order and the first match wins. Paid session terms always
            // download. Online mode with an unpaid but active subscription shows an info popup
            // without a pay button. An inactive subscription downloads. A paid or offline-paid
            // subscription downloads. An awaiting payment shows an info popup. For example, an
            // active subscription with status "not_paid" outside online mode falls through to the
            // last branch and gets the popup with the pay button.
            if (paid_session_terms) {
                downloadFile(url, file_name);
            } else if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online") && (status_paid.equals("not_paid") && is_subscription_active)) {
                showPopUp(false, getString(R.string.subscription_mode_online));
            } else if (!is_subscription_active) {
                downloadFile(url, file_name);
            } else if (subsrption_paid && (status_paid.equals("paid") || status_paid.equals("paid_offline"))) {
                downloadFile(url, file_name);
            } else if (subsrption_paid && status_paid.equals("awaiting")) {
                showPopUp(false, getResources().getString(R.string.awating_popup_value));
            } else {
                showPopUp(true, getResources().getString(R.string.pay_your_ict_sims_to_enable_you_download_your_result));
            }
        }
    }

    /**
     * flag decides whether the pay button is shown; the close button and a touch outside the popup
     * both dismiss it.
     */
    public void showPopUp(boolean flag, String message) {
        PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_for_pay_subscription, null, false);
        popupInfo.setContentView(customView);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setOutsideTouchable(true);
        // A transparent background drawable is set so the full-screen popup shows only its own
        // layout and outside touches can dismiss it.
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button close = customView.findViewById(R.id.btn_close);
        TextView txt_message = customView.findViewById(R.id.txt_data);
        Button pay = customView.findViewById(R.id.btn_pay);
        txt_message.setText(message);
        if (flag) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupInfo.dismiss();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupInfo.dismiss();
                // The report context is stored in preferences before FeeActivity starts, so the
                // fee screen knows it was opened from a report and which term and session to
                // charge.
                sharedPreferenceManager.setFromwhere("report");
                sharedPreferenceManager.setTermid(String.valueOf(term.getId()));
                sharedPreferenceManager.setSessionid(sessionId);
                startActivity(new Intent(getContext(), FeeActivity.class));
            }
        });
        // BadTokenException is caught so that a popup requested after the fragment's window is
        // gone is dropped instead of crashing the app.
        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same Sample Academy/Reports/EYEReports folder chain used by getFile, creating
     * each level if it is missing, then downloads the URL into it.
     */
    private void downloadFile(String url, String fileName) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + "Sample Academy");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        directory = new File(directory, "Reports");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        directory = new File(directory, "EYEReports");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, fileName);

        new DownloadManager().downloadFile(url, file, getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                // A finished download is opened at once in an external viewer.
                openDownloadFile(file);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(getActivity(), "Fail to download File", Toast.LENGTH_LONG).show();
                // A failed download removes any partial file so the next tap starts fresh.
                if (file.exists()) {
                    file.delete();
                }
            }
        }, null);
    }

    /**
     * Maps a report URL to its local file by last path segment and creates the folder chain as it
     * goes; the returned file may not exist.
     */
    private File getFile(String url) {

        Uri uri = Uri.parse(url);

        ContextWrapper contextWrapper = new ContextWrapper(getActivity());
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + "Sample Academy");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(dir, "Reports");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(dir, "EYEReports");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, uri.getLastPathSegment());

    }

    /**
     * Shares the downloaded file as a content URI from the FileProvider with the given authority,
     * granting the viewer read and write access to it.
     */
    private void openDownloadFile(File file) {
        Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
        Uri fileurl = FileProvider.getUriForFile(getActivity(),
                "com.cyvaren.gssgwako.provider",
                file);

        intentShareFile.setData(fileurl);
        intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // resolveActivity is checked first, so a device with no app for the file type gets a
        // message instead of an ActivityNotFoundException.
        if (intentShareFile.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intentShareFile);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

}
