/*
 * Shows one student's bio data, received as a Serializable in the fragment arguments, and lets the
 * user download and open a profile PDF. onCreate reads the data and builds a preferences helper.
 * onCreateView binds the text fields, hides the state and LGA rows for the "Non Nigerian" country,
 * and wires the download button. The target file name is built twice from the stored user's first
 * name, last name and session id, once to delete an old copy and once in downloadFile, so both
 * must stay in step. A finished download is opened through a FileProvider content URI.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BioDataFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BioDataFragment extends Fragment {

    private GetProfileResponse.BioData bioData;
    private TextView religion;
    private TextView homeAddress;
    private TextView bith;
    private TextView stateOfOrigin;
    private TextView nin;
    private TextView textView_bg;
    private TextView lgaField;
    private TextView ageValue;
    private TextView countyField;
    private LinearLayout lgafieldlin;
    private LinearLayout statefieldlin;
    private TextView download_profile;
    ProgressBar progressBar;
    SharedPreferenceManager sharedPreferenceManager;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BioDataFragment.
     */
    public static Fragment newInstance(GetProfileResponse.BioData bioData) {

        Fragment fragment = new BioDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", bioData);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BioDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the "item" argument put by newInstance; a fragment created without arguments
        // fails here because getArguments() is null.
        bioData = (GetProfileResponse.BioData) getArguments().getSerializable("item");
        sharedPreferenceManager=new SharedPreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.bio_data_fragment, container, false);
        // Setup any handles to view objects here
        stateOfOrigin = view.findViewById(R.id.textView71);
        bith = view.findViewById(R.id.textView73);
        // This small progress bar is created in code rather than taken from the inflated layout;
        // the click handler and download callbacks toggle its visibility.
        progressBar=new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
        nin = view.findViewById(R.id.nin_value);
        textView_bg = view.findViewById(R.id.textView_bg);
        homeAddress = view.findViewById(R.id.textView75);
        religion = view.findViewById(R.id.textView77);
        download_profile = view.findViewById(R.id.download_profile);
        ageValue = view.findViewById(R.id.age_value);
        lgafieldlin = view.findViewById(R.id.lga_field_one);
        statefieldlin = view.findViewById(R.id.state_field_one);
        lgaField = view.findViewById(R.id.lga_field);
        countyField = view.findViewById(R.id.county_field);
        // Runs after the two row containers are looked up, since it sets their visibility.
        showhidedata();
         stateOfOrigin.setText(bioData.getStateOfOrigin());
        bith.setText(bioData.getDob());
        homeAddress.setText(bioData.getAddress());
        religion.setText(bioData.getReligion());
        lgaField.setText(bioData.lga);
        ageValue.setText(bioData.age);
        countyField.setText(bioData.country);
        nin.setText(bioData.nin);
        textView_bg.setText(bioData.blood_group);
        progressBar.setVisibility(View.GONE);
        download_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                // The path is external storage /Sample School/profile/<first> <last> <session
                // id>.pdf, the same name downloadFile passes to getFile.
                File destFile = new File(Environment.getExternalStorageDirectory() + "/Sample School" + "/profile/" + sharedPreferenceManager.getUserInfo().getData().getFirstName()+" "+sharedPreferenceManager.getUserInfo().getData().getLastName()+" "+sharedPreferenceManager.getUserInfo().getData().getSession_id() + ".pdf");
                // Offline, only a toast appears and nothing is deleted; online, any older copy is
                // deleted first so the download starts with no file at the target.
                if(NetworkConnectionsUtil.isConnected(Constants.context)){
                    if (destFile.exists())
                        destFile.delete();
                downloadFile(bioData.profile_link,progressBar);}
                else
                    Toast.makeText(Constants.context,"No Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });


        return view;
    }


    /**
     * Creates the app folder and the category subfolder when missing and returns the file path
     * inside them; the file itself is not created here.
     */
    private File getFile(String strUrl, String foldercategory, String fileName) {
        Uri.parse(strUrl);

        File destFile;

        File appFolder = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        File folder = new File(appFolder, foldercategory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        destFile = new File(folder, fileName);


        return destFile;
    }

    private void downloadFile(String url,  ProgressBar fileProgressBar) {
        File appFolder = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        File path = getFile(url, "profile", sharedPreferenceManager.getUserInfo().getData().getFirstName()+" "+sharedPreferenceManager.getUserInfo().getData().getLastName()+" "+sharedPreferenceManager.getUserInfo().getData().getSession_id()+ ".pdf");

        // Both callbacks hide the progress bar; completion opens the file and toasts its path only
        // while the fragment is attached, and an error deletes whatever sits at the target path so
        // a failed download leaves no file behind.
        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                fileProgressBar.setVisibility(View.GONE);
                if (getActivity() == null)
                    return;
                openDownloadFile(file);
                Toast.makeText(getActivity().getApplicationContext(), "Path to file - " + file.getPath(), Toast.LENGTH_LONG).show();


            }

            @Override
            public void onError(Exception error) {

                Toast.makeText(Constants.context, "Fail to download File", Toast.LENGTH_LONG).show();
                if (path.exists())
                    path.delete();
                fileProgressBar.setVisibility(View.GONE);
            }
        };


        // DownloadManager here is the app's own tools class, given the URL, target file, activity,
        // listener and progress bar.
        new DownloadManager().downloadFile(url, path, getActivity(), downloadListener, fileProgressBar);


    }

    private void openDownloadFile(File downloadsFile) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws; the flags let the viewing app read and write through that URI.
        intent.setData(FileProvider.getUriForFile(Constants.context, "com.cyvaren.gssgwako.provider", downloadsFile));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Check if any of the apps available in the phone can understand this intent
        if (intent.resolveActivity(Constants.context.getPackageManager()) != null) {
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(Constants.context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }
    private void showhidedata() {
        // The match is exact and case-sensitive; any other value, null included, shows the LGA and
        // state rows.
        if ("Non Nigerian".equals(bioData.country)){
            lgafieldlin.setVisibility(View.GONE);
            statefieldlin.setVisibility(View.GONE);}
        else {
            lgafieldlin.setVisibility(View.VISIBLE);
            statefieldlin.setVisibility(View.VISIBLE);}

    }
}
