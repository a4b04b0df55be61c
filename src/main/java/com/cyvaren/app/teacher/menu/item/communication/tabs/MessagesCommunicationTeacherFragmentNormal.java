package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ArrayAdapter;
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
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.CommunicationChatTeacherActivity;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists message rooms for the class, department and section chosen in the embedded selection
 * fragment. It reloads that list on resume, on pull-to-refresh and on every broadcast with the
 * push_receiver action, and filters it locally by the search text.
 */
public class MessagesCommunicationTeacherFragmentNormal extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {


    /**
     * Never assigned or read in this class.
     */
    ArrayAdapter<String> arrayAdapter;

    private RecyclerView recyclerView;
    private MessagesCommunicationTeacherAdapter adapter;
    /**
     * Holds the last non-empty room list from the server and stays null until the first successful
     * load. Search always filters this list, never the adapter's current data, so clearing the
     * search field restores the full list.
     */
    private List<GetMessagesRoomResponse> responseList;
    ArrayList<String> classdepartmentlist = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoTextView;
    /**
     * Holds the last class selection and stays null until one is made. Resume, refresh and
     * broadcasts reload rooms only when it is set.
     */
    GetTeacherBasicData lastselectedData;
    private EditText searchEt;

    private OnPersonalChatCountListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_communication_teacher_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        noInfoTextView = v.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);
        this.searchEt = v.findViewById(R.id.search);
        ImageView buttonSearch = (ImageView)v.findViewById(R.id.searchBtn);

        // Set animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new MessagesCommunicationTeacherAdapter(getActivity(), new ArrayList<GetMessagesRoomResponse>(), false);
        // Stable ids work only if the adapter's getItemId is stable for the data passed to
        // setData.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), CommunicationChatTeacherActivity.class);
                        // Indexes the rows the adapter shows, so after a search the position
                        // still names the tapped room. The room object must be Serializable to
                        // travel in the Intent.
                        intent.putExtra("room", (Serializable) adapter.getData().get(position));
                        startActivity(intent);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );


        buttonSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String searchQuery = searchEt.getText().toString();

                if (!TextUtils.isEmpty(searchQuery)) {
                    hideKeyboard();
                    searchUser(searchQuery, true);
                } else {
                    showErrorDialog("Please input something to search.");
                }

            }
        });

        // This listener is replaced by the identical one set below. setOnEditorActionListener
        // keeps only the last listener.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String searchQuery = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(searchQuery)) {
                        searchUser(searchQuery, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false lets the default IME handling still run after the search.
                return false;
            }
        });
        // Text watchers accumulate, so with the second watcher below, every keystroke filters
        // twice. With an empty field the full responseList is restored, or null before the first
        // load.
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Live typing passes displayError false, so a query with no matches empties
                    // the list without opening a dialog.
                    searchUser(s.toString(), false);
                } else {
                    adapter.setData(responseList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
                    String searchQuery = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(searchQuery)) {
                        searchUser(searchQuery, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                return false;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                        searchUser(s.toString(), false);
                } else {
                    adapter.setData(responseList);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is shown here and hidden again in onSelectionDataLoaded when the teacher
        // has exactly one class, so there is nothing to choose.
        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        Fragment fragment = new ClassDepartmentSelectionFragment();
        ((ClassDepartmentSelectionFragment)fragment).setSelectionChangeListener(this);
        // A child fragment manager ties the selection fragment's lifecycle to this fragment's
        // view.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer,fragment).commit();

    }


    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is only active while the fragment is resumed, so pushes that arrive in the
        // background are not applied until the next onResume, which reloads anyway.
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter(Constants.push_receiver));
        if (lastselectedData!=null){
            getStudentsForChat(lastselectedData);
        }
    }


    private void getStudentsForChat(GetTeacherBasicData selectedItem) {
        // The progress dialog and the refresh spinner are hidden in both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);
        apiService.getNormalStaffMessagesRoomsApi(Constants.getHeaders(),
                "daily",
                String.format("%d", selectedItem.classId),
                String.format("%d", selectedItem.departmentId),
                String.format("%d",selectedItem.sectionId)).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {

                new ShowDialog(getActivity()).hide(true);
                refreshLayout.setRefreshing(false);

                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().isOk()) {
                        // An empty or null list leaves responseList at its previous value, so
                        // search can still match rooms that are no longer shown.
                        if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                            recyclerView.setVisibility(View.VISIBLE);
                            responseList = response.body().getData();
                            adapter.setData(responseList);
                            // Runs only on a non-empty result, so an empty result keeps the old
                            // stored unread total.
                            setUnreadCount(responseList);
                            noInfoTextView.setVisibility(View.GONE);
                        } else {
                            noInfoTextView.setVisibility(View.VISIBLE);
                            showInfo("No Students Available");
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Gson gson2 = new Gson();
                    // The error body is parsed as a plain BaseResponse. An empty or non-JSON body
                    // shows no toast, and a missing message shows an empty toast.
                    BaseResponse bs = null;
                    try {
                        bs = gson2.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        bs = null;
                    }
                    if (bs != null) {
                        Toast.makeText(getActivity(), bs.getMessage() != null ? bs.getMessage() : "", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                // Prefixing with "" avoids passing a null message straight to makeText.
                new ShowDialog(getActivity()).hide(true);
                refreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (lastselectedData!=null){
            getStudentsForChat(lastselectedData);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    public interface OnPersonalChatCountListener {
        void setPersonalChatCount();
    }

    /**
     * Sums only positive unRead values, so negative counts from the server are ignored. For
     * example, 3, 0 and 2 give a total of 5. The total is stored before the listener is notified,
     * so the listener can read the stored value.
     */
    private void setUnreadCount(List<GetMessagesRoomResponse> responses) {
        SharedPreferenceManager prf = new SharedPreferenceManager(getActivity());
        int unRead = 0;
        if (responses != null && !responses.isEmpty()) {
            for (GetMessagesRoomResponse r : responses) {
                if (r.unRead > 0) {
                    unRead += r.unRead;
                }
            }
        }
        prf.setTotalPersonalUnreadCount(unRead);
        if (listener != null) {
            listener.setPersonalChatCount();
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so this needs the view to exist, which means it must
        // run after onCreateView.
        inputMethodManager.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }

    private void showErrorDialog(String warningText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning!");
        builder.setMessage(warningText);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                // Dismissing any warning also clears the search field, which fires the text
                // watchers and restores the full list.
                searchEt.setText("");
            }
        });

        builder.create();
        builder.show();

    }

    private void searchUser(String searchText, boolean displayError) {
        List<GetMessagesRoomResponse> waittingList = new ArrayList<>();

        if (responseList != null && !responseList.isEmpty()) {
            for (GetMessagesRoomResponse r : responseList) {
                // Matching is a case-insensitive substring test on the room name, so a null name
                // throws here.
                if (r.name.toLowerCase().contains(searchText.toLowerCase())) {
                    waittingList.add(r);
                }
            }
            if (!waittingList.isEmpty()) {
                adapter.setData(waittingList);
            } else {
                if (displayError) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<GetMessagesRoomResponse>());
                } else {
                    adapter.setData(new ArrayList<GetMessagesRoomResponse>());
                }
            }

        } else {
            // Before any rooms have loaded, only explicit searches report no matches, and the
            // adapter's list is left untouched.
            if (displayError) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }

    }

    public void setListener(OnPersonalChatCountListener listener) {
        this.listener = listener;
    }


    public void showInfo(String s){
        noInfoTextView.setVisibility(View.VISIBLE);
        noInfoTextView.setText(s);
    }


    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> basicData) {
        if (basicData!=null && !basicData.isEmpty()){
            // With several classes the teacher must pick one, so nothing loads until
            // onSelectionChanged.
            if (basicData.size()>1){
                showInfo(getString(R.string.selectClass));
            }else if (basicData.size()==1){
                lastselectedData = basicData.get(0);
                getStudentsForChat(lastselectedData);
                // Throws if the view has already been destroyed when the selection data arrives.
                getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
            }
        }
        else {
            showInfo("No Information");
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData basicData, int sectionId) {
        this.lastselectedData = basicData;
        getStudentsForChat(lastselectedData);
    }

    @Override
    public void onError(Exception s) {
        showInfo("Something Went Wrong");
    }



    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (lastselectedData!=null){
                getStudentsForChat(lastselectedData);
            }
        }
    };


}
