/*
 * Loads the user's documents from the server through Retrofit and shows them in a RecyclerView
 * backed by DocumentAdapter, with a placeholder text when the list is empty. The request starts in
 * onCreate, and onCreateView builds the views and the empty adapter that the async callback later
 * fills. A swipe-to-refresh gesture repeats the same request. Both callbacks hide the progress
 * dialog and stop the refresh spinner, so every completed request clears both indicators.
 */
package com.cyvaren.app.parent.menu.items.document;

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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DocumentAdapter adapter;
    private TextView noInfotext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView runs. The callback writes to swipeRefreshLayout,
        // adapter, noInfotext and recyclerView, so it relies on those views being assigned by the
        // time the response arrives.
        getallDocuments();
    }

    /**
     * Shows a dialog, builds the call with the shared headers and enqueues it. Retrofit on Android
     * delivers the callbacks on the main thread, so they can touch views directly.
     */
    public void getallDocuments() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetDocumentsResponse>>> getDocuments =
                apiInterface.getDocuments(Constants.getHeaders());
        getDocuments.enqueue(new Callback<BaseResponse<List<GetDocumentsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetDocumentsResponse>>> call, Response<BaseResponse<List<GetDocumentsResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                // For an HTTP success the body flags are checked in order: no connection, then ok,
                // then logout. A null body, or one with none of these flags set, changes nothing
                // on screen.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A null or empty list only shows the placeholder and hides the list.
                            // The adapter keeps its previous rows, which would reappear if the
                            // list were made visible again.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                noInfotext.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // The adapter sorts this list in place and rebinds every row.
                                adapter.setData(response.body().getData());
                                noInfotext.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout()) {
                            // Tools.logout is called with the hosting activity.
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // The error body is parsed as a BaseResponse; an empty or non-JSON body shows
                    // no message.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(),
                                BaseResponse.class);
                    } catch (JsonParseException e) {
                        // A malformed error body is treated like a missing message, so no toast is
                        // shown.
                        errorResponse = null;
                    }
                    if (errorResponse != null) {
                        Toast.makeText(getActivity(),
                                errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetDocumentsResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                // The empty-string prefix turns a null message into the text "null" instead of
                // passing null to the toast.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.documents_fragment, container, false);

        // The back button hands control to the activity's own back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(backView -> {
            getActivity().onBackPressed();
        });

        noInfotext = view.findViewById(R.id.noinfotext);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        LayoutAnimationController animation =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list until the first response arrives. Stable ids come
        // from getItemId, which returns the position.
        adapter = new DocumentAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        // A pull gesture calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onRefresh() {
        // Repeats the whole request. The spinner is stopped in both onResponse and onFailure.
        getallDocuments();
    }
}
