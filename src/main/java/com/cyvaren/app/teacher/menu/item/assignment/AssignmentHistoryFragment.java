/*
 * Lists the teacher's assignment history, reloading it from the API on every resume and on
 * pull-to-refresh. The adapter starts empty; getAssignmentHistory fills it or shows a "no info"
 * text when the list is empty. Tapping a row shows the assignment text in an alert. Tapping an
 * attachment either shows an image in ViewImageFragment, or opens a cached or newly downloaded
 * file under external storage through a FileProvider view intent.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentHistoryFragment extends Fragment implements AssignmentHistoryAdapter.OnHistoryClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private AssignmentHistoryAdapter adapter;
    private List<GetAssignmentHistoryResponse> historyResponseList;
    private TextView noInfoTextview;
    /**
     * Captured in onAttach and used for some toasts in the response callback.
     */
    private Activity activity;

    public AssignmentHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_assignment_history, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        noInfoTextview = v.findViewById(R.id.noinfotext);

        // The swipe gesture calls onRefresh, which repeats the same request onResume makes; each
        // callback path stops the spinner.
        refreshLayout.setOnRefreshListener(this);

        //init animation
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An empty list keeps the adapter non-null until the first response arrives.
        adapter = new AssignmentHistoryAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        adapter.setAttachmentClickListner((filePath, fileMineType) -> {
            onAttachmentClicked(filePath, fileMineType);
        });
        return v;
    }

    /**
     * The second argument is the URL's extension. png, jpg and jpeg open in the image viewer;
     * anything else, including an empty extension, goes down the file path.
     */
    public void onAttachmentClicked(String filePath, String fileMineType) {
        if (fileMineType.equalsIgnoreCase("png") || fileMineType.equalsIgnoreCase("jpg") || fileMineType.equalsIgnoreCase("jpeg")) {
            ViewImageFragment.getInstance(filePath).show(getChildFragmentManager(), "ViewImage");
        } else {
            // If the file is already on disk, it opens without downloading; otherwise
            // DownloadManager writes it to that path first and opens it once done.
            File file = getFile(filePath, fileMineType);
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                new DownloadManager().downloadFile(filePath, file, getActivity(), new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File file) {
                        openDownloadFile(file);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(getActivity(), "Fail to download file", Toast.LENGTH_SHORT).show();
                    }
                }, null);

            }
        }
    }

    /**
     * The file's path is Campus Files/Assignments/<last URL segment> under external storage, and
     * missing directories are created on each call. Two URLs ending in the same name map to the
     * same local file.
     */
    private File getFile(String filePath, String fileMineType) {
        Uri uri = Uri.parse(filePath);
        ContextWrapper wrapper = new ContextWrapper(getActivity());
        File parent = new File(Environment.getExternalStorageDirectory() + "/Campus Files");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File child = new File(parent, "Assignments");
        if (!child.exists()) {
            child.mkdirs();
        }
        File file = new File(child, uri.getLastPathSegment());
        return file;
    }

    /**
     * The FileProvider authority string must match a provider declared for the app, or
     * getUriForFile throws. The grant flags let the viewer app read the content URI, and
     * resolveActivity prevents starting an intent that no app can handle.
     */
    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.gssgwako.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request sends only the standard headers, so the server decides which teacher's history
     * to return.
     */
    private void getAssignmentHistory() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetAssignmentHistoryResponse>>> listCall = apiInterface.getAssignmentHistory(Constants.getHeaders());

        listCall.enqueue(new Callback<BaseResponse<List<GetAssignmentHistoryResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAssignmentHistoryResponse>>> call, Response<BaseResponse<List<GetAssignmentHistoryResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The refresh spinner is stopped only for a non-null body on success; the
                        // error and failure paths stop it separately.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (response.body().isNoConnection()) {
                            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            historyResponseList = response.body().getData();
                            // A null or empty list shows the no-info text and hides the list.
                            if (historyResponseList != null && !historyResponseList.isEmpty()) {
                                adapter.setAssignments(historyResponseList);
                                noInfoTextview.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // If the error body isn't valid JSON, no toast is shown.
                    Gson gson = new Gson();
                    try {
                        BaseResponse errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (errorResponse != null) {
                            Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonParseException e) {
                        // The error body was not JSON; there is no message to show.
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAssignmentHistoryResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Shows the subject as the title and the full assignment text as the message; the row itself
     * may show only part of it.
     */
    @Override
    public void onHistoryClicked(GetAssignmentHistoryResponse historyResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(historyResponse.subjectName);
        builder.setMessage(historyResponse.assignment);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onRefresh() {
        getAssignmentHistory();
    }

    /**
     * Reloading on every resume keeps the list current after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAssignmentHistory();
    }
}
