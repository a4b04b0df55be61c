/*
 * Lists the teacher's image galleries in a two-column grid, loaded by a single request without
 * paging. onCreate sends the request, and a pull-to-refresh repeats it, both through
 * getImageGalleries. A successful response replaces list and the adapter's data, or shows the
 * no-info text when the data is null or empty. Tapping a cell opens
 * PhotoGalleryTeacherDetailsActivity with that gallery's id in the "id" extra, which
 * PhotoGalleryDetailsTeacherFragment reads from the activity's intent.
 */
package com.cyvaren.app.teacher.menu.item.gallery.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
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
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGalleryTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private PhotoGalleryTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last gallery list received, null until the first success. The tap handler indexes it with
     * adapter positions, which match because both come from the same response.
     */
    private List<GetImageGalleriesResponse> list;
    private TextView noinfoTextview;

    public PhotoGalleryTeacherFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView. Its callback uses refreshLayout, noinfoTextview,
        // recyclerView and adapter, which onCreateView sets.
        getImageGalleries();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_gallery_teacher_fragment, container, false);
        v.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());
        recyclerView = v.findViewById(R.id.recycler);

        refreshLayout = v.findViewById(R.id.refreshLayout);
        noinfoTextview = v.findViewById(R.id.noinfotext);
        // A pull-down calls onRefresh, which reloads the whole list.
        refreshLayout.setOnRefreshListener(this);
        LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(animationController);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoGalleryTeacherAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                Intent intent = new Intent(getActivity(), PhotoGalleryTeacherDetailsActivity.class);
                intent.putExtra("id", list.get(position).id);
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        return v;
    }

    /**
     * Fetches all galleries in one call that carries only the shared headers, with no page or id.
     * The callback checks for no-connection, then ok, then logout bodies, and shows a toast for
     * HTTP errors and failures.
     */
    public void getImageGalleries() {
        new ShowDialog(getActivity()).hide(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetImageGalleriesResponse>>> call = apiService.getImageGalleries(Constants.getHeaders());

        call.enqueue(new Callback<BaseResponse<List<GetImageGalleriesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetImageGalleriesResponse>>> call, Response<BaseResponse<List<GetImageGalleriesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The pull-to-refresh spinner is stopped on every response. It is also stopped in
                // onFailure.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            list = response.body().getData();

                            // Null or empty data hides the grid without calling setData, so the
                            // adapter keeps whatever it showed before while the no-info text is
                            // visible.
                            if (list == null || list.isEmpty()) {
                                noinfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                // The grid is made visible again here because an earlier empty
                                // response may have hidden it.
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                                noinfoTextview.setVisibility(View.GONE);
                            }

                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For an HTTP error the toast prefers the message parsed from the error body
                    // as BaseResponse. It falls back to the HTTP status message when parsing
                    // throws JsonParseException.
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
            public void onFailure(Call<BaseResponse<List<GetImageGalleriesResponse>>> call, Throwable t) {
                // The spinner is stopped here as well, or a refresh that fails would leave it
                // spinning.
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * SwipeRefreshLayout calls this on a pull-down. The spinner keeps going until the callback in
     * getImageGalleries stops it.
     */
    @Override
    public void onRefresh() {
        getImageGalleries();
    }
}
