/*
 * Shows the transfer letter inside a tab, with one button that downloads the letter's PDF and then
 * opens it. onViewCreated binds the views, wires the button and starts the server request. A reply
 * with data is stored and drawn by updateUi, while an empty or failed reply shows the no-letter
 * text. Downloads go to the same local path scheme as the full-screen version, so a letter saved
 * by either screen is found by the other.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferLetterFragmentTab extends Fragment {

    private TextView noLetterAddedView;
    private View transferletterView;
    private TextView transferSchool;
    private TextView transferLetterTo ;
    private Button downLoad ;
    private ProgressBar progressBar;
    /**
     * The latest letter stays null until a successful reply carries data; the button does nothing
     * while it is null or has no PDF link.
     */
    private GetTransferLetterResponse getTransferLetterResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.frag_transfer_letter, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        noLetterAddedView = view.findViewById(R.id.noLetterAdded);
        transferletterView = view.findViewById(R.id.transferLayout);
        transferSchool = view.findViewById(R.id.transferSchool);
        transferLetterTo = view.findViewById(R.id.transferLetterTo);
        downLoad = view.findViewById(R.id.downloadLetter);
        progressBar = view.findViewById(R.id.progressBar);
        // The first tap downloads the letter; once a local copy exists, updateUi or
        // onDownloadCompleted replaces this listener with one that opens that copy.
        downLoad .setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            if (getTransferLetterResponse != null) {
                if (!TextUtils.isEmpty(getTransferLetterResponse.pdfLink)) {
                    downloadFile(getTransferLetterResponse.pdfLink, progressBar, downLoad);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request is sent only after the views are bound, since its callback writes into them.
        getTransferLetter();
    }

    private void getTransferLetter() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetTransferLetterResponse>> apiCall = apiInterface.getTransferLetter(Constants.getHeaders());
        apiCall.enqueue(new Callback<BaseResponse<GetTransferLetterResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetTransferLetterResponse>> call, @NonNull Response<BaseResponse<GetTransferLetterResponse>> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            if (response.body().getData() != null) {
                                getTransferLetterResponse = response.body().getData();
                                // The no-letter text is hidden explicitly here, so a letter that
                                // arrives after that text was shown replaces it.
                                noLetterAddedView.setVisibility(View.GONE);
                                updateUi();
                            } else {
                                noLetterAddedView.setVisibility(View.VISIBLE);
                            }

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }

                } else {
                    // The error body is parsed, but only the no-letter text is shown; unlike the
                    // full-screen version, no toast appears for an HTTP error.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    noLetterAddedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetTransferLetterResponse>> call, @NonNull Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // Adding "" shows "null" when the throwable has no message.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This makes the letter layout visible and, if the PDF is already saved at getFile's path,
     * turns the button into "View Letter" pointing at that copy.
     */
    private void updateUi() {
        transferletterView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(getTransferLetterResponse.pdfLink) && getFile(getTransferLetterResponse.pdfLink).exists() ) {
            downLoad.setOnClickListener(v->{
                openDownloadFile(getFile(getTransferLetterResponse.pdfLink));
            });
            downLoad.setText("View Letter");
        }

        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        // append adds the user's name and the destination school after whatever text these views
        // already hold, rather than replacing it.
        transferLetterTo.append(data.getFullName());
        transferSchool.append(getTransferLetterResponse.transferredTo);
    }

    //local path of the letter's PDF, creating its folders if needed
    private File  getFile(String pdfLink){
        // The path is the app folder at the external storage root, then Transfer, then the link's
        // last path segment plus ".pdf"; a link ending in /letters/abc gives Transfer/abc.pdf. The
        // folders are created as a side effect of building the path.
        Uri uri = Uri.parse(pdfLink);
        File appDirectory  =new File(Environment.getExternalStorageDirectory() + "/GSS Gwako" );
        if(!appDirectory.exists()){
            appDirectory.mkdirs();
        }

        File  staffDirectory = new File(appDirectory,"Transfer" );
        if(!staffDirectory.exists()){
            staffDirectory.mkdirs();
        }

        File  downlodFile = new File(staffDirectory,""+uri.getLastPathSegment()+".pdf");



        return downlodFile;
    }
    private  void  openDownloadFile(File downlodFile){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI uses the app's FileProvider authority, and getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        intent.setData(FileProvider.getUriForFile(getActivity(),"com.cyvaren.gssgwako.provider",downlodFile));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If no installed app handles the view intent, a toast is shown instead of starting the
        // activity.
        if(intent.resolveActivity(getActivity().getPackageManager() )!= null){
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(),"No Application found to open this file.",Toast.LENGTH_SHORT).show();
        }
    }

    //downloadFile
    private  void downloadFile(String fileUrl, ProgressBar progressBar ,View view ){
        // The button stays disabled until one of the listener callbacks enables it again, which
        // blocks duplicate downloads.
        downLoad.setEnabled(false);
        File  downlodFile =  getFile(fileUrl);
        new DownloadManager().downloadFile(fileUrl, downlodFile, getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File output) {
                downLoad.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // After a successful download the button opens the saved copy, and the letter is
                // shown at once.
                downLoad.setOnClickListener(v->{openDownloadFile(getFile(getTransferLetterResponse.pdfLink));});
                downLoad.setText("View Letter");
                openDownloadFile(output);
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(getActivity(), "Fail to download File", Toast.LENGTH_LONG).show();
                // The partial file is removed so that updateUi does not later mistake it for a
                // finished download.
                if(downlodFile.exists()){
                    downlodFile.delete();
                }
                downLoad.setEnabled(true);
            }
        },progressBar);
    }
}
