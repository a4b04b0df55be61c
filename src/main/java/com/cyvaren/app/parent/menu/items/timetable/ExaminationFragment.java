/*
 * Loads the exam timetable from the server and shows it as a list with pull-to-refresh.
 * getexamTimetable runs on create, on every resume and on each swipe refresh; it shows a progress
 * dialog, sends the request with the shared headers and, in the callback, stops both the dialog
 * and the refresh spinner before it looks at the result. onCreateView builds the recycler, adapter
 * and refresh layout that the callback then writes into. A list with items goes to the adapter,
 * while an empty result swaps the list for a no-information text.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExaminationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getexamTimetable();
    }

    /**
     * View references assigned in onCreateView and used from the network callback.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExamAdapter adapter;
    private TextView noInfoText;

    @Override
    public void onResume() {
        super.onResume();
        getexamTimetable();
    }

    /**
     * Queues one asynchronous request per call, so resume plus a swipe can leave two in flight,
     * each ending with its own dialog hide.
     */
    private void getexamTimetable() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient()
                .create(ApiInterface.class)
                .getExamTimetable(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetExamTimetableResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetExamTimetableResponse>>> call, Response<BaseResponse<List<GetExamTimetableResponse>>> response) {
                        // Dialog and spinner are stopped first so they end on every outcome,
                        // including the early return below.
                        new ShowDialog(getActivity()).hide(true);
                        swipeRefreshLayout.setRefreshing(false);
                        // A detached fragment has no activity for Toast or logout, so the result
                        // is dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // Flags are checked in this order and the first true one wins; a
                                // body with none of them set changes nothing on screen.
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // Null or empty data both take the else branch, e.g. an empty
                                    // list hides the recycler and shows noInfoText.
                                    if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        adapter.setData(response.body().getData());
                                        noInfoText.setVisibility(View.GONE);
                                    }else {
                                        recyclerView.setVisibility(View.GONE);
                                        noInfoText.setVisibility(View.VISIBLE);
                                    }

                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }

                        } else {
                            // An unsuccessful HTTP status may still carry a JSON body in the
                            // BaseResponse shape; its message is preferred over the HTTP reason
                            // phrase.
                            BaseResponse errorRes = null;
                            try {
                                errorRes = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                // Body that isn't valid JSON falls back to the HTTP message below.
                                errorRes = null;
                            }
                            // The ternary binds first, so the toast shows errorRes.getMessage()
                            // when parsed, otherwise "" + response.message().
                            Toast.makeText(getActivity(), errorRes != null ? errorRes.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetExamTimetableResponse>>> call, Throwable t) {
                        // Network or conversion failure: same cleanup as onResponse, then the
                        // throwable's message, shown as "null" when it has none.
                        new ShowDialog(getActivity()).hide(true);
                        swipeRefreshLayout.setRefreshing(false);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.examination_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        swipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        noInfoText = rootView.findViewById(R.id.noinfotext);

        // The fall-down animation plays when the recycler lays out its children, such as after
        // setData.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; rows arrive only through setData in the request callback.
        adapter = new ExamAdapter(getActivity(), new ArrayList<>());
        // Must come before setAdapter, since RecyclerView refuses to change stable-id mode once
        // the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Swipe gestures call onRefresh on this fragment, which reloads the timetable.
        swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        getexamTimetable();
    }


}
