/*
 * Runs one chat room for a teacher. The room arrives as the serializable "room" extra of the host
 * activity's intent, and its id keys every server call. getDailyMessages fetches messages over
 * Retrofit, reverses them and hands them to ChatCommunicationTeacherAdapter. Each successful load
 * then attaches a fresh Firebase listener on the "messages" node that appends live messages for
 * this room and deletes the entries it handles. Sending goes through sendNormalDailyMessagesById,
 * whose ok reply clears the input and reloads; pull-to-refresh also reloads, and onDestroy
 * detaches the listener.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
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

public class CommunicationChatTeacherFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private ChatCommunicationTeacherAdapter adapter;
    private TextView sendText;
    private EditText enterText;
    private GetMessagesRoomResponse room;
    /**
     * The room's id, copied in onCreate; used as the conversation key in requests and when
     * matching Firebase messages.
     */
    private int id;
    private Activity activity;
    private TextView userName;
    private SwipyRefreshLayout refreshLayout;
    private SharedPreferenceManager spm;
    /**
     * The list from the last successful load. After setData the adapter holds this same object, so
     * live messages added through addItem land here too and listContainId sees them.
     */
    private List<GetMessagesResponse> currentList;
    /**
     * The one listener currently attached, if any; each load replaces it and onDestroy removes it.
     */
    private ChildEventListener messagesListener;

    public CommunicationChatTeacherFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dp-to-pixel conversion in the layout listener.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the activity to have been started with a "room" extra; if it is missing, room
        // is null and the next line throws NullPointerException.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity());
        // The request is asynchronous; its callback uses adapter, refreshLayout and enterText,
        // which onCreateView sets up.
        getDailyMessages();
    }

    @Override
    public void onDestroy() {
        if (messagesListener != null) {
            // Detaches from the same "messages" reference the listener was added to.
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
            messagesListener = null;
        }
        super.onDestroy();
    }

    /**
     * Linear search by message id, used to skip Firebase messages the loaded list already holds.
     */
    private boolean listContainId(List<GetMessagesResponse> list, Integer id) {
        for (GetMessagesResponse getMessagesResponse : list) {
            if (getMessagesResponse.id.equals(id))
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.communication_chat_teacher_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(viewClick -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userName = (TextView) view.findViewById(R.id.textView9);
        userName.setText(room.name);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Fills from the bottom, so the last item of the reversed list sits next to the input box.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatCommunicationTeacherAdapter(getActivity(), new ArrayList<>(), room);
        // Stable ids come from the adapter's getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Runs on every layout pass. A gap above the threshold is treated as the keyboard being
        // open, and the view jumps to the last message. Example: root 2000 px and view 1300 px
        // give a 700 px gap, which scrolls when 200 dp converts to fewer pixels.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = view.getRootView().getHeight() - view.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200.0F)) { // if more than 200 dp, it's probably a keyboard...
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                recyclerView.setLayoutManager(layoutManager);
            }
        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after
            ) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit enables send when the trimmed text is non-empty and disables it
                // otherwise, so text of only spaces cannot be sent.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps until the reply arrives. Only a reply whose body reports a
                // connection re-enables the button. After a no-connection reply, an HTTP error or
                // a failure, it stays disabled until the text is edited.
                sendText.setEnabled(false);
                // The typed text is passed as the title argument and an empty string as msg,
                // together with the room id.
                sendNormalDailyMessagesById(id, enterText.getText().toString(), "");
            }
        });
        return view;
    }

    /**
     * Posts msg, title and token, in that argument order, and handles the reply the same way as
     * sendNormalDailyMessagesById.
     */
    public void sendDailyMessagesById(String title, String msg, String token) {
        final ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.sendDailyMessagesById(Constants.getHeaders(), msg, title, token);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                enterText.setText("");
                                getDailyMessages();
                            }
                            sendText.setEnabled(true);
                        }
                    }
                } else {
                    BaseResponse baseResponse = null;
                    try {
                        // For an unsuccessful reply, the error body is parsed as BaseResponse to
                        // get its message; if parsing fails, the HTTP reason phrase is shown
                        // instead.
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                Toast.makeText(getActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendNormalDailyMessagesById(int id, String title, String msg) {
        final ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Arguments go to the API in the order room id, title, msg.
        Call<BaseResponse> call = apiInterface.sendNormalDailyMessagesById(Constants.getHeaders(), id, title, msg);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only an ok reply clears the box and reloads the full list, which
                            // also re-attaches the Firebase listener.
                            if (response.body().isOk()) {
                                enterText.setText("");
                                getDailyMessages();
                            }
                            sendText.setEnabled(true);
                        }
                    }
                } else {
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
            public void onFailure(Call<BaseResponse> call, Throwable throwable) {
                Toast.makeText(getActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void getDailyMessages() {
        final ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetMessagesResponse>>> call = apiInterface.getDailyMessagesById(Constants.getHeaders(), String.valueOf(id));
        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {
                // Stops the spinner on any reply, successful or not, so a refresh cannot spin
                // forever.
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                currentList = response.body().getData();
                                if (currentList == null)
                                    currentList = new ArrayList<>();
                                // Reversed in place before display. Example: a reply of [c, b, a]
                                // shows a at the top and c at the bottom, next to the input.
                                Collections.reverse(currentList);
                                // From here the adapter and currentList share one list object.
                                adapter.setData(currentList);
                                FirebaseDatabase database = FirebaseDatabase.getInstance();
                                // Each load, including each refresh and send, replaces the
                                // previous listener, so one Firebase event is handled once.
                                if (messagesListener != null)
                                    database.getReference("messages").removeEventListener(messagesListener);
                                messagesListener = new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                        // Builds the entity from the snapshot's child fields.
                                        FirebaseChatEntity firebaseChatEntity = new FirebaseChatEntity(dataSnapshot.getChildren());
                                        // Only entries typed "daily" are handled; any other entry
                                        // is left in the node.
                                        if (firebaseChatEntity.type != null && firebaseChatEntity.type.equals("daily")) {
                                            // Clears the input whenever the current user is the
                                            // sender, even for another room, because this runs
                                            // before the room test.
                                            if (firebaseChatEntity.sender_id.equals(spm.getUserInfo().getData().getId()))
                                                enterText.setText("");
                                            // Accepts the message when the current user is sender
                                            // or receiver and this room's id is sender or
                                            // receiver. Example: with user 5 and room 12, sender 5
                                            // to receiver 12 passes, but sender 5 to receiver 30
                                            // does not.
                                            if ((Integer.valueOf(firebaseChatEntity.receiver_id.intValue()).equals(spm.getUserInfo().getData().getId())
                                                    || firebaseChatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) && (Integer.valueOf(firebaseChatEntity.receiver_id.intValue()).equals(id)
                                                    || firebaseChatEntity.sender_id.equals(id))) {
                                                Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                                // A new message is appended and scrolled to; a known
                                                // one is skipped. Both branches then delete the
                                                // Firebase entry, so a later listener does not
                                                // deliver it again.
                                                if (!listContainId(currentList, firebaseChatEntity.message_id)) {
                                                    GetMessagesResponse getMessagesResponse = new GetMessagesResponse(firebaseChatEntity);
                                                    adapter.addItem(getMessagesResponse);
                                                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                                    database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                                } else
                                                    database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                    }

                                    @Override
                                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                                    }

                                    @Override
                                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Log.d("devoloTest", "onCancelled: " + databaseError.getMessage());
                                    }
                                };
                                // Firebase also calls onChildAdded for every child already under
                                // "messages" when the listener attaches, so pending entries for
                                // this room merge in right after the load.
                                database.getReference("messages").addChildEventListener(messagesListener);
                            }
                        }
                    }
                } else {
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
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable throwable) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        getDailyMessages();
    }
}
