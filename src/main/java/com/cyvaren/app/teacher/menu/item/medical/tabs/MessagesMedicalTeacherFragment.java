/*
 * Shows the teacher's medical chat rooms in a list that can be searched and refreshed, and opens a
 * room's chat when a row is tapped. getMessagesRooms fetches the rooms on each onResume and on
 * swipe-to-refresh and stores them in responseList, the unfiltered source for all searches. Typing
 * filters the list live by room name without dialogs. The search button and the keyboard search
 * action run the same filter with error dialogs, and clearing the text brings back the full list.
 * A tap reaches onMedicalItemClicked through the adapter and starts MedicalChatTeacherActivity
 * with the room as an extra.
 */
package com.cyvaren.app.teacher.menu.item.medical.tabs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.medical.tabs.chat.MedicalChatTeacherActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class
MessagesMedicalTeacherFragment extends Fragment implements MessagesMedicalTeacherAdapter.OnMedicalItemCliclListener, SwipeRefreshLayout.OnRefreshListener {


    private EditText searchEt;
    private RecyclerView recyclerView;
    private MessagesMedicalTeacherAdapter adapter;
    /**
     * The last room list from the server. It is null until the first ok response and is the base
     * that searchStudent filters, while the adapter may be holding a filtered subset of it.
     */
    private List<GetMessagesRoomResponse> responseList;
    private TextView noTextView;

    public MessagesMedicalTeacherFragment() {
        super();
    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_medical_teacher_fragment, container, false);
        searchEt = view.findViewById(R.id.search);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noTextView = view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        ImageView searchButton = view.findViewById(R.id.searchBtn);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; rows arrive only after getMessagesRooms succeeds, which first
        // runs from onResume.
        adapter = new MessagesMedicalTeacherAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        // Stable ids come from the adapter's getItemId, which returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Explicit search: empty text shows a warning; otherwise the keyboard is hidden and the
        // filter runs with error dialogs turned on.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tmp = searchEt.getText().toString();
                if (!TextUtils.isEmpty(tmp)) {
                    hideKeyboard();
                    searchStudent(tmp, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action is handled. Returning false lets the system also
                // apply its default handling of that action.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String tmp = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(tmp)) {
                        searchStudent(tmp, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live filtering runs on every keystroke without dialogs. An emptied field
                // restores responseList, and if responseList is still null, adapter.setData turns
                // it into an empty list.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStudent(s.toString(), false);
                } else {
                    adapter.setData(responseList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Filters responseList by a case-insensitive substring of the room name, so "an" matches
     * "Anna" and "Dan", and shows the matches. With no matches the list is emptied, and when
     * showErrors is true a warning dialog appears as well. If no rooms have been loaded, the
     * adapter is left unchanged.
     */
    private void searchStudent(String param, boolean showErrors) {
        List<GetMessagesRoomResponse> tmp = new ArrayList<>();
        if (responseList == null || responseList.isEmpty()) {
            if (showErrors)
                showErrorDialog("Sorry, no matches found for your query.");
        } else {
            for (GetMessagesRoomResponse s : responseList) {
                if (s.name.toLowerCase().contains(param.toLowerCase())) {
                    tmp.add(s);
                }
            }
            if (!tmp.isEmpty()) {
                adapter.setData(tmp);
            } else if (showErrors) {
                showErrorDialog("Sorry, no matches found for your query.");
                adapter.setData(new ArrayList<>());
            } else {
                adapter.setData(new ArrayList<>());
            }
        }
    }


    /**
     * Pressing OK also clears the search field, which fires onTextChanged with empty text and so
     * brings back the full room list.
     */
    private void showErrorDialog(String s) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Warning!");
        alert.setMessage(s);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                searchEt.setText("");
            }
        });
        alert.create();
        alert.show();
    }

    /**
     * The room is passed under the key "room", which needs GetMessagesRoomResponse to be
     * Serializable or Parcelable for this putExtra call to compile.
     */
    @Override
    public void onMedicalItemClicked(GetMessagesRoomResponse element) {
        Intent intent = new Intent(getActivity(), MedicalChatTeacherActivity.class);
        intent.putExtra("room", element);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        getMessagesRooms();
    }

    /**
     * Hides the soft keyboard through the window token of this fragment's root view, so it needs
     * the fragment to be attached and its view to be created.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }

    /**
     * Fetching here reloads the rooms each time the fragment returns to the foreground, for
     * example after leaving a chat, so the list shows the server's current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessagesRooms();
    }


    public void getMessagesRooms() {
        // The progress dialog is hidden in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // Rooms are requested with the shared headers from Constants and the string "medical". The
        // callback runs later, on completion.
        apiService.getMessagesRooms(Constants.getHeaders(), "medical").enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().isOk()) {
                        // An ok body replaces responseList. An empty or null list shows the
                        // no-info text in place of the recycler, and the adapter keeps its
                        // previous rows.
                        responseList = response.body().getData();
                        if (responseList == null || responseList.isEmpty()) {
                            noTextView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setData(responseList);
                            noTextView.setVisibility(View.GONE);
                        }
                        // The refresh spinner stops on an ok body or a failure; errors leave it
                        // spinning.
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // For a non-2xx response, the error body is parsed as a BaseResponse to show
                    // its message. If parsing throws, the toast falls back to the HTTP status
                    // message.
                    BaseResponse r = null;
                    try {
                        r = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        r = null;
                    }
                    Toast.makeText(getActivity(), r != null ? r.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                // On a network or conversion failure, the progress dialog is hidden, the refresh
                // spinner stops, and a toast shows the throwable's message.
                new ShowDialog(getActivity()).hide(true);
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
