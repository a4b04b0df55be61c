/*
 * Shows the files of one gallery in a three-column grid, fetched ten at a time from the server.
 * onCreate reads the gallery id from the hosting activity's intent and requests page 1.
 * onCreateView builds the grid, an adapter that starts empty, and a load-more button whose taps
 * request the following page. Each response replaces list on the first page and appends to it on
 * later ones, and the button stays visible only while the server returns a non-empty next.
 * currentPage and list are shared by the tap handlers and the callbacks, and restoreLoadMore
 * undoes a page step when a later page fails.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGalleryDetailsTeacherFragment extends Fragment {

    private RecyclerView recyclerView;
    private PhotoGalleryDetailsTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds every file loaded so far, in grid order, and is null until the first page arrives. The
     * first page becomes this list and is handed to the adapter. Later pages are appended to it
     * before the adapter is told its data changed.
     */
    private List<GetGalleryFilesResponse> list;
    private Button loadMore;
    /**
     * Number of the last page requested. It starts at 1 because onCreate requests page 1 directly.
     */
    private int currentPage = 1;

    /**
     * Gallery whose files are shown, sent with every page request; 0 when the intent has no "id"
     * extra.
     */
    private int id;

    public PhotoGalleryDetailsTeacherFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the activity's intent rather than fragment arguments;
        // PhotoGalleryTeacherFragment puts the tapped gallery's id there when it starts
        // PhotoGalleryTeacherDetailsActivity.
        id = getActivity().getIntent().getIntExtra("id", 0);
        // isFirst true makes the response replace list instead of appending, and keeps a failure
        // from changing currentPage.
        getGalleryFiles(1, 10, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_gallery_details_teacher_fragment, container, false);
        v.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());
        loadMore = v.findViewById(R.id.loadMore);
        recyclerView = v.findViewById(R.id.recycler);
        LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(animationController);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoGalleryDetailsTeacherAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(getActivity(), PhotoTeacherPagerActivity.class);
                // The raw cast selects the Serializable overload of putExtra and holds only while
                // list is an ArrayList at runtime. The whole loaded list goes along so the tapped
                // position indexes the same items the grid shows.
                intent.putExtra("list", (ArrayList) list);// list put to other
                intent.putExtra("pos", position);// position put to other
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast, leaving currentPage and the button unchanged.
                if (NetworkConnectionsUtil.isConnected(getContext())) {
                    // The button is hidden before the request is sent, so a second tap cannot ask
                    // for the same page twice. It only shows again if the response carries a
                    // non-empty "next", or when the request fails.
                    loadMore.setVisibility(View.GONE);
                    // The page number advances before the request is sent, and steps back if
                    // that request fails. After pages 1 and 2, the next tap asks
                    // for page 3.
                    currentPage++;
                    getGalleryFiles(currentPage, 10, false);
                } else
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });


        return v;
    }

    /**
     * Requests one page of this gallery's files, with page number and size sent as strings.
     * isFirst decides whether the result replaces or extends list, and whether a failure is rolled
     * back through restoreLoadMore.
     */
    private void getGalleryFiles(int pageNo, int pageSyze, final boolean isFirst) {
        new ShowDialog(getActivity()).hide(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetGalleryFilesResponse>>> call = apiService.getGalleryFiles(Constants.getHeaders(), id, "" + pageNo, "" + pageSyze);

        call.enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // Once the fragment is detached getActivity returns null, so the callback stops
                // before showing toasts or calling Tools without a context.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            // A no-connection body is handled like a failed request, so a later
                            // page's step is undone.
                            restoreLoadMore(isFirst);
                        } else if (response.body().isOk()) {
                            // An empty or null next hides the button and ends paging; anything
                            // else shows it again after the click handler hid it.
                            if (TextUtils.isEmpty(response.body().next))
                                loadMore.setVisibility(View.GONE);
                            else
                                loadMore.setVisibility(View.VISIBLE);

                            if (isFirst) {
                                list = response.body().getData();
                                adapter.setData(list);
                            } else {
                                list.addAll(response.body().getData());
                                adapter.notifyDataSetChanged();
                            }
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For an HTTP error the page step is undone first. The toast then prefers the
                    // message from the error body parsed as BaseResponse, and falls back to the
                    // HTTP status message when parsing throws.
                    restoreLoadMore(isFirst);
                    Gson gson = new Gson();
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Throwable t) {
                if (getActivity() == null) return;
                restoreLoadMore(isFirst);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Undoes the step taken by the load-more handler, and only for pages after the first. Example:
     * a tap raises currentPage from 2 to 3, and that request fails. currentPage returns to 2 and
     * the button shows, so the next tap asks for page 3 again. A failed first page leaves
     * currentPage at 1 and the button as it was.
     */
    private void restoreLoadMore(boolean isFirst) {
        if (!isFirst) {
            currentPage--;
            loadMore.setVisibility(View.VISIBLE);
        }
    }


}
