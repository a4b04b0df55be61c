/*
 * Shows the teacher's notification list fetched from the server, reloading it on creation, on
 * every resume, and on pull-to-refresh. The response decides between the list and a "no info"
 * text, a no-internet toast, or a logout/popup path. Attachment taps open images in a dialog
 * fragment. Other files are stored in an Attachments folder on external storage and downloaded
 * only if not already present, then opened through a FileProvider URI in another app.
 */
package com.cyvaren.app.teacher;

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
import com.cyvaren.app.parent.timeline.tab.NotificationAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotifTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView noInfoText;
    private NotificationAdapter adapter;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists. If the response lands while getView() is still null, it is
        // dropped after the dialog is hidden.
        getNotifications();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list, and setData replaces it when a response arrives.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<>(), true);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setAttachmentClickListner(this::onAttachmentClicked);
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    public void getNotifications() {
        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<NotificationResponse>>> call2 = apiService.getNotification(Constants.getHeaders());
        call2.enqueue(new Callback<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onResponse(final Call<BaseResponse<List<NotificationResponse>>> call, Response<BaseResponse<List<NotificationResponse>>> response) {
                // A detached fragment has no context for dialogs or toasts, so the response is
                // ignored.
                if (getActivity() == null) {
                    return;
                }
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                if (getView() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The refresh spinner is stopped only when the body is present; the error
                        // path leaves it spinning.
                        refreshLayout.setRefreshing(false);

                        // The no-connection flag is checked before isOk, so a no-connection body
                        // never reaches the data or logout branches.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A null or empty list hides the recycler and shows noInfoText. The
                            // adapter keeps its previous items, only hidden.
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(response.body().getData());
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfoText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Every other non-ok body ends here: a logout flag with a school name
                            // shows a popup, and anything else logs the user out.
                            if(response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    try {
                        // The error body is parsed only for its message. A null result or a
                        // JsonParseException shows nothing.
                        BaseResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (errorResponse != null) {
                            Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonParseException e) {
                        // Error body is not readable as a response; nothing to show.
                    }
                }

            }

            @Override
            public void onFailure(final Call<BaseResponse<List<NotificationResponse>>> call, Throwable t2) {
                if (getActivity() == null) {
                    return;
                }
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                // The null check matters because the first request starts in onCreate, so a
                // failure can arrive before onCreateView has set refreshLayout.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t2.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        getNotifications();

    }



    public void onAttachmentClicked(String url, String extension) {
        // Extensions are compared ignoring case. png, jpg and jpeg are shown from the URL and
        // never saved to disk.
        if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
            ViewImageFragment.getInstance(url).show(getChildFragmentManager(), "ViewImage");
        } else {
            File file = getFile(url, extension);
            // An existing file is opened without downloading again. Because the name comes only
            // from the URL's last path segment plus the extension, two URLs ending in the same
            // segment share one file.
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                DownloadManager downloadManager = new DownloadManager();
                downloadManager.downloadFile(url, file, getActivity(), new DownloadManager.DownloadListener() {

                    @Override
                    public void onDownloadCompleted(File file) {
                        openDownloadFile(file);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Download failure only shows a toast, and no retry is attempted.
                        Toast.makeText(getActivity(), "Fail to download file", Toast.LENGTH_SHORT).show();
                    }
                }, null);
            }
        }
    }
    private File getFile(final String url, final String extension) {
        Uri uri = Uri.parse(url);
        // Directories are created on demand, and the result of mkdirs is not checked.
        File file = new File(Environment.getExternalStorageDirectory() + "/Demo Academy");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, "Attachments");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Example: a URL whose path ends in /docs/report with extension pdf maps to
        // Attachments/report.pdf. A URL without a path gives a null segment, which string
        // concatenation turns into null.pdf.
        return new File(file, uri.getLastPathSegment() + "." + extension);
    }

    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.gssgwako.provider", file));
        // The flags let the receiving app read and write the file through the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no installed app handles the file type, a toast is shown instead of starting a
        // missing activity.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with the call in onCreate, the first display sends two requests, and each
        // return to the fragment sends another.
        getNotifications();
    }
}
