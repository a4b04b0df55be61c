/*
 * Shows the school events screen. On creation and on each swipe-to-refresh it requests the event
 * list through Retrofit, then fills an EventAdapter or shows a no-information text. Tapping a row
 * opens a full-screen popup with that event's details. The asynchronous callback uses views and
 * the adapter that onCreateView assigns, so the request started in onCreate relies on those fields
 * being set by the time the response arrives.
 */
package com.cyvaren.app.parent.menu.items.event;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * View references set in onCreateView and shared with the Retrofit callback and showPopup;
     * mainContainer serves only as the anchor for the popup window.
     */
    private RecyclerView recyclerView;
    private EventAdapter adapter;
    private View mainContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noInfoTextview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSchoolEvents();


    }

    /**
     * Enqueues one asynchronous getSchoolEvent call with the shared headers; each call, from
     * onCreate or onRefresh, shows the loading dialog again.
     */
    public void getSchoolEvents() {

        // This loading dialog is hidden again in onResponse and in onFailure.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient()
                .create(ApiInterface.class)
                .getSchoolEvent(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetSchoolEventResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetSchoolEventResponse>>> call, Response<BaseResponse<List<GetSchoolEventResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // Stops the pull-to-refresh spinner whether the fetch came from a swipe or
                        // from onCreate.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A body flagged as no connection gets no further handling: the
                                // dialog and spinner are already cleared, but no message is shown
                                // and the list keeps its previous contents.
                                if (!response.body().isNoConnection()) {
                                    if (response.body().isOk()) {
                                        // A null or empty data list swaps the recycler for the
                                        // no-information text instead of clearing the adapter, so
                                        // the old rows stay in the hidden adapter.
                                        if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.setData(response.body().getData());
                                            noInfoTextview.setVisibility(View.GONE);
                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            noInfoTextview.setVisibility(View.VISIBLE);
                                        }
                                    } else if (response.body().isLogout()) {
                                        // Reached only when isOk is false and isLogout is true; a
                                        // body with both false changes nothing on screen.
                                        Tools.logout(getActivity());
                                    }
                                }

                            }
                        } else {
                            // For a non-2xx response, the error body is parsed as a plain
                            // BaseResponse to show its message in a toast. A parse failure leaves
                            // error null, so no toast appears.
                            Gson gson = new Gson();
                            BaseResponse error = null;
                            try {
                                error = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            if (error != null) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetSchoolEventResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        swipeRefreshLayout.setRefreshing(false);
                        // The empty-string prefix turns a null exception message into the text
                        // "null" instead of passing null to makeText.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_fragment, container, false);
        mainContainer = view.findViewById(R.id.main_container);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        // The back button hands off to the host activity's back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list, so getItemCount is 0 until the first successful response
        // calls setData.
        adapter = new EventAdapter(getActivity(), new ArrayList<GetSchoolEventResponse>());
        // Stable ids come from EventAdapter.getItemId, which returns the position itself.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the adapter's current list, so it matches the item
                // the row was bound from.
                showPopup(adapter.getData().get(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void showPopup(GetSchoolEventResponse currentItem) {
        //  Initialize a new instance of popup window
        PopupWindow mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setAnimationStyle(R.style.MyAniam);

        // Inflated with no parent because the popup window becomes its container; the match-parent
        // size and transparent background below let event_popup's own layout cover the screen.
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.event_popup, null, false);
        mPopupWindow.setContentView(customView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Any tap on the popup content dismisses it, as do the close icon and touches outside.
        customView.setOnClickListener(v -> mPopupWindow.dismiss());
        TextView schoolName = customView.findViewById(R.id.textView10);
        TextView description = customView.findViewById(R.id.textView11);
        TextView schoolAddress = customView.findViewById(R.id.textView33);
        TextView date = customView.findViewById(R.id.textView32);
        TextView time = customView.findViewById(R.id.textView28);
        ImageView imageView = customView.findViewById(R.id.imageView27);
        customView.findViewById(R.id.close_icon).setOnClickListener(v -> mPopupWindow.dismiss());
        schoolName.setText(currentItem.eventTitle);
        description.setText(currentItem.eventDescription);

        Html.fromHtml("This mixes <b>bold</b> and <i>italic</i> stuff");

        // Each label is bolded with Html.fromHtml and followed by the raw field text. A start of
        // 09:00 and an end of 11:00 give the time line "Time: 09:00 - 11:00".
        schoolAddress.setText(Html.fromHtml("<b>Venue: </b>" + currentItem.eventVenue));
        date.setText(Html.fromHtml("<b>Date: </b>" + currentItem.eventDate));
        time.setText(Html.fromHtml("<b>Time: </b>" + String.format("%s - %s", currentItem.startTime, currentItem.endTime)));
        Picasso.get().load(currentItem.eventImage).into(imageView);

        try {
            // showAtLocation throws BadTokenException when the anchor's window token is no longer
            // valid; catching it means the popup is simply not shown.
            mPopupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException w) {
            w.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reuses the same fetch, which also shows the loading dialog.
        getSchoolEvents();
    }
}
