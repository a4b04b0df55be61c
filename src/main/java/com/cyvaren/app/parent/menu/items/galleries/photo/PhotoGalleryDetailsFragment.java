/*
 * Shows the files of one gallery in a three-column grid, loading them ten at a time from the
 * server. The gallery id and title come from the launching intent; onCreate requests page 1 and
 * each Load more tap requests the next page. A page's response either replaces the list (first
 * page) or appends to it, and the server's next field decides whether the button stays visible.
 * currentPage, the loadMore button and restoreLoadMore together keep the page counter matching the
 * last page that actually loaded. Tapping a cell opens PhotoPagerActivity with the whole loaded
 * list and the tapped index.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class PhotoGalleryDetailsFragment extends Fragment {

    private RecyclerView recyclerView;
    private int id;
    private String name;
    private List<GetGalleryFilesResponse> list;
    private PhotoGalleryDetailsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button loadMore;
    /**
     * Number of the last page that loaded; the first request uses 1, and the button handler raises
     * it before each further request.
     */
    private int currentPage = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra falls back to 0, which is then sent to the server as the gallery id.
        id = getActivity().getIntent().getIntExtra("id",0);
        name = getActivity().getIntent().getStringExtra("name");
        // The request starts before onCreateView runs, so its callback depends on adapter and
        // loadMore having been set by the time it arrives.
        getGalleryFiles(currentPage, true);
    }

    private void getGalleryFiles(int page, boolean isInitial){
        new ShowDialog(getActivity()).hide(true);

        // Page and page size are sent as strings; the size is fixed at 10 items per request.
        APIClient.getClient().create(ApiInterface.class)
                .getGalleryFiles(Constants.getHeaders(), id, "" + page, "" + 10)
                .enqueue(new Callback<BaseResponse<List<GetGalleryFilesResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Response<BaseResponse<List<GetGalleryFilesResponse>>> response) {
                        // Once the fragment is detached, the response is dropped without touching
                        // the views or the counter.
                        if (getActivity() == null) return;
                        new ShowDialog(getActivity()).hide(true);
                        // Runs before the body is checked, so for a later page the counter first
                        // falls back to page - 1 and is only set to page below when the server
                        // answers OK. Example: currentPage 1, a tap raises it to 2; an OK reply
                        // leaves it at 2, while a no-connection, logout or error reply leaves it
                        // at 1, so the same page is asked for on the next tap.
                        restoreLoadMore(page, isInitial);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection())
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                else if (response.body().isOk()) {
                                    if (!isInitial) currentPage = page;
                                    // An empty or null next value means there is no further page,
                                    // so the button is hidden; otherwise it stays visible.
                                    if (TextUtils.isEmpty(response.body().next)) {
                                        loadMore.setVisibility(View.GONE);
                                    } else {
                                        loadMore.setVisibility(View.VISIBLE);
                                    }
                                    // The first page replaces the list and hands it to the
                                    // adapter; later pages are appended to that same list before
                                    // the whole grid is redrawn.
                                    if (isInitial) {
                                        list = response.body().getData();
                                        adapter.setData(list);
                                    } else {
                                        list.addAll(response.body().getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            // A failed HTTP reply is read as the usual BaseResponse envelope so
                            // its message can be shown.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                // Not the usual envelope; the status text is shown instead.
                            }
                            // Falls back to the HTTP status text when the error body did not parse
                            // into an envelope.
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetGalleryFilesResponse>>> call, Throwable t) {
                        if (getActivity() == null) return;
                        // A network failure also rolls the counter back and shows the button
                        // again, so the user can retry the same page.
                        restoreLoadMore(page, isInitial);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Undoes the increment made by the Load more handler and shows the button again; the first
     * load has no increment to undo and leaves both alone.
     */
    private void restoreLoadMore(int page, boolean isInitial) {
        if (!isInitial) {
            loadMore.setVisibility(View.VISIBLE);
            currentPage = page - 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.photo_gallery_details_fragment, container, false);
        mainView.findViewById(R.id.back_btn).setOnClickListener((v) -> {
            getActivity().onBackPressed();
        });
        recyclerView = mainView.findViewById(R.id.recycler);
        TextView name2 = mainView.findViewById(R.id.textView9);
        // The title comes from the name extra read in onCreate.
        name2.setText(name);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Three columns of thumbnails.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; rows appear once the first page's response calls setData.
        adapter = new PhotoGalleryDetailsAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), PhotoPagerActivity.class);
                        // The cast sends the list through the Serializable overload of putExtra,
                        // so the pager gets every page loaded so far together with the tapped
                        // index.
                        intent.putExtra("list", (ArrayList) list);
                        intent.putExtra("pos", position);
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        loadMore = mainView.findViewById(R.id.loadMore);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection the counter and button are left as they are and only a
                // toast is shown.
                if (NetworkConnectionsUtil.isConnected(getContext())) {
                    // Hidden before the request so a second tap can't ask for the same page twice;
                    // the response shows it again if more remain or the page did not load.
                    loadMore.setVisibility(View.GONE);
                    // The page counter is raised before the request and rolled back if the
                    // page does not load, so a failed page is asked for again next time.
                    currentPage += 1;
                    getGalleryFiles(currentPage, false);
                } else {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return mainView;
    }
}
