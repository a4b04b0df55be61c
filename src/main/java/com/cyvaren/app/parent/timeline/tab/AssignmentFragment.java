/*
 * Shows the parent's assignments in a paged, pull-to-refresh list and opens their attachments.
 * getAssignments fetches one page of ten. A refresh, whether on create, on resume or on pull,
 * replaces the list with page 1. The scroll listener appends the next page only while the server
 * reports a next value. currentPage, canLoadMore and assignmentList are shared between these calls
 * and the network callback.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.EndlessRecyclerViewScrollListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssignmentFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This is the last page requested. Every refresh resets it to 1, and each load-more raises it
     * by one.
     */
    private int currentPage = 1;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * After a refresh this is the same list object the adapter holds, so appending to it and
     * notifying the adapter shows the new rows.
     */
    private List<GetAssignmentsResponse> assignmentList;
    private AssigmentAdapter adapter;
    /**
     * True only while the last successful response carried a non-empty next value. It stays false
     * until the first response arrives.
     */
    private boolean canLoadMore;
    private TextView noinfoTextview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a page-1 fetch when the fragment is created, before onCreateView. Its results are
        // applied in the network callback.
        getAssignments(currentPage, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 as a refresh, replacing the list, so paging starts over.
        getAssignments(currentPage = 1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noinfoTextview = view.findViewById(R.id.noinfotext);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new AssigmentAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 1, and paging starts over from there.
                getAssignments(currentPage = 1, true);
            }
        });

        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page argument is ignored in favour of currentPage, so after a
                // refresh resets it to 1, the next load-more asks for page 2.
                if (canLoadMore) {
                    currentPage++;
                    getAssignments(currentPage, false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setAttachmentClickListner(this::onAttachmentClicked);
        return view;
    }

    /**
     * png, jpg and jpeg open in an image dialog straight from the URL. Every other extension,
     * empty included, goes through a local file. A file already saved at the computed path opens
     * at once; otherwise it is downloaded there and opened on completion, with a toast on error.
     */
    public void onAttachmentClicked(String url, String type) {
        if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg")) {
            ViewImageFragment.getInstance(url).show(getChildFragmentManager(), "ViewImage");
        } else {
            File file = getFile(url, type);
            if (file.exists()) {
                openDownloadFile(file);
            } else {
                new DownloadManager().downloadFile(url, file, getActivity(), new DownloadManager.DownloadListener() {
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
     * Builds an Assignments folder inside a fixed app folder at the root of external storage and
     * creates both if missing. The file is named after the URL's last path segment, so
     * ".../uploads/hw1.pdf" becomes Assignments/hw1.pdf. Any URL ending in the same name maps to
     * that same file.
     */
    private File getFile(String attachmentUrl, String type) {
        Uri attachmentUri = Uri.parse(attachmentUrl);
        ContextWrapper cw = new ContextWrapper(getActivity());
        File file = new File(Environment.getExternalStorageDirectory() + "/Sample Academy");
        if (!file.exists()) {
            file.mkdirs();
        }
        File assignmentAttachment = new File(file, "Assignments");
        if (!assignmentAttachment.exists()) {
            assignmentAttachment.mkdirs();
        }
        return new File(assignmentAttachment, attachmentUri.getLastPathSegment());
    }

    /**
     * A FileProvider content URI is used because a raw file URI cannot be passed to other apps on
     * newer Android. The flags grant the receiving app access to that URI.
     */
    private void openDownloadFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.gssgwako.provider", file));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Starting an intent that no app handles would throw, so a toast is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field, so the page sent is the value passed in. The page number
     * and a page size of 10 go to the API as strings, and a progress dialog covers the call.
     */
    private void getAssignments(int currentPage, boolean refresh) {
        ShowDialog dialog = new ShowDialog(getActivity());
        dialog.show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetAssignmentsResponse>>> call = api.getAssignments(Constants.getHeaders(), currentPage + "", "10");
        call.enqueue(new Callback<BaseResponse<List<GetAssignmentsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAssignmentsResponse>>> call, Response<BaseResponse<List<GetAssignmentsResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Stops once the fragment is detached, since the toasts need getActivity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A non-empty next value means another page exists. This is the only
                            // place canLoadMore changes.
                            canLoadMore = !TextUtils.isEmpty(response.body().next);
                            // A refresh replaces the list with this page. An empty page leaves the
                            // adapter's previous rows untouched and only shows the no-information
                            // text.
                            if (refresh) {
                                assignmentList = response.body().getData();
                                if (assignmentList == null || assignmentList.isEmpty()) {
                                    noinfoTextview.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.setData(assignmentList);
                                    noinfoTextview.setVisibility(View.GONE);
                                }
                            } else {
                                // These rows are appended after the sorted ones and are not sorted
                                // themselves.
                                assignmentList.addAll(response.body().getData());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                    // Tries to read the server's message from the error body as a BaseResponse. If
                    // that body is not valid JSON, the HTTP status message is shown instead.
                    try {
                        BaseResponse errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        Toast.makeText(getActivity(), errorBody != null ? errorBody.getMessage() : response.message() + "", Toast.LENGTH_SHORT).show();
                    } catch (JsonParseException e) {
                        Toast.makeText(getActivity(), response.message() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAssignmentsResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
