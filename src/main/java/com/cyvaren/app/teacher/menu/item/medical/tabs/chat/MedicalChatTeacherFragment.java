/*
 * Runs a teacher's medical chat for one room. onCreate reads the room from the host activity's
 * intent and starts loading its history over the API, and onCreateView builds the message list and
 * the input field. When the history arrives, it is reversed and handed to the adapter, which keeps
 * the same object as currentList. A Firebase child listener on "messages" is then attached; it
 * appends new messages for this user and room, and deletes each matching node once it has been
 * handled. Sending posts the text through the API and clears the input. onDestroy removes the
 * listener.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs.chat;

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
import com.cyvaren.app.ShowDialog;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalChatTeacherFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView sendText;
    private EditText enterText;
    private Activity activity;
    private GetMessagesRoomResponse room;
    private SharedPreferenceManager spm;
    private TextView userName;
    private ChatMedicalTeacherAdapter adapter;
    /**
     * The room id, used both to load messages and to send them.
     */
    private int id;
    /**
     * After a load, this is the very list object the adapter holds, so messages appended by
     * addItem are also seen by the duplicate check.
     */
    private List<GetMessagesResponse> currentList;
    /**
     * Kept so that a later load can replace it and onDestroy can remove it from the "messages"
     * reference.
     */
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the dp-to-pixel conversion in the layout listener.
        activity = (Activity) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The host intent must carry a Serializable "room" extra; its id and name are used right
        // away.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");

        id = room.id;
        spm = new SharedPreferenceManager(getActivity());
        // The request is asynchronous; its callback uses adapter and recyclerView, which are set
        // up in onCreateView.
        getMedicalMessagesById(String.valueOf(id));
    }

    @Override
    public void onDestroy() {
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
            messagesListener = null;
        }
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_chat_teacher_fragment, container, false);


        view.findViewById(R.id.back_btn).setOnClickListener(c -> {
            getActivity().onBackPressed();
        });


        recyclerView = view.findViewById(R.id.recycler);


        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);

        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Rows fill from the bottom, so a short chat sits against the input area.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        adapter = new ChatMedicalTeacherAdapter(getActivity(), new ArrayList<>(), room);
        // With stable ids on, each row's id is its position, as getItemId returns.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Runs on every layout pass. When the root view is more than 200dp taller than this view,
        // it jumps to the last message.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (view.getRootView().getHeight() - view.getHeight() > Tools.dpToPx(activity, 200)) {
                manager.scrollToPosition(adapter.getItemCount() - 1);
                recyclerView.setLayoutManager(manager);
            }
        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the text has something besides whitespace.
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

                // The empty string goes as the file argument. The sent message is not added here;
                // rows are added only by the listener's onChildAdded.
                sendMedicalMessagesById(String.valueOf(id),enterText.getText().toString(),"");
            }
        });

        return view;
    }


    public void getMedicalMessagesById(String roomId) {
        // Both callbacks hide this dialog again.
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse<List<GetMessagesResponse>>> call = api.getMedicalMessagesById(Constants.getHeaders(), roomId);

        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // A null body or a no-connection flag ends the callback here, leaving the list
                    // empty and no listener attached.
                    if (response.body() == null || response.body().isNoConnection())
                        return;


                    if (response.body().isOk()) {

                        currentList = response.body().getData();
                        if (currentList == null)
                            currentList = new ArrayList<>();
                        // The server order is reversed before display; for example [c, b, a]
                        // becomes [a, b, c], which puts a at the top and c at the bottom.
                        Collections.reverse(currentList);

                        adapter.setData(currentList);

                        // currentList cannot be null at this point, so only the size check
                        // matters.
                        if (currentList != null) {
                            if (currentList.size() > 0) {
                                recyclerView.scrollToPosition(currentList.size() - 1);

                            }
                        }



                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        // Dropping the previous listener keeps repeated loads from stacking
                        // several listeners on "messages".
                        if (messagesListener != null)
                            database.getReference("messages").removeEventListener(messagesListener);
                        messagesListener = new ChildEventListener() {
                            @Override
                            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                                // onChildAdded also fires for each child already present when the
                                // listener is attached, so existing nodes are filtered the same
                                // way.
                                FirebaseChatEntity firebaseChatEntity = new FirebaseChatEntity(dataSnapshot.getChildren());

                                if (firebaseChatEntity.type != null) {
                                    if (firebaseChatEntity.type.equals("medical")) {
                                        // The logged-in user and room.id must each appear as
                                        // sender or receiver. For example, with user 7 and room
                                        // 12, sender 7 and receiver 12 passes, sender 12 and
                                        // receiver 7 passes, and sender 7 and receiver 9 fails.
                                        if ((Integer.valueOf(firebaseChatEntity.receiver_id.intValue()).equals(spm.getUserInfo().getData().getId()) || firebaseChatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) &&
                                                (Integer.valueOf(firebaseChatEntity.receiver_id.intValue()).equals(room.id) || firebaseChatEntity.sender_id.equals(room.id))) {
                                            Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                            // A message whose message_id already matches an item's
                                            // id is not shown a second time; in both branches the
                                            // Firebase node is deleted after it is handled.
                                            if (!listContainId(currentList, firebaseChatEntity.message_id)) {
                                                GetMessagesResponse messagesResponse = new GetMessagesResponse(firebaseChatEntity);
                                                adapter.addItem(messagesResponse);
                                                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                                database.getReference("messages").child(dataSnapshot.getKey()).removeValue();


                                            } else {
                                                database.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                            }

                            @Override
                            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                            }

                            @Override
                            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        };
                        database.getReference("messages").addChildEventListener(messagesListener);


                    } else {
                        // A failed result that isn't a logout request shows nothing to the user.
                        if (response.body().isLogout())
                            Tools.logout(getActivity());
                    }

                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        // If the error body cannot be parsed, message stays null and the toast
                        // below falls back to the HTTP status message.
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }

                    // The ternary binds first: the server message when parsing worked, otherwise
                    // the HTTP message.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Prefixing "" turns a null exception message into the text "null" instead of
                // passing null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * A linear scan that stops at the first item whose id equals message_id.
     */
    private boolean listContainId(List<GetMessagesResponse> currentList, Integer message_id) {
        boolean result = false;

        for (GetMessagesResponse getMessages : currentList) {
            if (getMessages.id.equals(message_id)) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Shares the dialog handling and error handling of getMedicalMessagesById.
     */
    public void sendMedicalMessagesById(String roomId,String message,String file) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse> call = api.sendMedicalMessagesById(Constants.getHeaders(), roomId,message,file);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() == null || response.body().isNoConnection())
                        return;


                    if (response.body().isOk()) {
                        // Clearing the input also disables the send button through the text
                        // watcher.
                        enterText.setText("");
                        if (currentList != null) {
                            if (currentList.size() > 0) {
                                // Scrolls to the last item in the current list; a message that
                                // arrives through the listener is scrolled to by onChildAdded
                                // itself.
                                recyclerView.smoothScrollToPosition(currentList.size() - 1);

                            }
                        }


                    } else {
                        if (response.body().isLogout())
                            Tools.logout(getActivity());
                    }

                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }

                    // Same fallback as the loading path: the parsed server message, otherwise the
                    // HTTP message.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }
}
