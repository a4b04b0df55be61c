package com.cyvaren.app.parent.menu.items.communication.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.cyvaren.app.parent.menu.items.communication.GroupChatActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.MessagesCommunicationTeacherAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student's chat rooms: the staff of the daily chat, or (with the "group" argument) the
 * student's groups. Loads on every resume and on pull; a tapped room opens its chat.
 */
public class MessagesCommunicationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_GROUP = "group";

    private boolean group;
    private RecyclerView recyclerView;
    private TextView noInfoText;
    private SwipeRefreshLayout refreshLayout;
    private MessagesCommunicationTeacherAdapter adapter;

    public static MessagesCommunicationFragment newInstance(boolean group) {
        MessagesCommunicationFragment fragment = new MessagesCommunicationFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        group = getArguments() != null && getArguments().getBoolean(ARG_GROUP);
        View view = inflater.inflate(R.layout.message_medical_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessagesCommunicationTeacherAdapter(getActivity(), new ArrayList<>(), false);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(getActivity(), group ? GroupChatActivity.class : CommunicationChatActivity.class);
                        intent.putExtra("room", adapter.getData().get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View v, int position) {
                    }
                }));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getRooms(true);
    }

    @Override
    public void onRefresh() {
        getRooms(false);
    }

    private void getRooms(boolean showProgress) {
        new ShowDialog(getActivity()).show(showProgress);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetMessagesRoomResponse>>> call = group
                ? api.getGroups(Constants.getHeaders()) : api.getDailyCommunication(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(showProgress);
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isOk()) {
                        List<GetMessagesRoomResponse> rooms = response.body().getData();
                        boolean empty = rooms == null || rooms.isEmpty();
                        adapter.setData(rooms);
                        noInfoText.setVisibility(empty ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    } else if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    }
                } else if (!response.isSuccessful()) {
                    BaseResponse error = null;
                    try {
                        error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        error = null;
                    }
                    String message = error != null ? error.getMessage() : response.message();
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(showProgress);
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
