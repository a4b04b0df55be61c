/*
 * Loads bus routes from the server on creation and on pull-to-refresh, and lists them through
 * BusTeacherAdapter. Tapping a row opens a full-screen popup with the route, driver, pickup and
 * drop-off times, and a call button. getBusRoutes shows a loading dialog and enqueues the request.
 * Its callbacks then fill the list or show the no-info text, toast errors, or log out. They use
 * views that onCreateView sets, although onCreate has already started the request.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private BusTeacherAdapter adapter;
    private RecyclerView recyclerView;
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity or this cast throws ClassCastException. The stored
        // activity serves the back button.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists. Its callbacks rely on onCreateView having set
        // refreshLayout, recyclerView and noInfoText by the time the reply arrives.
        getBusRoutes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bus_teacher_fragment, container, false);
        mainContainer = view.findViewById(R.id.main_container);
        noInfoText = view.findViewById(R.id.noinfotext);
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> activity.onBackPressed());

        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        LayoutAnimationController cnt = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(cnt);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The adapter starts with an empty list and is filled only by a successful non-empty
        // reply.
        adapter = new BusTeacherAdapter(getActivity(), new ArrayList<>());
        // BusTeacherAdapter returns the position as the item id, so ids stay stable only while
        // rows keep their positions.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes the adapter's current list, so the popup shows the route in that
                // row.
                showPopup(adapter.getData().get(pos));
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        return view;

    }

    /**
     * Builds a fresh full-screen popup on each tap, fills it from the chosen route and anchors it
     * to mainContainer. The close icon dismisses it.
     */
    private void showPopup(GetBusRoutesResponse response) {
        PopupWindow popup = new PopupWindow(getActivity());
        popup.setAnimationStyle(R.style.MyAniam);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.bus_teacher_popup, null, false);
        popup.setContentView(inflate);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView driverName = inflate.findViewById(R.id.textView10),
                mainRoute = inflate.findViewById(R.id.textView4),
                route = inflate.findViewById(R.id.textView127),
                pickupTimes = inflate.findViewById(R.id.textView133),
                dropOffTimes = inflate.findViewById(R.id.textView134);
        ImageView callDriverBtn = inflate.findViewById(R.id.imageView48),
                driverImg = inflate.findViewById(R.id.driver_icon),
                cancel = inflate.findViewById(R.id.imageView47)
                ;
        driverName.setText(response.getDriverName());
        mainRoute.setText(response.getMainRoute());
        route.setText(response.getRoute());

        // Each time range reads as "from - to", so values A and B show "A - B". A null part prints
        // as "null".
        pickupTimes.setText(String.format("%s - %s",response.getPickupFrom(),
                response.getPickupTo()));

        dropOffTimes.setText(String.format("%s - %s",response.getDropOffFrom(),
                response.getDropOffTo()));

        Picasso.get().load(response.driverPic).transform(new CircleTransform()).into(driverImg);

        callDriverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_CALL dials immediately and needs the CALL_PHONE permission; without it
                // doCall places no call.
                Tools.doCall(getActivity(), response.getDriverMobile());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });


        // BadTokenException is raised when the window token is no longer valid, such as after the
        // activity has gone. It is caught and logged so the tap does not crash the app.
        try {
            popup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        }catch (WindowManager.BadTokenException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Anchor view for the popup, set in onCreateView.
     */
    private View mainContainer;


    /**
     * Swipe-to-refresh reloads the whole list, and the reply callbacks clear the spinner.
     */
    @Override
    public void onRefresh() {
        getBusRoutes();
    }

    /**
     * Shows a blocking loading dialog, then enqueues the request. Retrofit delivers onResponse or
     * onFailure on the main thread, where the dialog is hidden and the screen updated.
     */
    public void getBusRoutes() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getBusRoutes(Constants.getHeaders()
        ).enqueue(new Callback<BaseResponse<List<GetBusRoutesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetBusRoutesResponse>>> call,
                                   Response<BaseResponse<List<GetBusRoutesResponse>>> response) {

                // A new ShowDialog is created to hide the dialog. The hide call is made even when
                // the body is null, and even when the screen was left before the reply came.
                new ShowDialog(getActivity()).hide(true);
                // Stops here once the fragment is detached, so no view or Toast is touched without
                // a host activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // The refresh spinner stops when a body exists, on an error status and
                        // when the call fails.
                        refreshLayout.setRefreshing(false);
                        // Checks run in the order no-connection, ok, logout. A body with none of
                        // these flags changes nothing but the spinner.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // A null or empty list shows the no-info text and hides the list. The
                            // adapter keeps its earlier rows.
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                // Replaces the adapter's list and redraws all rows.
                                adapter.setData(response.body().getData());
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }


                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }

                } else {
                    refreshLayout.setRefreshing(false);
                    // errorBody() is parsed as a BaseResponse. An empty or non-JSON body falls
                    // back to the HTTP status message.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }

                    // The conditional binds looser than the concatenation, so "" + applies only to
                    // the fallback. A parsed error body shows its own message; otherwise the HTTP
                    // status message is shown.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetBusRoutesResponse>>> call, Throwable t) {
                // On failure the loading dialog and refresh spinner are hidden. The ""
                // prefix turns a null message into the text "null".
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
