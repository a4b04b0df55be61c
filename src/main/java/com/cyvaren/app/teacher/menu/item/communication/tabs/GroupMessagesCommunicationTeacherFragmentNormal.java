package com.cyvaren.app.teacher.menu.item.communication.tabs;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CreateGroupdialogfragmentNormal;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the teacher's group chat rooms. Search filters the last loaded list on the device; it does
 * not ask the server again.
 */
public class GroupMessagesCommunicationTeacherFragmentNormal extends Fragment implements MessagesCommunicationTeacherAdapter.OnGroupClickListener,
        SwipeRefreshLayout.OnRefreshListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {
    private RecyclerView recyclerView;
    private MessagesCommunicationTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoText;
    PickStudentAdapterNormal adapterPickStudent;
    List<Integer> groupMembersList = new ArrayList<>();
    private View createGroup;
    private View mainContainer;
    /**
     * Holds the last list the server returned. It stays null until the first successful load, and
     * the search box uses it as the full list to filter and to restore.
     */
    private List<GetMessagesRoomResponse> responseList;
    private EditText searchEt;
    private OnGroupChatCountListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_message_communication_teacher_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        createGroup = view.findViewById(R.id.textView141);
        mainContainer = view.findViewById(R.id.main_container);
        searchEt = view.findViewById(R.id.search);
        ImageView imageView = view.findViewById(R.id.searchBtn);

        // The fall-down animation plays when the list is laid out.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessagesCommunicationTeacherAdapter(getActivity(), new ArrayList<>(), true);
        // Stable ids require the adapter's getItemId to return the same id for the same room
        // across setData calls. Without that, rows can animate or bind wrongly.
        adapter.setHasStableIds(true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapterPickStudent = new PickStudentAdapterNormal(getActivity(), new ArrayList<>());


        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No room and no members are passed, so the dialog opens without existing group
                // data.
                showPopup(null, null);
            }
        });


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = searchEt.getText().toString();
                if (!TextUtils.isEmpty(search)) {
                    hideKeyboard();
                    searchUser(search, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String search = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        searchUser(search, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the keyboard action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing filters as each character changes. Clearing the box puts the full loaded
                // list back.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchUser(s.toString(), false);
                } else {
                    adapter.setData(responseList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String search = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        searchUser(search, true);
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
                if (!TextUtils.isEmpty(s.toString())) {
                    searchUser(s.toString(), false);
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

    private void showPopup(GetMessagesRoomResponse response, List<GetGroupMemberResponse.GroupMember> groupMembers) {
        CreateGroupdialogfragmentNormal popup = new CreateGroupdialogfragmentNormal();
        popup.setGroupInfo(response, groupMembers);
        // Any close of the dialog reloads the groups, so a created or edited group appears without
        // a manual refresh.
        popup.setDialogDismissListener(() -> {
            getGroups(true);
        });
        popup.show(getChildFragmentManager(), "Dialog");
    }


    /**
     * showProgress is false for pull-to-refresh, because the swipe spinner already shows progress.
     * It is true for loads started by the screen itself.
     */
    private void getGroups(boolean showProgress) {
        new ShowDialog(getActivity()).show(showProgress);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.getGroups(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                new ShowDialog(getActivity()).hide(showProgress);
                // The callback can arrive after the view is gone, so the refresh layout is checked
                // before use.
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // This is assigned even when the list is empty, so a later search
                            // filters the new result and not a stale one.
                            responseList = response.body().getData();
                            // The unread total is only recalculated when the list has rooms. After
                            // an empty result, the stored count keeps its previous value.
                            if (responseList != null && !responseList.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(responseList);
                                setUnreadCount(responseList);
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // A failed status still carries a BaseResponse JSON body. Its message is shown
                    // as a toast.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException ignored) {
                    }
                    if (baseResponse != null)
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(showProgress);
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                // The empty string in front keeps the toast from showing "null" text when the
                // throwable has no message.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds up each room's unRead count, for example 2, 0 and 5 give 7. The total is saved before
     * the listener is told, so the listener reads the new value from preferences.
     */
    private void setUnreadCount(List<GetMessagesRoomResponse> list) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        int unreadCount = 0;
        if (list != null && !list.isEmpty()) {
            for (GetMessagesRoomResponse response : list) {
                unreadCount += response.unRead;
            }
        }
        sharedPreferenceManager.setTotalGroupUnreadCount(unreadCount);
        if (listener != null)
            listener.onGroupChatCount();
    }

    @Override
    public void onEditClicked(int position, GetMessagesRoomResponse response) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        // Members are fetched first, so the edit dialog opens already filled with the group's
        // current members. The dialog only opens when the body is ok.
        api.getGroupMembers(Constants.getHeaders(), response.id).enqueue(new Callback<BaseResponse<GetGroupMemberResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetGroupMemberResponse>> call, Response<BaseResponse<GetGroupMemberResponse>> response1) {
                // response1 is the members reply. The outer response is still the clicked room,
                // and it is passed to the popup.
                new ShowDialog(getActivity()).hide(true);
                if (response1.isSuccessful()) {
                    if (response1.body() != null) {
                        // A no-connection body is reported as a toast and no dialog is opened.
                        if (response1.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else
                            if (response1.body().isOk()) {
                            showPopup(response, response1.body().getData().members);
                        }
                    }
                } else {
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response1.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException ignored) {
                    }
                    if (baseResponse != null)
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetGroupMemberResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onDeleteClicked(int position, GetMessagesRoomResponse response) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(getString(R.string.delete_title));
        // The group name is added straight after the string resource, so any space must be part of
        // that resource.
        builder1.setMessage(getString(R.string.delete_msg) + response.name + " ?");
        builder1.setPositiveButton(
                getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteGroup(response);
                        dialog.dismiss();
                    }
                });

        builder1.setNegativeButton(
                getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * The request body repeats the room's name and members. The id is sent both in the body and as
     * a separate call argument.
     */
    private void deleteGroup(GetMessagesRoomResponse response) {
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.name = response.name;
        groupRequest.members = response.members;
        groupRequest.groupId = String.valueOf(response.id);

        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.deleteGroup(Constants.getHeaders(), groupRequest, groupRequest.groupId).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // The list is reloaded before the result dialog appears, so the
                            // deleted group is gone when the dialog is closed.
                            getGroups(true);
                            showDialogForDelete("Deleted Successfully!", response.body().getMessage());
                        } else {
                            showDialogForDelete("Error", response.body().getMessage());
                        }
                    }
                } else {
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException ignored) {
                    }
                    if (baseResponse != null)
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClicked(int position, GetMessagesRoomResponse response) {
        Intent intent = new Intent(getActivity(), GroupChatTeacherActivity.class);
        // The whole room object goes into the intent, so GetMessagesRoomResponse must stay
        // serializable or parcelable as an extra.
        intent.putExtra("room", response);
        startActivity(intent);
    }

    public void showDialogForDelete(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reloads on every resume, including the return from a chat screen, so unread counts and the
     * list stay current.
     */
    @Override
    public void onResume() {
        super.onResume();
        getGroups(true);
    }

    /**
     * No progress dialog here; the swipe spinner is stopped in the load callback.
     */
    @Override
    public void onRefresh() {
        getGroups(false);
    }

    /**
     * Needs an attached activity and view. It is only called from this fragment's own view
     * listeners.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView().getRootView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Warning!");
        builder1.setMessage(msg);
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Clearing the text here goes through the text watcher, which restores the
                        // full list after a failed search.
                        searchEt.setText("");
                    }
                });
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Matches groups whose name contains the query, ignoring case. For example, "math" matches
     * "Math Club". shouldShowError is true only for an explicit search from the button or the
     * keyboard action, so typing never opens a dialog. If nothing has loaded yet, the adapter
     * keeps what it shows.
     */
    private void searchUser(String query, boolean shouldShowError) {
        List<GetMessagesRoomResponse> searchList = new ArrayList<>();
        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse response : responseList) {
                if (response.name.toLowerCase().contains(query.toLowerCase())) {
                    searchList.add(response);
                }
            }

            if (!searchList.isEmpty()) {
                adapter.setData(searchList);
            } else {
                if (shouldShowError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>());
                } else {
                    adapter.setData(new ArrayList<>());
                }
            }
        } else {
            // With no loaded groups there is nothing to filter, so the adapter is left as it is.
            if (shouldShowError)
                showErrorDialog("Sorry, no matches found for your query.");
        }
    }

    /**
     * The listener is optional. It is told after each recount of unread group messages.
     */
    public void setListener(OnGroupChatCountListener listener) {
        this.listener = listener;
    }

    public interface OnGroupChatCountListener {
        void onGroupChatCount();
    }

    /**
     * Nothing is done with the selection data here; students are loaded only when the selection
     * changes.
     */
    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> data) {

    }

    @Override
    public void onError(Exception e) {

    }

    /**
     * A class or department selection loads the students of that class, section and department for
     * picking group members.
     */
    @Override
    public void onSelectionChanged(GetTeacherBasicData data, int position) {
        getStudentsForGroup(data);
    }

    private void getStudentsForGroup(GetTeacherBasicData data) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        // The class, section and department ids are sent as decimal strings.
        api.getStudentForChatTeacherapi(Constants.getHeaders(), String.format("%d", data.classId),
                String.format("%d", data.sectionId), String.format("%d", data.departmentId)).enqueue(new Callback<BaseResponse<List<GetStudentsForChatResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetStudentsForChatResponse>>> call, Response<BaseResponse<List<GetStudentsForChatResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getData() != null) {
                            // Existing member ids are passed with the students, so the adapter can
                            // mark students who are already in the group.
                            adapterPickStudent.setData(response.body().getData(), groupMembersList);
                        } else {
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                Collections.sort(response.body().getData());
                                for (GetStudentsForChatResponse res : response.body().getData()) {
                                    groupMembersList.add(res.id);
                                }
                            }
                            adapterPickStudent.setData(response.body().getData(), groupMembersList);
                        }
                    }
                } else {
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException ignored) {
                    }
                    if (baseResponse != null)
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetStudentsForChatResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
