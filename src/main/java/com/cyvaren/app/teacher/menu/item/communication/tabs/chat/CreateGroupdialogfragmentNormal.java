/*
 * Replaces the parent's room list with a class-driven student picker. setUpStudents embeds a
 * ClassDepartmentSelectionFragment and registers this dialog as its listener. The chosen class, or
 * the only one found in onSelectionDataLoaded, goes to loadStudents, which fetches that class's
 * students, sorts them and hands them to PickStudentAdapterNormal with the pending member ids
 * found in that load. getPickedIds and clearPicked are overridden so the parent's save and
 * select-all work on this adapter.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

import android.view.View;
import android.widget.Toast;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.cyvaren.app.teacher.menu.item.communication.tabs.PickStudentAdapterNormal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The create-group dialog of a class teacher: the students to pick come from the class, section
 * and department chosen in the embedded selection; picks stay as the class changes.
 */
public class CreateGroupdialogfragmentNormal extends CreateGroupdialogfragment implements ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    /**
     * Separate from the parent's private adapter, which stays unset here because the parent's
     * setUpStudents is not run, so all access goes through the overrides below.
     */
    private PickStudentAdapterNormal adapter;
    private View selectionContainer;

    @Override
    protected void setUpStudents(View view) {
        adapter = new PickStudentAdapterNormal(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // The empty text asks for a class until a load replaces it.
        noInfoText.setText(R.string.selectClass);
        showEmpty(true);
        selectionContainer = view.findViewById(R.id.selectionFragmentContainer);
        // Shown while a class must be chosen; hidden again when there is only one class.
        selectionContainer.setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment selection = new ClassDepartmentSelectionFragment();
        selection.setSelectionChangeListener(this);
        // replace rather than add, so the container never holds two selections; the child manager
        // ties the selection's life to this dialog.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer, selection).commit();
    }

    @Override
    protected List<Integer> getPickedIds() {
        return adapter.getIntegerIds();
    }

    @Override
    protected void clearPicked() {
        adapter.clearSelection();
    }

    /**
     * A single class needs no choosing: its students load at once.
     */
    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> data) {
        // With more than one class nothing loads here; loading waits for onSelectionChanged.
        if (data != null && data.size() == 1) {
            selectionContainer.setVisibility(View.GONE);
            loadStudents(data.get(0));
        } else if (data == null || data.isEmpty()) {
            noInfoText.setText("No Information");
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData data, int position) {
        // Picks are not cleared before reloading.
        loadStudents(data);
    }

    @Override
    public void onError(Exception e) {
        Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void loadStudents(GetTeacherBasicData data) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getStudentForChatTeacherapi(Constants.getHeaders(),
                String.format("%d", data.classId), String.format("%d", data.sectionId), String.format("%d", data.departmentId))
                .enqueue(new Callback<BaseResponse<List<GetStudentsForChatResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetStudentsForChatResponse>>> call, Response<BaseResponse<List<GetStudentsForChatResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            List<GetStudentsForChatResponse> students = response.body().getData();
                            List<Integer> ids = new ArrayList<>();
                            if (students != null) {
                                // Sorted in the student type's natural order before display.
                                Collections.sort(students);
                                for (GetStudentsForChatResponse s : students) ids.add(s.id);
                            }
                            // Matched ids leave the pending set, so they are preselected in this
                            // load and from then on count only through the adapter's picks.
                            adapter.setData(students, takeMatchedMembers(ids));
                            // After a load the empty text no longer asks for a class.
                            noInfoText.setText(R.string.chat_no_rooms);
                            showEmpty(students == null || students.isEmpty());
                        } else {
                            showError(response);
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
