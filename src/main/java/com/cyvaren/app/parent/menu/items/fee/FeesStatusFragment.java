/*
 * Fetches the school fee list from the server, pairs each response with its first student fee, and
 * hands those pairs to a FeesStatusAdapter. onCreateView builds the list, the adapter and
 * swipe-to-refresh. getFeesInfo shows a dialog and enqueues the getSchoolFee call, and its
 * callbacks hide the dialog, stop the refresh spinner and then show the list, an empty-state text,
 * a toast or a logout. A load starts from onCreate, from onResume while the static
 * flagRefreshStatus is false, and from every swipe.
 */
package com.cyvaren.app.parent.menu.items.fee;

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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesStatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private RecyclerView recyclerView;
    private FeesStatusAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<GetSchoolFeeResponse> list;
    /**
     * FeesStatusAdapter sets this to true after a receipt download, and onResume skips reloading
     * while it is true. It is static, so all instances of this fragment share one value.
     */
    public static boolean flagRefreshStatus = false;
    private ArrayList<TempFee> listTemp;
    private SharedPreferenceManager spm;
    /**
     * mlist must be an ArrayList, because it is cast before being stored as a Serializable
     * argument under the key list.
     */
    public static Fragment newInstance(List<GetSchoolFeeResponse> mlist) {
        Fragment pageFragment = new FeesStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (ArrayList<GetSchoolFeeResponse>) mlist);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    private TextView noinfoTextview;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate when the fragment is first shown, so while the flag is
        // false a fresh fragment requests the data from both.
        if (!flagRefreshStatus)
            getFeesStatus();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFeesStatus();
    }

    public void getFeesInfo() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class)
                .getSchoolFee(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
                    @Override
                    public void onResponse
                            (Call<BaseResponse<List<GetSchoolFeeResponse>>> call,
                             Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // After the fragment detaches, getActivity returns null, and returning
                        // here keeps the view and toast code from running without an activity.
                        if (getActivity() == null) return;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                // A no-connection body takes priority over ok, logout is handled
                                // only when neither applies, and a body that matches none of these
                                // changes nothing.
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(),
                                            "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    list = response.body().getData();
                                    // Null or empty data swaps the list for the no-info text, and
                                    // the adapter keeps its previous rows.
                                    if (list == null || list.isEmpty()) {
                                        noinfoTextview.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        setDataInAdapter(list);
                                        noinfoTextview.setVisibility(View.GONE);
                                    }

                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            // On an HTTP error, the error body is parsed as a BaseResponse to get
                            // the server's message; if parsing fails, the toast shows the HTTP
                            // status message instead.
                            Gson gson = new Gson();
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            Toast.makeText(getActivity(),
                                    baseResponse != null ? baseResponse.getMessage() : "" + response.message(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(getActivity(), "" + t.getMessage(),
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }


    /**
     * Every load path goes through here, so onCreate, onResume and onRefresh all issue the same
     * request.
     */
    private void getFeesStatus() {

        getFeesInfo();
    }

    // Pairs each fee response with its first student fee entry
    private void setDataInAdapter(List<GetSchoolFeeResponse> listParent) {
        TempFee tempFee;
        listTemp = new ArrayList<TempFee>();
        for (GetSchoolFeeResponse gsri : listParent) {
            tempFee = new TempFee();
            tempFee.feeResponse = gsri;
            // The loop breaks after the first entry, so a response with student fees adds one
            // TempFee and a response with an empty list adds none. For example, responses with 2,
            // 0 and 1 entries give 2 rows.
            for (GetSchoolFeeResponse.StudentFee item : gsri.getStudentFee()) {
                tempFee.studentFee = item;
                listTemp.add(tempFee);
                break;
            }

        }
        // A fresh list is built on every load, and the adapter's one-argument setData redraws
        // every row.
        adapter.setData(listTemp);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fees_status_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        spm=new SharedPreferenceManager(getActivity());
        noinfoTextview = view.findViewById(R.id.nofeestext);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager2);
        // The adapter starts empty and gets rows only through setDataInAdapter. setHasStableIds
        // must be called before setAdapter, and the adapter's ids are row positions.
        adapter = new FeesStatusAdapter(getActivity(), new ArrayList<TempFee>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }


    @Override
    public void onRefresh() {
        getFeesStatus();
    }

    /**
     * A non-static inner class, so each TempFee holds a reference to this fragment.
     */
    public class TempFee {
        public GetSchoolFeeResponse.StudentFee studentFee;
        public GetSchoolFeeResponse feeResponse;
    }
}
