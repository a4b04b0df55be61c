/*
 * Lists the user's photo galleries in a two-column grid and opens one when it is tapped. onCreate
 * fetches all galleries in one request, and a swipe-down refresh repeats the same request. The
 * response either fills the adapter or, when the list is null or empty, swaps the grid for a
 * no-information text. The fetched list is kept in a field so the tap handler can read the
 * gallery's id and name and pass them to PhotoGalleryDetailsActivity as intent extras.
 */
package com.cyvaren.app.parent.menu.items.galleries.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener, so a pull on the SwipeRefreshLayout reruns the full fetch.
 */
public class PhotoGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    private RecyclerView recyclerView;
    /**
     * Last list returned by the server; the tap handler indexes it by grid position, so it has to
     * line up with what the adapter shows.
     */
    private List<GetImageGalleriesResponse> list;
    private PhotoGalleryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noInfotext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView runs, and its callback uses swipeRefreshLayout,
        // recyclerView, adapter and noInfotext, which onCreateView assigns.
        getAllImageGalleries();
    }

    private void getAllImageGalleries(){
        new ShowDialog(getActivity()).hide(true);
        APIClient.getClient().create(ApiInterface.class)
                .getImageGalleries(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetImageGalleriesResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetImageGalleriesResponse>>> call, Response<BaseResponse<List<GetImageGalleriesResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // Stops the refresh spinner for any response; onFailure does the same
                        // after a network error.
                        swipeRefreshLayout.setRefreshing(false);
                        // Nothing below runs once the fragment is detached from its activity.
                        if (getActivity() == null)
                            return;
                        if(response.isSuccessful()) {
                            if (response.body()!=null) {
                                if(response.body().isNoConnection())
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                else if(response.body().isOk()) {
                                    list = response.body().getData();
                                    // Null and empty lists both count as no galleries: the grid is
                                    // hidden and the text shown, and the adapter keeps its
                                    // previous rows.
                                    if(list!=null && !list.isEmpty()) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter.setData(list);
                                        noInfotext.setVisibility(View.GONE);
                                    }
                                    else{
                                        noInfotext.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                                else if(response.body().isLogout()){
                                    // A logout flag in the body sends the user through
                                    // Tools.logout.
                                    Tools.logout(getActivity());
                                }
                            }
                        }else{
                            // An error body that does not parse as a BaseResponse envelope ends
                            // here with no message shown at all.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (RuntimeException e) {
                                baseResponse = null;
                            }
                            if (baseResponse != null)
                                Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetImageGalleriesResponse>>> call, Throwable t) {
                        // Ends the refresh spinner after a network error; the toast only appears
                        // while the fragment is still attached.
                        swipeRefreshLayout.setRefreshing(false);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);
        mainView.findViewById(R.id.back_btn).setOnClickListener((v)->{
            getActivity().onBackPressed();
        });
        recyclerView = mainView.findViewById(R.id.recycler);
        swipeRefreshLayout = mainView.findViewById(R.id.refreshLayout);
        noInfotext = mainView.findViewById(R.id.noinfotext);


        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Two cards per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list until the first response arrives.
        adapter = new PhotoGalleryAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), PhotoGalleryDetailsActivity.class);
                        // The id and name extras use the keys that PhotoGalleryDetailsFragment
                        // reads in its onCreate.
                        intent.putExtra("id", list.get(position).id);
                        intent.putExtra("name", list.get(position).getName());
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

        return mainView;
    }

    /**
     * Pull-to-refresh repeats the initial request; on success the list and the adapter data are
     * replaced.
     */
    @Override
    public void onRefresh() {
        getAllImageGalleries();
    }
}
