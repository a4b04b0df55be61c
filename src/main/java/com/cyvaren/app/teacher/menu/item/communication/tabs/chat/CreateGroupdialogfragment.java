package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.PickStudentAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that creates a chat group, or edits the one given to setGroupInfo: a name and the
 * students picked from the staff member's chat rooms. Saving posts the group to the server; any
 * close tells the dismiss listener.
 */
public class CreateGroupdialogfragment extends DialogFragment {

    /**
     * While set, the pick adapters force every row they bind to checkAll; it stays set as long as
     * "select all" is ticked, so rows bound later (scrolled to, or of another class) are picked
     * too. Saving sends each id once.
     */
    public static boolean flag;
    /**
     * Static, so every instance of this dialog shares both flags; onCreateView and onDismiss reset
     * them so one dialog's "select all" never carries into the next.
     */
    public static boolean checkAll;

    /**
     * Null means a new group is being created; otherwise the title, name, save URL and groupId all
     * come from it.
     */
    protected GetMessagesRoomResponse room;
    /**
     * Ids of the edited group's members that no loaded row has matched yet; they stay members.
     */
    protected final List<Integer> pendingMemberIds = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected TextView noInfoText;
    private EditText groupName;
    private PickStudentAdapter adapter;
    private DialogDismissListener dismissListener;

    public interface DialogDismissListener {
        void onDialogDismissed();
    }

    /**
     * The group to edit and its current members; a null room creates a new group.
     */
    public void setGroupInfo(GetMessagesRoomResponse room, List<GetGroupMemberResponse.GroupMember> members) {
        this.room = room;
        // Cleared first, so a second call replaces the members instead of adding to them. Members
        // with a null id are skipped.
        pendingMemberIds.clear();
        if (members != null) {
            for (GetGroupMemberResponse.GroupMember member : members) {
                if (member.id != null) pendingMemberIds.add(member.id);
            }
        }
    }

    public void setDialogDismissListener(DialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset before any row binds, so no row comes up forced to a value left by another
        // instance.
        flag = false;
        checkAll = false;
        View view = inflater.inflate(R.layout.create_group_dialog, container, false);
        TextView title = view.findViewById(R.id.group_dialog_title);
        groupName = view.findViewById(R.id.group_name);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only the name is prefilled here. The members reach the rows later, through
        // pendingMemberIds, once the list loads.
        if (room != null) {
            title.setText(R.string.chat_group_edit);
            groupName.setText(room.name);
        }
        ((CheckBox) view.findViewById(R.id.check_all)).setOnCheckedChangeListener((button, checked) -> selectAll(checked));
        view.findViewById(R.id.cancel_group).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.save_group).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here rather than in onCreateView so that subclasses can look up their own views
        // in the inflated layout.
        setUpStudents(view);
    }

    /**
     * Lists the staff member's student rooms to pick from.
     */
    protected void setUpStudents(View view) {
        adapter = new PickStudentAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        ShowDialog progress = new ShowDialog(getActivity());
        progress.show(true);
        // Room ids are matched against member ids, so a member counts as listed only when a room
        // with the same id loads.
        APIClient.getClient().create(ApiInterface.class).getMessagesRooms(Constants.getHeaders(), "daily")
                .enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            List<GetMessagesRoomResponse> rooms = response.body().getData();
                            List<Integer> ids = new ArrayList<>();
                            if (rooms != null) {
                                for (GetMessagesRoomResponse r : rooms) ids.add(r.id);
                            }
                            // Matched members go to the adapter with the rows and leave
                            // pendingMemberIds; from here the adapter alone holds whether they are
                            // picked.
                            adapter.setData(rooms, takeMatchedMembers(ids));
                            // A null or empty list shows noInfoText in place of the list.
                            showEmpty(rooms == null || rooms.isEmpty());
                        } else {
                            showError(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected List<Integer> getPickedIds() {
        return adapter.getIntegerIds();
    }

    protected void clearPicked() {
        adapter.clearSelection();
    }

    /**
     * The pending member ids found in a freshly loaded list, taken out of the pending ones so a
     * member the user unpicks is not picked again when the list loads anew.
     */
    protected List<Integer> takeMatchedMembers(List<Integer> loadedIds) {
        List<Integer> matched = new ArrayList<>();
        // Removal goes through the iterator; removing from the list inside the loop would throw
        // ConcurrentModificationException.
        for (Iterator<Integer> it = pendingMemberIds.iterator(); it.hasNext(); ) {
            Integer id = it.next();
            if (loadedIds.contains(id)) {
                matched.add(id);
                it.remove();
            }
        }
        return matched;
    }

    protected void showEmpty(boolean empty) {
        noInfoText.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    protected void showError(Response<?> response) {
        // A 2xx reply reaching here has a not-ok body; only its logout flag is acted on.
        if (response.isSuccessful()) {
            if (response.body() instanceof BaseResponse && ((BaseResponse) response.body()).isLogout()) {
                Tools.logout(getActivity());
            }
            return;
        }
        BaseResponse error = null;
        try {
            // The error body is read as the server's JSON. If it cannot be parsed, the toast falls
            // back to the HTTP status message.
            error = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
        } catch (JsonParseException e) {
            error = null;
        }
        // The "" + turns a null status message into the text "null" instead of passing null to the
        // toast.
        Toast.makeText(getActivity(), error != null ? error.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ticking makes every row bound from now on picked; unticking drops every pick, including
     * rows picked by hand.
     */
    private void selectAll(boolean checked) {
        // Cleared before the flags change, so unticking drops hand picks too and ticking starts
        // from an empty selection.
        clearPicked();
        flag = checked;
        checkAll = checked;
        RecyclerView.Adapter<?> pickAdapter = recyclerView.getAdapter();
        // Every bound row is rebound so it takes the new checkAll value.
        if (pickAdapter != null) pickAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the name and the picked ids (each once, with the members of an edited group that were
     * never listed); the group's id goes in the body and, when editing, in the URL.
     */
    private void save() {
        String name = groupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), R.string.chat_group_name_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The set drops duplicates and keeps pick order, with members never listed appended. Picks
        // [4, 7] with pending [7, 9] give [4, 7, 9].
        LinkedHashSet<Integer> ids = new LinkedHashSet<>(getPickedIds());
        ids.addAll(pendingMemberIds);
        // Nothing is sent when neither the picks nor the unlisted members give an id.
        if (ids.isEmpty()) {
            Toast.makeText(getActivity(), R.string.chat_group_members_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        GroupRequest request = new GroupRequest();
        request.name = name;
        request.members = new ArrayList<>(ids);
        request.groupId = room != null ? String.valueOf(room.id) : null;
        // Editing posts to a URL that ends in the room id; creating posts to the bare path.
        String url = room != null ? "messages/group/" + room.id : "messages/group";
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).createGroup(Constants.getHeaders(), url, request)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            // The dialog closes only on an ok reply, and that close reaches the
                            // dismiss listener through onDismiss.
                            dismiss();
                        } else if (response.isSuccessful() && response.body() != null && !response.body().isLogout()) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            showError(response);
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
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset so rows bound after this dialog closes are not forced by its "select all".
        flag = false;
        checkAll = false;
        // Called on every close: save, cancel or any other dismissal.
        if (dismissListener != null) dismissListener.onDialogDismissed();
    }
}
