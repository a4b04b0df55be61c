/*
 * Runs one chat screen for the room passed in the host activity's intent under the "room" extra.
 * getDailyMessages loads the room's messages from the server, reverses them and hands them to
 * ChatCommunicationAdapter, then listens on the Firebase "messages" node for new daily messages
 * between this user and this room. Each matched message is appended, and its node is then deleted.
 * getStatus asks the server whether daily chat is active and shows either the compose area or a
 * disabled notice. Both calls run in onCreate and again in onResume. Sending posts the text and,
 * on success, clears the input and reloads. The server callbacks use views and the adapter created
 * in onCreateView.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunicationChatFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
    private TextView userName;
    private View container_3;
    private TextView sendText;
    private TextView disabled_text;
    private View messageComposingView;
    RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    EditText enterText;
    private GetMessagesRoomResponse room;
    /**
     * Room id from the intent; it is the classroom id sent with new messages and the id matched
     * against Firebase sender and receiver ids.
     */
    int id;
    private Activity activity;
    ApiInterface apiservice1;
    SharedPreferenceManager spm;
    /**
     * The list last loaded from the server. adapter.setData stores this same list, so messages
     * added through adapter.addItem also land here, and listContainId sees them.
     */
    List<GetMessagesResponse> currentList;
    ChatCommunicationAdapter adapter;
    /**
     * Last daily_chat value from the server; "active" shows the compose area.
     */
    private String checkStatus = "";
    /**
     * The Firebase listener currently attached; getDailyMessages keeps at most one attached, and
     * onDestroyView detaches it.
     */
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so the keyboard check in onCreateView can call Tools.dpToPx with a context.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume follows onCreate on first display, the status and messages are fetched
        // twice when the screen first opens, and again on each return to it.
        getStatus();
        getDailyMessages();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The intent must carry a serialized GetMessagesRoomResponse under "room", because id is
        // read from it on the next line.
        room = (GetMessagesRoomResponse) intent.getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity());
        apiservice1= APIClient.getClient().create(ApiInterface.class);
        getStatus();
        getDailyMessages();


    }


    /**
     * Asks the server for the two-way communication settings and, from the daily_chat field,
     * decides whether the user may type in this room.
     */
    public void getStatus() {
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<TwoWayCommunicationResponse> call = apiService.twoWayCommunication(Constants.getHeaders());
        call.enqueue(new Callback<TwoWayCommunicationResponse>() {
            @Override
            public void onResponse(@NonNull Call<TwoWayCommunicationResponse> call, @NonNull Response<TwoWayCommunicationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only a body with status_code 200 changes visibility; other codes leave
                        // the views as they were.
                        if (response.body().status_code == 200) {
                            checkStatus = response.body().daily_chat;
                            // Example: daily_chat "active" shows container_3 and hides
                            // disabled_text. Any other value still shows it when the room's
                            // staff_or_admin is "admin", and otherwise shows the disabled notice
                            // instead.
                            if (checkStatus.equals("active")) {
                                container_3.setVisibility(View.VISIBLE);
                                disabled_text.setVisibility(View.GONE);
                            } else {
                                if(room != null && room.staff_or_admin.equals("admin")){
                                    container_3.setVisibility(View.VISIBLE);
                                    disabled_text.setVisibility(View.GONE);
                                }else {
                                    container_3.setVisibility(View.GONE);
                                    disabled_text.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    // The error body is parsed as a BaseResponse. If parsing fails, the toast
                    // falls back to the HTTP message.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<TwoWayCommunicationResponse> call, @NonNull Throwable t) {
                // The fragment may already be detached when the failure arrives, and then there is
                // no context for a toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads the room's messages and then re-attaches the Firebase listener, so live messages are
     * matched against the fresh list.
     */
    private void getDailyMessages() {
        // Every call, including each refresh and each successful send, replaces the earlier
        // Firebase listener with a new one.
        ServerApi.Common.getDailyMessagesById(getActivity(), String.valueOf(id), response -> {

            // Stops the pull-to-refresh spinner whatever the outcome, including no connection or
            // failure.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (response.isNoConnection()) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }
            } else if (response.isOk() && getView() != null) {
                currentList = response.getData();
                // Reverses the server's order in place before display; with stackFromEnd the view
                // stays anchored to the final row.
                Collections.reverse(currentList);
                adapter.setData(currentList);
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                // Without removing the old listener, each refresh would add another one, and every
                // new message would be handled once per listener.
                if (messagesListener != null) {
                    firebaseDatabase.getReference("messages").removeEventListener(messagesListener);
                }
                messagesListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        FirebaseChatEntity entity = new FirebaseChatEntity(dataSnapshot.getChildren());
                        // Only messages of type "daily" are handled; other chat types on the same
                        // node are ignored.
                        if (entity.type != null && entity.type.equals("daily")) {
                            // A message sent by this user clears the input box, covering sends
                            // that arrive through Firebase.
                            if (entity.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                enterText.setText("");
                            }

                            // receiver_id is boxed to an Integer so equals can compare it with the
                            // user id. The message must involve this user as receiver or sender,
                            // and the next check requires it to involve the room id as well; for
                            // example, user 7 and room 42 accept 7 to 42 and 42 to 7 but not 7 to
                            // 99.
                            if (Integer.valueOf(entity.receiver_id.intValue()).equals(spm.getUserInfo().getData().getId()) || entity.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                if (Integer.valueOf(entity.receiver_id.intValue()).equals(id) || entity.sender_id.equals(id)) {
                                    Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                    // Firebase replays existing children when a listener is
                                    // attached, so messages already in the loaded list are skipped
                                    // by message_id. In both branches the node is deleted, so each
                                    // matching node is consumed once.
                                    if (!listContainId(currentList, entity.message_id)) {
                                        GetMessagesResponse getMessagesResponse = new GetMessagesResponse(entity);
                                        adapter.addItem(getMessagesResponse);
                                        // Scrolls to the row just appended, the final one.
                                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                        firebaseDatabase.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                    } else {
                                        firebaseDatabase.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                    }
                                }
                            }
                        }
                    }

                    // Only additions matter here; changes, removals, moves and cancellation are
                    // ignored.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };
                firebaseDatabase.getReference("messages").addChildEventListener(messagesListener);
            }
        });
    }

    /**
     * Linear scan comparing each message's id with the given id. For example, a list with ids 3, 8
     * and 11 returns true for 8 and false for 9.
     */
    final boolean listContainId(List< GetMessagesResponse > list , Integer id){
        for(  GetMessagesResponse g : list) {
            if( g.id.equals(id)){
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Builds the screen, creates the adapter, and wires the refresh, keyboard, typing and send
        // handlers.
        View view = inflater.inflate(R.layout.communication_chat_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        messageComposingView = view.findViewById(R.id.container_2);
        container_3 = view.findViewById(R.id.container_3);
        disabled_text = view.findViewById(R.id.disabled_text);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);

        userName = view.findViewById(R.id.textView9);
        // The header shows the room name from the intent extra.
        userName.setText(room.name);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(),R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Starts the list from the bottom, so the newest messages sit next to the input box.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled by getDailyMessages. Stable ids pair with
        // getItemId, which returns the position.
        adapter = new ChatCommunicationAdapter(getActivity(), new ArrayList<>(),room);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        //if the keyboard intersects layout , scroll to end
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // If the root view is 2000 px tall and this view 1300 px, the difference is
                    // 700 px; the list scrolls to its final row only when that exceeds the value
                    // Tools.dpToPx gives for 200.
                    int heightDiff = view.getRootView().getHeight() - view.getHeight();
                    float keyboard = Tools.dpToPx(activity, 200.0F);
                    if (heightDiff > keyboard) {
                        linearLayoutManager.scrollToPosition(adapter.getItemCount()-1);
                        recyclerView.setLayoutManager(linearLayoutManager);
                    }
                });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces keeps the send button
                // disabled.
                String enteredText = enterText.getText().toString().trim();

                if (enteredText.isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled until the server answers, which blocks a second send of the same text.
                sendText.setEnabled(false);

                String type;

                // An empty message type is sent for ordinary text messages.
                type = "";



                // The untrimmed text is sent with the room id as the classroom id.
                ServerApi.Common.sendNormalDailyMessagesById(getActivity(), id, enterText.getText().toString(), type, response -> {
                    handleSendResponse(response);
                });
            }

            // On success the input is cleared and the list reloaded. On any result the button is
            // enabled again, so after a failure the text stays for a retry.
            private void handleSendResponse(BaseResponse response) {
                if (response.isOk()) {
                    enterText.setText("");
                    getDailyMessages();
                }
                sendText.setEnabled(true);
            }

        });
        return view;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        getDailyMessages();

    }

    @Override
    public void onDestroyView() {
        // Detaching here stops Firebase callbacks from touching the adapter and views after they
        // are gone.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
            messagesListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Posts a message to a room given by string id. If the body says there is no connection, it
     * shows a toast and leaves sendText disabled; otherwise it clears the input and reloads on
     * success, then enables the button again.
     */
    public void sendDailyMessagesById( String id,String message, String message_type)
    {
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiService.sendDailyMessagesById(Constants.getHeaders(), id, message, message_type);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(),"No internet",Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                enterText.setText("");
                                getDailyMessages();
                            }
                            sendText.setEnabled(true);
                        }
                    }
                } else {
                    BaseResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        response1 = null;
                    }
                    // Prefers the server's parsed error message and falls back to the HTTP status
                    // message.
                    Toast.makeText(getActivity(),response1 != null ? response1.getMessage() : "" + response.message(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                Toast.makeText(getActivity(),""+t.getMessage(),Toast.LENGTH_SHORT).show();
            }

        });

    }
    /**
     * Same flow as sendDailyMessagesById, but it takes an int classroom id and calls the normal
     * daily message endpoint.
     */
    public void sendNormalDailyMessagesById( int classroomId, String message, String messageType)
    {
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiService.sendNormalDailyMessagesById(Constants.getHeaders(), classroomId, message, messageType);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(),"No internet",Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                enterText.setText("");
                                getDailyMessages();
                            }
                            sendText.setEnabled(true);
                        }
                    }
                } else {
                    BaseResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        response1 = null;
                    }
                    Toast.makeText(getActivity(),response1 != null ? response1.getMessage() : "" + response.message(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                Toast.makeText(getActivity(),""+t.getMessage(),Toast.LENGTH_SHORT).show();
            }

        });

    }

}
