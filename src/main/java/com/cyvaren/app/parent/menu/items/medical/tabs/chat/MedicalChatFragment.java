/*
 * Shows one medical chat room: it loads the message history over the REST API, then watches the
 * Firebase "messages" node for entries that belong to this room and the logged-in user. Each
 * matching entry is appended to the adapter when it is new, and it is deleted from Firebase either
 * way. A separate status request decides whether the input area or the disabled notice is shown.
 * onCreate reads the room from the activity's intent and starts both requests. The callbacks use
 * views and the adapter that onCreateView assigns, so they depend on it having run.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MedicalChatFragment extends Fragment {

    private Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so the keyboard check in onCreateView can convert dp to pixels.
        activity = (Activity) context;
    }

    private RecyclerView recyclerView;
    private TextView sendText,userName,disabled_text;
    private View container_3;
    private EditText enterText;
    private GetMessagesRoomResponse room;
    private int id;
    private SharedPreferenceManager spm;
    /**
     * After a successful load, this is the same list object the adapter holds, so messages added
     * through the adapter are also seen by listContainId.
     */
    private List<GetMessagesResponse> currentList;
    /**
     * Holds the latest status string from the server.
     */
    private String checkStatus="";
    private ChatMedicalAdapter adapter;
    private ChildEventListener messagesListener;

    /**
     * Asks the server whether two-way communication is on and toggles container_3 and
     * disabled_text to match.
     */
    public void getStatus()
    {
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);

        Call<TwoWayCommunicationResponse> call = apiService.twoWayCommunication(Constants.getHeaders());
        call.enqueue(new Callback<TwoWayCommunicationResponse>() {
            @Override
            public void onResponse(Call<TwoWayCommunicationResponse> call, Response<TwoWayCommunicationResponse> response) {
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        if (response.body().status_code == 200) {
                            checkStatus=response.body().data;

                            // "active" opens input for any room; otherwise only a room whose
                            // staff_or_admin is "admin" gets the input, and a null room gets the
                            // notice.
                            if(checkStatus.equals("active"))
                            {
                                container_3.setVisibility(View.VISIBLE);
                                disabled_text.setVisibility(View.GONE);
                            }
                            else
                            {
                                if(room!=null) {
                                    if (room.staff_or_admin.equals("admin")) {
                                        container_3.setVisibility(View.VISIBLE);
                                        disabled_text.setVisibility(View.GONE);
                                    } else {
                                        container_3.setVisibility(View.GONE);
                                        disabled_text.setVisibility(View.VISIBLE);
                                    }
                                }
                                else
                                {
                                    container_3.setVisibility(View.GONE);
                                    disabled_text.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    // Tries to read a server message from the error body; when it does not parse,
                    // the toast falls back to the HTTP status message.
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TwoWayCommunicationResponse> call, Throwable t) {
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the room's history, fills the adapter and then attaches the Firebase listener, which
     * is never attached if the load fails.
     */
    public void getMedicalMessagesById(String id)
    {
        // The loading dialog is hidden in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse<List<GetMessagesResponse>>> call = apiService.getMedicalMessagesById(Constants.getHeaders(),id);
        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        // The no-connection flag is checked before ok, and logout is handled only
                        // when neither applies.
                        if(response.body().isNoConnection())
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        else if(response.body().isOk())
                        {
                            currentList = response.body().getData();
                            // Reversed in place before display; because the layout manager stacks
                            // from the end, the list's last element sits at the bottom.
                            Collections.reverse(currentList);
                            adapter.setData(currentList);

                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            // onChildAdded fires for every child already in the node as well as
                            // for new ones. A listener is added on each successful load and the
                            // previous one is removed first.
                            if (messagesListener != null)
                                database.getReference("messages").removeEventListener(messagesListener);
                            messagesListener = new ChildEventListener() {
                                @Override
                                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                                    // Builds the chat entity from the child's fields.
                                    FirebaseChatEntity chatEntity = new FirebaseChatEntity(snapshot.getChildren());

                                    if(chatEntity.type!=null) {
                                        // Accepts only medical-type entries where the user is
                                        // sender or receiver and the room id is sender or
                                        // receiver. receiver_id is boxed into an Integer first
                                        // because Integer.equals is false for a boxed value of
                                        // another numeric type. Example: with user 3 and room 7,
                                        // sender 3 to receiver 7 passes, and so does sender 7 to
                                        // receiver 3, but sender 3 to receiver 9 fails.
                                        if ((chatEntity.type.equals("Medical Communication")||chatEntity.type.equals("medical")) && ((Integer.valueOf(chatEntity.receiver_id.intValue()).equals(spm.getUserInfo().getData().getId()) || chatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) ) && (Integer.valueOf(chatEntity.receiver_id.intValue()).equals(Integer.valueOf(id)) || chatEntity.sender_id.equals(Integer.valueOf(id)))) {
                                            Log.i("devoloTest","dataSnapshot: " + snapshot.getValue());

                                            // Skips messages already in the list, such as ones
                                            // from the history; the Firebase child is removed in
                                            // both branches, so each matching entry is handled
                                            // once.
                                            if(!listContainId(currentList,chatEntity.message_id)) {
                                                GetMessagesResponse message = new GetMessagesResponse(chatEntity);
                                                adapter.addItem(message);
                                                // Scrolls to the new last row.
                                                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                                database.getReference("messages").child(snapshot.getKey()).removeValue();
                                            }else
                                            {
                                                database.getReference("messages").child(snapshot.getKey()).removeValue();
                                            }
                                        }
                                    }
                                }

                                // Only additions are handled; changes, removals, moves and
                                // cancellation are ignored.
                                @Override
                                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                                }

                                @Override
                                public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                                }

                                @Override
                                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            };
                            database.getReference("messages").addChildEventListener(messagesListener);
                        }
                        else if(response.body().isLogout())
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
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room comes from the "room" serializable extra; its id is the partner id used in the
        // API calls and in the Firebase filter.
        room=(GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id=room.id;
        spm=new SharedPreferenceManager(getActivity());
        // Both requests start here, before the views exist.
        getStatus();
        getMedicalMessagesById(String.valueOf(id));
    }

    @Override
    public void onDestroy() {
        // Detaches the listener so Firebase events stop reaching this fragment once it is
        // destroyed.
        if (messagesListener != null)
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        super.onDestroy();
    }

    /**
     * Linear scan comparing each message id with the given id through Integer.equals; an empty
     * list returns false.
     */
    private boolean listContainId(List<GetMessagesResponse> list,Integer id)
    {
        for (GetMessagesResponse message: list) {
            if(message.id.equals(id))
            {
                return true;
            }
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.medical_chat_fragment, container, false);

        // The back button delegates to the activity's back handling.
        v.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());

        recyclerView = v.findViewById(R.id.recycler);
        sendText = v.findViewById(R.id.send_text);
        enterText = v.findViewById(R.id.enter_text);
        userName = v.findViewById(R.id.textView9);
        userName.setText(room.name);
        container_3 = v.findViewById(R.id.container_3);
        disabled_text = v.findViewById(R.id.disabled_text);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Stacking from the end fills the list from the bottom, as a chat does.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);


        adapter = new ChatMedicalAdapter(getActivity(), new ArrayList<>(),room);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        // Keyboard shown: keep the last message visible
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // A gap of more than 200dp between the root view and this view is taken as the soft
            // keyboard being open; for example, a root of 2000px and a view of 1300px leave a
            // 700px gap, which exceeds 600px at density 3, so the list jumps to its last row.
            if (v.getRootView().getHeight() - v.getHeight() > Tools.dpToPx(activity,200)) {
                llm.scrollToPosition(adapter.getItemCount()-1);
                recyclerView.setLayoutManager(llm);
            }

        });

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Send is enabled only for text that is not blank after trimming; "   " keeps it
                // disabled.
                if(enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                }
                else
                {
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
                // Sends through ServerApi and clears the input when the response is ok; the
                // message is not added to the adapter here.
                ServerApi.Common.sendMedicalMessagesById(getActivity(), String.valueOf(id),enterText.getText().toString(),"", response -> {
                    if (response.isOk()) {
                        enterText.setText("");
                    }
                });
            }
        });
        return v;
    }

    /**
     * Same request pattern as the history load: it shows the dialog, sends the message with the
     * given fake_id, and handles no-connection, ok, logout and error bodies in that order.
     */
    public void sendMedicalMessagesById(String id,String message,String fake_id)
    {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse> call = apiService.sendMedicalMessagesById(Constants.getHeaders(),id,message,fake_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if(response.body() != null) {
                        if(response.body().isNoConnection())
                            Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();
                        else if(response.body().isOk())
                        {
                            // Success only clears the input and does not touch the list.
                            enterText.setText("");
                        }
                        else if(response.body().isLogout())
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
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
