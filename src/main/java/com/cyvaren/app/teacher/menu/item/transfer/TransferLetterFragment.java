/*
 * Shows the logged-in staff member's header and their transfer letter fetched from the server, and
 * lets them download the letter's PDF and open it in another app. onViewCreated binds the views,
 * fills the header from stored login data and starts the request. A successful reply with data is
 * kept in getTransferLetterResponse and drawn by updateUi, while an empty or failed reply shows
 * the no-letter text. The download icon saves the PDF through DownloadManager to the path getFile
 * builds, and openDownloadFile hands that file to a viewer through a FileProvider URI.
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
import android.widget.ImageView;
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
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferLetterFragment extends Fragment {

    private TextView noLetterAddedView;
    private View transferletterView;
    private TextView transferSchool;
    private TextView transferTOO;
    private TextView transferDate;
    private TextView downLoad ;
    private ImageView downLoadIcon;
    private ProgressBar progressBar;
    /**
     * The latest letter from the server stays null until a successful reply carries data; the
     * click handlers read it and do nothing while it is null.
     */
    private GetTransferLetterResponse getTransferLetterResponse;
    private TextView userName;
    private ImageView userIcon;
    private TextView classField;
    private TextView divisionField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.activity_transfer_letter, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", data.getFullName()));
        Picasso.get()
                .load(data.getAvatar())
                .transform(new CircleTransform())
                .into(userIcon);
        classField.setText(data.getStaffType());
        divisionField.setText(data.getUserType());
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        noLetterAddedView = view.findViewById(R.id.noLetterAdded);
        transferletterView = view.findViewById(R.id.transferLayout);
        transferSchool = view.findViewById(R.id.transferSchool);
        transferTOO = view.findViewById(R.id.transferTOO);
        transferDate = view.findViewById(R.id.transferDate);
        downLoad = view.findViewById(R.id.downloadText);
        downLoadIcon = view.findViewById(R.id.downloadIcon);
        progressBar = view.findViewById(R.id.progressBar);
        // Tapping the icon shows the progress bar, but a download starts only once a letter with a
        // non-empty PDF link has been loaded.
        downLoadIcon .setOnClickListener(v -> {
            progressBar.setVisibility(View.VISIBLE);
            if (getTransferLetterResponse != null) {
                if (!TextUtils.isEmpty(getTransferLetterResponse.pdfLink)) {
                    downloadFile(getTransferLetterResponse.pdfLink, progressBar, downLoad);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request is started only after every view is bound, because its callback writes
        // straight into them.
        getTransferLetter();
    }

    private void getTransferLetter() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetTransferLetterResponse>> apiCall = apiInterface.getTransferLetter(Constants.getHeaders());
        apiCall.enqueue(new Callback<BaseResponse<GetTransferLetterResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetTransferLetterResponse>> call, @NonNull Response<BaseResponse<GetTransferLetterResponse>> response) {
                // A successful body with null data means no letter has been added; a not-ok body
                // that is not a logout changes nothing on screen, nor does a reply that comes
                // after the screen is gone.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            if (response.body().getData() != null) {
                                getTransferLetterResponse = response.body().getData();
                                updateUi();
                            } else {
                                noLetterAddedView.setVisibility(View.VISIBLE);
                            }

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }

                } else {
                    // If the error body cannot be parsed as JSON, the exception is caught and the
                    // toast falls back to the HTTP status message; the "" + applies only to that
                    // fallback branch.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    noLetterAddedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetTransferLetterResponse>> call, @NonNull Throwable t) {
                if (getActivity() == null) return;
                // Adding "" means a throwable with no message shows the text "null" instead of
                // failing.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This makes the letter layout visible. If the PDF already sits at the path getFile derives
     * from the link, the text view is relabelled and opens that local copy; otherwise it keeps its
     * layout text, and only the icon triggers a download.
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
         // created_at is shown exactly as the server sent it, with no date parsing.
         transferDate.setText(getTransferLetterResponse.createdAt);
         transferSchool.setText(getTransferLetterResponse.old_school);
         transferTOO.setText(getTransferLetterResponse.transferredTo);
    }

    //local path of the letter's PDF, creating its folders if needed
    private File  getFile(String pdfLink){
        // The file is named after the link's last path segment plus ".pdf", under a Transfer
        // folder inside an app folder at the external storage root. For example, a link ending in
        // /letters/abc gives Transfer/abc.pdf, and one ending in x.pdf gives x.pdf.pdf. A link
        // with no path segment gives "null.pdf". The folders are created even when updateUi is
        // only checking whether the file exists.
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
        // The file is wrapped in a content URI under the app's FileProvider authority;
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for that provider.
        intent.setData(FileProvider.getUriForFile(getActivity(),"com.cyvaren.gssgwako.provider",downlodFile));
        // These flags let the receiving viewer read (and write) the content URI without needing
        // storage permission of its own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The resolveActivity check avoids an ActivityNotFoundException on devices that have no
        // PDF viewer.
        if(intent.resolveActivity(getActivity().getPackageManager() )!= null){
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(),"No Application found to open this file.",Toast.LENGTH_SHORT).show();
        }
    }

    //downloadFile
    private  void downloadFile(String fileUrl, ProgressBar progressBar ,View view ){
        // The text view is disabled while the download runs, so it cannot start a second one, and
        // each listener below enables it again.
        downLoad.setEnabled(false);
        File  downlodFile =  getFile(fileUrl);
        new DownloadManager().downloadFile(fileUrl, downlodFile, getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File output) {
                downLoad.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // From now on a tap opens the saved copy instead of downloading again, and the
                // letter is also opened right away.
                downLoad.setOnClickListener(v->{openDownloadFile(getFile(getTransferLetterResponse.pdfLink));});
                downLoad.setText("View Letter");
                openDownloadFile(output);
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(getActivity(), "Fail to download File", Toast.LENGTH_LONG).show();
                // A partial file is deleted so that updateUi's exists() check does not later offer
                // a broken PDF as "View Letter".
                if(downlodFile.exists()){
                    downlodFile.delete();
                }
                downLoad.setEnabled(true);
            }
        },progressBar);
    }
}
