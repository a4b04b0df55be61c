/*
 * Shows the user's submitted suggestions and complaints as a list fetched from the server. The
 * list is fetched on every resume and on every swipe-to-refresh. A successful reply fills the
 * MailBoxAdapter, or shows the no-info text when empty. A logout reply signs the user out. Tapping
 * a row opens a full-screen popup with that entry's text, date and replies, which are listed
 * through MailBoxDetailstAdapter. The views found in onCreateView are shared with the network
 * callbacks and the popup, so a fetch expects them to exist already.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailBoxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private TextView noInfoTextview;
    private View mainContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MailBoxAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as a context for the toasts and the dialog hide in the network
        // callbacks.
        context = getActivity();
    }

    /**
     * Each call shows the progress dialog; both the response and the failure path hide it again
     * and stop the refresh spinner, and a network failure also shows a toast.
     */
    public void getallSuggestions() {
        new ShowDialog(getActivity()).show(true);
        // The request carries the app's common headers. enqueue runs it in the background and
        // delivers the result to the callback below.
        Call<BaseResponse<List<GetSuggestionsResponse>>> baseResponseCall = APIClient.getClient().create(ApiInterface.class).
                getSuggestions(Constants.getHeaders());
        baseResponseCall.enqueue(new Callback<BaseResponse<List<GetSuggestionsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetSuggestionsResponse>>> call, Response<BaseResponse<List<GetSuggestionsResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                // A successful body is checked in order: no-connection first, then ok, then
                // logout. A null body, or one matching none of these, changes nothing beyond the
                // dialog and spinner already handled.
                if (response.isSuccessful()) {
                    if (response.body() != null)
                        if (response.body().isNoConnection())
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        else if (response.body().isOk()) {

                            // A null or empty list hides the RecyclerView and shows the no-info
                            // text. The adapter keeps its previous data in that case.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                noInfoTextview.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // setData calls notifyDataSetChanged, so every row is rebound with
                                // the new list.
                                adapter.setData(response.body().getData());
                                noInfoTextview.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }

                } else {
                    // A non-2xx reply may carry a BaseResponse JSON body; its message is shown as
                    // is when the body parses.
                    BaseResponse errorResponse = null;
                    try {
                        // A body that is not valid BaseResponse JSON throws a runtime exception
                        // here. It is caught, and no toast is shown.
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (errorResponse != null)
                        Toast.makeText(context, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetSuggestionsResponse>>> call, Throwable t) {
                new ShowDialog(context).hide(true);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mailbox_fragment, container, false);
        // The main container is later used as the anchor view for the mailbox popup window.
        mainContainer = view.findViewById(R.id.main_container);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoTextview = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list, so the RecyclerView can be laid out before the
        // first fetch returns.
        adapter = new MailBoxAdapter(getActivity(), new ArrayList<>());
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The tapped position indexes the adapter's current list, so the popup shows the entry
        // bound to that row.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                showPopup(adapter.getData().get(position));
            }
            @Override public void onLongItemClick(View view, int position) { }
        }));
        return view;
    }


    /**
     * Builds and shows a full-screen popup for one entry. The popup holds the entry's text and
     * date and a one-column list of its replies, and it closes only through its close view.
     */
    private void showPopup(GetSuggestionsResponse data) {
        PopupWindow popup = new PopupWindow(getActivity());
        popup.setAnimationStyle(R.style.MyAniam);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_popup_mail_box, null, false);
        popup.setContentView(layout);
        // Set content width and height
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Keep the popup open when touching outside of it
        popup.setOutsideTouchable(false);
        // A transparent background is set so the popup's own layout is all that shows over the
        // screen.
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView close = layout.findViewById(R.id.textView60);
        TextView suggest = layout.findViewById(R.id.textView2);
        TextView dates = layout.findViewById(R.id.textView3);


        suggest.setText(data.suggestionText);

        dates.setText(data.createdAt);

        RecyclerView recycledView = layout.findViewById(R.id.recycler);
        LayoutAnimationController animationController = AnimationUtils.
                loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recycledView.setLayoutAnimation(animationController);
        recycledView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // A second, local adapter for the replies. A null replies list shows as empty.
        MailBoxDetailstAdapter adapter = new MailBoxDetailstAdapter(getActivity(),data.replies);
        adapter.setHasStableIds(true);
        recycledView.setAdapter(adapter);

        close.setOnClickListener(v -> popup.dismiss());
        // showAtLocation throws BadTokenException when the anchor's window is not attached. It is
        // caught here, so the popup is then simply not shown.
        try {
            popup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {

        // A swipe-down runs the same fetch. Its callbacks clear the refresh spinner.
        getallSuggestions();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current after returning to this screen.
        getallSuggestions();
    }
}
