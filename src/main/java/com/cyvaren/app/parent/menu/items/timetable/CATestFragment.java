/*
 * Fetches the continuous assessment timetable from the server and lists it with CATestAdapter, or
 * shows a no-information text when the list comes back empty. A fetch starts in onCreate, again on
 * every onResume and on each pull-to-refresh, and each fetch shows a progress dialog that the
 * callbacks hide. The callbacks write to the recycler view, the adapter, the refresh layout and
 * the empty text, all of which onCreateView creates. Logout, no-connection and server error
 * replies become a logout or a toast.
 */
package com.cyvaren.app.parent.menu.items.timetable;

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
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Continuous assessment test
public class CATestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CATestAdapter adapter;
    private TextView noInfoTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getcontinuesAssessmentTimetable();
    }

    @Override
    public void onResume() {
        super.onResume();
        getcontinuesAssessmentTimetable();
    }

    /**
     * Starts one asynchronous request. The result is applied only inside the callbacks, so nothing
     * changes on screen when this method returns.
     */
    private void getcontinuesAssessmentTimetable() {

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // The request sends only the common headers from Constants and no parameters.
        Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call = apiService.getContinuesAssessmentTimetable(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call, Response<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // A reply that arrives after the fragment has lost its activity is dropped once
                // the dialog is hidden.
                if (getActivity() == null) {
                    return;
                }

                // The swipe spinner stops on every response, and onFailure stops it and the
                // progress dialog as well.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            //internet not connected

                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                        } else if (response.body().isOk()) {
                            //request is success

                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                // A list with at least one entry shows the recycler and hides the
                                // empty text. A null or empty list takes the else branch, so an ok
                                // reply holding [] shows only the no-information text.
                                recyclerView.setVisibility(View.VISIBLE);
                                // setData triggers a full notify, so every row is rebound with the
                                // new entries.
                                adapter.setData(response.body().getData());
                                noInfoTextView.setVisibility(View.GONE);

                            } else {
                                // The adapter keeps its previous entries here; they are only
                                // hidden.
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextView.setVisibility(View.VISIBLE);

                            }
                        } else if (response.body().isLogout()) {
                            //logout
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    //non 200 response
                    Gson gson = new Gson();
                    BaseResponse errorResponse = null;
                    try {
                        // The error body is read as a BaseResponse; malformed JSON is caught and
                        // leaves errorResponse null.
                        errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }

                    // Only a parsed error body produces a toast; otherwise the failure passes
                    // without any message.
                    if (errorResponse != null) {
                        Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() == null) {
                    return;
                }

                // Concatenating with an empty string turns a null exception message into the text
                // null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.c_a_test_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        noInfoTextView = (TextView) rootView.findViewById(R.id.noinfotext);

        // The fall-down animation runs when the list lays out its children.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new CATestAdapter(getActivity(), new ArrayList<GetContinuesAssessmentTimetableResponse>());
        // Stable ids come from CATestAdapter.getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh calls onRefresh, which runs the same fetch again.
        swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onRefresh() {
        getcontinuesAssessmentTimetable();
    }
}
