/*
 * Shows one group chat room, taken from the host activity's intent: it loads the room's messages
 * from the server and appends new ones pushed through a Firebase realtime "messages" node.
 * onCreate reads the room and starts the first fetch, while onCreateView builds the list, adapter
 * and send controls. Each successful fetch replaces the adapter data and registers a fresh child
 * listener, dropping the previous one; onDestroy removes the last one. Sending posts the typed
 * text through Retrofit and then refetches, and a pull-to-refresh refetches as well.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.ChatCommunicationParentAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A swipe in either direction of the refresh layout refetches the room.
 */
public class GroupChatFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
    private Activity activity;
    RecyclerView recyclerView;
    EditText enterText;
    private TextView userName;
    ChatCommunicationParentAdapter adapter;
    private TextView sendText;
    private GetMessagesRoomResponse room;
    /**
     * Room id; it is sent as a string in both server requests and compared against the receiver id
     * of pushed Firebase entries.
     */
    int id;

    private SwipyRefreshLayout refreshLayout;
    SharedPreferenceManager spm;
    /**
     * Messages from the last successful fetch, after reversing; pushed entries are checked against
     * it for duplicates.
     */
    List<GetMessagesResponse> currentList;
    /**
     * Kept so the same listener can be detached before re-registering and when the fragment is
     * destroyed.
     */
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is assumed to be an Activity; it is needed later for the dp-to-pixel conversion
        // in the keyboard check.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity's intent must carry a serializable "room" extra, since the next line
        // reads its id directly.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;

        spm = new SharedPreferenceManager(getActivity());
        // The fetch starts before any view exists, so its callback guards the refresh layout.
        getGroupMessages();
    }

    /**
     * Linear scan comparing ids with Integer.equals, so ids match by value. Returns false for an
     * empty list.
     */
    final boolean listContainId(List<GetMessagesResponse> list, Integer id) {
        for (GetMessagesResponse item:
                list) {
            if (item.id.equals(id))
                return true;
        }
        return false;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communication_chat_parent_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the last items, the newest after the reverse in
        // getGroupMessages, pinned to the bottom.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        adapter = new ChatCommunicationParentAdapter(getActivity(), new ArrayList<>(), room);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Keyboard detection: the root height minus this view's height is treated as keyboard
        // height. For example, with root 2000px, view 1200px and 200dp = 600px at density 3, the
        // 800px gap counts as shown and the list jumps to its last item.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    View view1 = view.getRootView();
                    int screenHeight = view1.getHeight();

                    int keypadHeight = screenHeight - view.getHeight();
                    if (keypadHeight > Tools.dpToPx(activity, 200.0F)) {
                        // keyboard is shown - keep the latest message visible
                        manager.scrollToPosition(adapter.getItemCount()-1);
                        recyclerView.setLayoutManager(manager);
                    }
                });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text such as "   " keeps Send disabled.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs so one tap sends once. It is re-enabled only
                // when a successful response has a body; on an HTTP error or failure it stays off
                // until the text changes.
                sendText.setEnabled(false);
                APIClient.getClient().create(ApiInterface.class).sendGroupMessage(Constants.getHeaders(), String.valueOf(id), enterText.getText().toString(), "").enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    enterText.setText("");
                                    // Refetching shows the sent message and re-registers the
                                    // Firebase listener.
                                    getGroupMessages();
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                                sendText.setEnabled(true);
                            }
                        } else {
                            // The error body is parsed as a BaseResponse for its message; if
                            // parsing throws, it is only logged and no toast appears.
                            BaseResponse error = null;
                            try {
                                error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (RuntimeException e) {
                                Log.w("GroupChatFragment", "Unreadable error body", e);
                            }
                            if (error != null)
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // Concatenating with "" turns a null message into the text "null" rather
                        // than passing null.
                        Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        view.findViewById(R.id.container_2);

        return view;
    }


    /**
     * Fetches the room's messages, resets the refresh spinner, and on success swaps in the new
     * list and re-attaches the realtime listener.
     */
    private void getGroupMessages() {
        ServerApi.Teacher.getGroupMessage(getActivity(), String.valueOf(id), response -> {
            // The refresh layout may still be null when the fetch started from onCreate completes.
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            if (response.isNoConnection()) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if (response.isOk()) {
                currentList = response.getData();
                // Reverses the server order in place before handing the list to the adapter.
                Collections.reverse(currentList);
                adapter.setData(currentList);

                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                // Removing the old listener keeps exactly one listener attached after each
                // refetch; otherwise every refresh would add another and entries would be handled
                // repeatedly.
                if (messagesListener != null)
                    firebaseDatabase.getReference("messages").removeEventListener(messagesListener);
                // A Firebase child listener reports every existing child once on attach and then
                // each new child, so entries already queued under "messages" are processed too.
                messagesListener = firebaseDatabase.getReference("messages").addChildEventListener(new ChildEventListener() {

                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                        Log.d("devoloTest", "onChildAdded: ");

                        FirebaseChatEntity chatEntity = new FirebaseChatEntity(snapshot.getChildren());
                        if (chatEntity.type != null) {
                            if (chatEntity.type.equals("group") || chatEntity.type.equals("direct")) {
                                // A pushed entry from the current user, group or direct, clears
                                // the input box.
                                if (chatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                    enterText.setText("");
                                }
                                // A group entry belongs to this room when its receiver id (the
                                // group id) equals the room id.
                                if (chatEntity.type.equals("group") && Integer.valueOf(chatEntity.receiver_id.intValue()).equals(id)) {
                                    Log.i("devoloTest", "dataSnapshot: " + snapshot.getValue());
                                    // The duplicate check only covers the last fetched list. In
                                    // both branches the Firebase child is then deleted, so each
                                    // matching entry is consumed once; entries for other rooms are
                                    // left in place.
                                    if (!listContainId(currentList,chatEntity.message_id)) {
                                        GetMessagesResponse item = new GetMessagesResponse(chatEntity);
                                        adapter.addItem(item);
                                        // Scrolls to the item just appended.
                                        recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
                                        firebaseDatabase.getReference("messages").child(snapshot.getKey()).removeValue();
                                    } else {
                                        firebaseDatabase.getReference("messages").child(snapshot.getKey()).removeValue();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        });
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The direction is ignored; both swipes do a full reload.
        getGroupMessages();
    }

    @Override
    public void onDestroy() {
        // Detaching here stops pushed entries from reaching views and the adapter after the
        // fragment is gone.
        if (messagesListener != null)
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        super.onDestroy();
    }
}
