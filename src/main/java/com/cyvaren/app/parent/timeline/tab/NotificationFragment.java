/*
 * Fetches the signed-in user's notifications from the server and shows them through a
 * NotificationAdapter, or a no-information text when the list is null or empty. A fetch starts in
 * onCreate, on every onResume and on each swipe-to-refresh, with a loading dialog shown while it
 * runs. The response body's status flags choose between a no-internet toast, showing data and
 * logging out. Attachment taps come back from the adapter: images open in a ViewImageFragment
 * dialog, other files are kept under an Attachments folder on external storage, downloaded once if
 * missing and then opened in another app through a FileProvider URI.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.ContextWrapper;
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

import androidx.annotation.NonNull;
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
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.tools.DownloadManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    private NotificationAdapter adapter;
    private TextView noInfoTextview;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;


    public NotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch starts before the views exist; onResume then fetches again, so a fresh
        // fragment issues two requests.
        getNotifications();
    }

    public void getNotifications() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // The call runs asynchronously; Retrofit on Android delivers onResponse and onFailure on
        // the main thread, which the view updates below rely on.
        apiInterface.getNotification(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<NotificationResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<NotificationResponse>>> call, @NonNull Response<BaseResponse<List<NotificationResponse>>> response) {
                // The loading dialog is hidden here on an HTTP response, and in onFailure
                // otherwise.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The spinner stops here only when a body is present, so an HTTP error
                        // leaves it running.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The flags are checked in this order, so a no-connection body wins over
                        // ok, and logout is only considered when neither is set.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            // The adapter is left unchanged in this branch; its old rows are just
                            // hidden with the list.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextview.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(response.body().getData());
                                noInfoTextview.setVisibility(View.GONE);
                            }
                        } else {
                            // A body that is not ok and has no logout flag shows nothing to the
                            // user.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    try {
                        // An unsuccessful HTTP response may still carry a JSON body in the
                        // BaseResponse shape, whose message is shown when it parses.
                        BaseResponse baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (baseResponse != null) {
                            Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException from reading or parsing the error body falls back
                        // to the HTTP status message.
                        Toast.makeText(getActivity(), "" + response.message(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<NotificationResponse>>> call, @NonNull Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to the toast.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by the first successful fetch; false keeps the
        // layout's divider color.
        adapter = new NotificationAdapter(getActivity(), new ArrayList<NotificationResponse>(), false);
        // Stable ids here rely on the adapter's getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });
        // Routes attachment taps from the adapter to onAttachmentClicked, with the extension the
        // adapter derived through MimeTypeMap.
        adapter.setAttachmentClickListner(this::onAttachmentClicked);
        return view;
    }

    public void onAttachmentClicked(String attachmentUrl, String ext) {
        // Only these three extensions count as images, compared ignoring case; everything else,
        // including an empty extension, goes down the file path.
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            ViewImageFragment dialogFrag = ViewImageFragment.getInstance(attachmentUrl);
            dialogFrag.show(getChildFragmentManager(), "ViewImage");
        } else {
            File f =  getFile(attachmentUrl, ext);
            // A file already on disk under the same name is opened directly instead of being
            // downloaded again.
            if (f.exists()) {
                openDownloadFile(f);
            } else {
                // On success the saved file is opened; on error only a toast is shown and nothing
                // is opened.
                new DownloadManager().downloadFile(attachmentUrl, f, getActivity(),
                        new DownloadManager.DownloadListener() {
                            @Override
                            public void onDownloadCompleted(File outputFile) {
                                openDownloadFile(outputFile);
                            }

                            @Override
                            public void onError(Exception e) {
                                // To handle failure case
                                Toast.makeText(getActivity(), "Fail to download file", Toast.LENGTH_SHORT).show();
                            }
                        }, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getNotifications();
    }

    /**
     * Builds the local target file and creates its folders on demand; for ".../files/notes.docx"
     * it returns the Attachments folder plus "notes.docx", so two URLs ending in the same segment
     * map to the same file.
     */
    private File getFile(String attachmentUrl, String ext) {
        // Get file path in device where this file needs to be downloaded
        Uri uri = Uri.parse(attachmentUrl);
        ContextWrapper contextWrapper = new ContextWrapper(getActivity());
        // The folder sits directly under the external storage root, not in app-specific storage.
        String path = Environment.getExternalStorageDirectory() + "/Example School"; //Storage access
        File mediaStorageDir = new File(path);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File attachmentDir = new File(mediaStorageDir, "Attachments");
        if (!attachmentDir.exists()) {
            attachmentDir.mkdirs();
        }

        return new File(attachmentDir, uri.getLastPathSegment());
    }

    private void openDownloadFile(File outputFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider only returns a URI when this authority matches a provider declared for the
        // app and the file lies under one of its configured paths.
        intent.setData(FileProvider.getUriForFile(getActivity(), "com.cyvaren.gssgwako.provider", outputFile));
        // The grant flags let the receiving app read the content URI without holding storage
        // permissions itself.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Checking resolveActivity first avoids the exception startActivity throws when no app
        // handles the file's type.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "No Application found to open this file.", Toast.LENGTH_SHORT).show();
        }
    }

}
