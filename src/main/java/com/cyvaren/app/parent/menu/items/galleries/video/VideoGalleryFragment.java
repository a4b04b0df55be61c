/*
 * Lists video galleries from the server and opens VideoActivity for the tapped one. The fetch
 * starts in onCreate, before onCreateView builds the views, and runs again on each
 * pull-to-refresh. Its callback fills the adapter or shows the empty-state text, and needs the
 * view fields from onCreateView to be set by the time it runs. The fetched list is kept in the
 * list field, which the item-click handler indexes by position. The adapter is given that same
 * list object, so its rows line up with those positions.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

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

public class VideoGalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView recyclerView;
    private VideoGalleryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noinfoText;
    /**
     * Set only by a successful reply; before that the adapter is empty, so there are no rows to
     * tap.
     */
    private List<GetVideoGalleriesResponse> list;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getallVideoGelleries();

    }

    /**
     * Each call builds the service and enqueues an independent request. Nothing cancels an earlier
     * one, so with overlapping refreshes the last reply to arrive sets the screen.
     */
    private void getallVideoGelleries(){

        new ShowDialog(getActivity()).hide(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetVideoGalleriesResponse>>> call = apiInterface.getVideoGalleries(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetVideoGalleriesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetVideoGalleriesResponse>>> call,
                                   Response<BaseResponse<List<GetVideoGalleriesResponse>>> response) {

                new ShowDialog(getActivity()).hide(true);
                // The spinner is stopped for every reply, success or error, before the activity
                // check below.
                swipeRefreshLayout.setRefreshing(false);
                // A detached fragment has no activity for toasts or logout, so the reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            list = response.body().getData();
                            // A null or empty list shows the no-info text and hides the
                            // RecyclerView; the adapter keeps its previous rows.
                            if (list == null || list.isEmpty()) {
                                noinfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // The adapter gets the same list object as the field, which keeps
                                // click positions in step with the rows.
                                adapter.setData(list);
                                noinfoText.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Non-2xx replies are parsed as a BaseResponse to show the server's message;
                    // an error body of another shape shows none.
                    BaseResponse errorBody = null;
                    try {
                        errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorBody = null;
                    }
                    if (errorBody != null) {
                        Toast.makeText(getActivity(), errorBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetVideoGalleriesResponse>>> call, Throwable t) {
                // Retrofit calls onFailure for network errors and exceptions; a non-2xx status
                // goes to onResponse instead.
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

        /**
         * Builds the list UI each time the view is created; a new empty adapter is made with it.
         */
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState){

            View view = inflater.inflate(R.layout.video_gallery_fragment, container, false);

            view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
            noinfoText = (TextView) view.findViewById(R.id.noinfotext);


            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animation);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());


            recyclerView.setLayoutManager(layoutManager);
            // Starts with an empty list so getItemCount works before the first reply.
            // setHasStableIds must come before setAdapter, because RecyclerView rejects the change
            // once an observer is registered.
            adapter = new VideoGalleryAdapter(getActivity(), new ArrayList<>());
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            swipeRefreshLayout.setOnRefreshListener(this);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            GetVideoGalleriesResponse g = list.get(position);
                            Intent intent = new Intent(getActivity(),VideoActivity.class);
                            // intValue makes the extra an int so VideoActivity's getIntExtra reads
                            // it; a long extra would come back there as the default 0.
                            intent.putExtra("id",g.getId().intValue());
                            intent.putExtra("video",g.getYouTube());
                            startActivity(intent);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    })
            );
            return view;
        }


        @Override
        public void onRefresh () {

            // Sends a fresh request; the refresh spinner is cleared in onResponse or onFailure.
            getallVideoGelleries();
        }
    }
