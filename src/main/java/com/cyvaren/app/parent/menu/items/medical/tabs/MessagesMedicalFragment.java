/*
 * Shows the medical message rooms fetched from the server in a swipe-to-refresh list and opens
 * MedicalChatActivity for a tapped room. onCreateView wires an empty MessagesMedicalAdapter, the
 * layout animation and the click listener. Every onResume fetches with a progress dialog, and each
 * pull-to-refresh fetches without one. The Retrofit callback stores the rooms in responseList,
 * which feeds the adapter and is what item clicks index into. It then either switches between the
 * list and the no-info text, logs out when the server says so, or shows an error toast.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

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
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own refresh listener, so a pull gesture calls onRefresh.
 */
public class MessagesMedicalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private TextView noInfotext;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MessagesMedicalAdapter adapter;

    /**
     * Holds the data from the last ok response, even when that is empty or null; it stays null
     * until the first ok response arrives.
     */
    private List<GetMessagesRoomResponse> responseList;


    public MessagesMedicalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.message_medical_fragment, container, false);


        recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        noInfotext = v.findViewById(R.id.noinfotext);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);


        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);


        // Starts with an empty list so the RecyclerView has an adapter before any network result.
        adapter = new MessagesMedicalAdapter(getActivity(), new ArrayList<>());
        // Stable ids here come from getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);


        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(), MedicalChatActivity.class);
                                // The cast selects putExtra's Serializable overload; it throws
                                // ClassCastException at run time if the element does not implement
                                // Serializable.
                                intent.putExtra("room", (Serializable) responseList.get(position));
                                startActivity(intent);
                            }

                            @Override
                            public void onLongItemClick(View view, int position) {
                            }
                        }));

        return v;
    }

    @Override
    public void onRefresh() {

        // false skips the progress dialog because the swipe layout's own spinner is already
        // showing.
        getAllMedicalMessages(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView reloads the list each time the fragment
        // resumes, for example after the chat activity closes.
        getAllMedicalMessages(true);
    }

    private void getAllMedicalMessages(boolean showProgress) {
        // The showProgress flag is passed to show here and to hide in both callbacks, so the show
        // and hide calls match.
        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(showProgress);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // enqueue sends the request off the main thread, and Retrofit on Android delivers the
        // callback on the main thread, where the views are touched.
        apiInterface.getMedicalMessages(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(showProgress);
                // Stops the pull-to-refresh spinner whichever branch follows.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // A successful body that is neither ok nor logout changes nothing on
                        // screen.
                        if (response.body().isOk()) {

                            responseList = response.body().getData();

                            // With a null or empty list only the visibility changes; the adapter
                            // keeps its previous rows behind the hidden RecyclerView.
                            if (responseList != null && !responseList.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfotext.setVisibility(View.GONE);
                                adapter.setData(responseList);

                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfotext.setVisibility(View.VISIBLE);
                            }

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    // For a non-2xx status the error body is parsed as a BaseResponse to get its
                    // message. Catching RuntimeException covers both malformed JSON and a null
                    // error body, and in either case no toast appears.
                    BaseResponse mError = null;
                    try {
                        mError = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        mError = null;
                    }
                    if (mError != null && getActivity() != null) {
                        Toast.makeText(getActivity(), mError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                showDialog.hide(showProgress);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (getActivity() != null) {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
