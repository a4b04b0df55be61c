/*
 * Shows the teacher's video galleries as a refreshable list and opens a player screen for the
 * tapped one. The fetch starts in onCreate and runs again on each pull-to-refresh. Its callback
 * stores the returned list in a field, hands it to the adapter, and switches between showing the
 * list and a no-information text. A tap looks up that same stored list by position and starts
 * VideoTeacherActivity with the gallery id and link. Server replies are sorted into no-connection,
 * success, logout popup or logout, and HTTP errors show a toast.
 */
package com.cyvaren.app.teacher.menu.item.gallery.video;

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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoGalleryTeacherFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private VideoGalleryTeacherAdapter adapter;
    private TextView noInfoText;
    /**
     * Holds the last list from the server. The adapter holds the same object, so a tapped row
     * index maps to the same entry here.
     */
    private List<GetVideoGalleriesResponse> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here rather than in onCreateView, so a recreated view does not fetch
        // again; only pull-to-refresh repeats it.
        getVideoGalleries();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_gallery_teacher_fragment, container ,false);
        view.findViewById(R.id.back_btn).setOnClickListener(v ->
                getActivity().onBackPressed()
        );

        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);

        refreshLayout.setOnRefreshListener(this);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty, so getItemCount is 0 until the first successful load calls setData.
        adapter = new VideoGalleryTeacherAdapter(getActivity(),new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                GetVideoGalleriesResponse data = list.get(position);
                Intent intent = new Intent(getActivity(), VideoTeacherActivity.class);
                // VideoTeacherActivity reads the id extra and uses it to fetch that gallery's
                // files.
                intent.putExtra("id", data.getId().intValue());
                intent.putExtra("video", data.getYouTube());
                startActivity(intent);
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));
        return view;
    }

    @Override
    public void onRefresh() {
        getVideoGalleries();
    }

    private void getVideoGalleries() {

        new ShowDialog(getActivity()).hide(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetVideoGalleriesResponse>>> result = service.getVideoGalleries(Constants.getHeaders());

        result.enqueue(new Callback<BaseResponse<List<GetVideoGalleriesResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetVideoGalleriesResponse>>> call, @NonNull Response<BaseResponse<List<GetVideoGalleriesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The spinner stops for every reply, whatever its outcome.
                refreshLayout.setRefreshing(false);
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if ((response.body()).isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if ((response.body()).isOk()) {
                            list = response.body().getData();
                            // A null or empty list hides the recycler and shows the no-information
                            // text instead of clearing the adapter.
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    BaseResponse errorResponse = null;
                    try {
                        // If the error body is not valid JSON, errorResponse stays null and the
                        // HTTP status text is used instead.
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // The ternary binds last, so it picks the parsed message or, for example for a
                    // 500 reply with no parsable body, "" + a status text such as Internal Server
                    // Error.
                    Toast.makeText(getActivity(),errorResponse != null ? errorResponse.getMessage() : "" + response.message(),Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<GetVideoGalleriesResponse>>> call, @NonNull Throwable t) {
                refreshLayout.setRefreshing(false);
                // Prefixing "" turns a null throwable message into the text null.
                Toast.makeText(getActivity(), "" +t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
