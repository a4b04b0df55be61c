/*
 * Lets a teacher view a class's students for one report session and filter them by name. A child
 * ClassDepartmentSelectionFragment reports the teacher's classes back through the listener
 * methods. A single class is chosen automatically; otherwise each selection change triggers a
 * Retrofit request for that class, section and department. The response replaces the students list
 * and classDataResponse, which the StudentEnterReportAdapter receives together with selectedData,
 * and it also sets the adapter's maximum score. Searching filters the cached students in memory
 * without a new request, and a class teacher's pull-to-refresh clears the search and reloads the
 * current selection.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own refresh listener and as the listener of the selection fragment it installs, so
 * both paths end in getStudentByClassSectionDepartment with selectedData.
 */
public class EnterResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    private RecyclerView recyclerView;
    /**
     * Static fields outlive the fragment instance; onCreate sets them again from the arguments, so
     * they match the fragment being created, including one recreated by the system.
     */
    public static GetReportDataResponseLatest studentReportDataItemlist;
    public static int sessionpos;
    private StudentEnterReportAdapter adapter;
    /**
     * Full list from the last successful load. Search results are built from it and never replace
     * it, so clearing the search restores every student.
     */
    private List<GetStudentsResponse> students;
    private SharedPreferenceManager sharedPreferenceManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until the first successful load. It is passed to every adapter.setData call together
     * with selectedData.
     */
    private GetClassDataResponse classDataResponse;
    private TextView noInfoText;
    private EditText searchEt;
    /**
     * The class, section and department chosen last. It is null until the selection fragment
     * reports one, and getStudentByClassSectionDepartment does nothing while it is null.
     */
    private GetTeacherBasicData selectedData;

    /**
     * Keeps its arguments in a Bundle that onCreate reads back; onCreateView indexes
     * studentReportData by sessionpos, so the position must be valid for that list.
     */
    public static Fragment newInstance(GetReportDataResponseLatest studentDataItemlist, int adapterPosition) {
        sessionpos = adapterPosition;
        studentReportDataItemlist = studentDataItemlist;

        Fragment fragment = new EnterResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", studentDataItemlist);
        args.putInt("pos", adapterPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentReportDataItemlist = (GetReportDataResponseLatest) getArguments().getSerializable("result");
        sessionpos = getArguments().getInt("pos");

        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enter_result_fragment, container, false);

        recyclerView = v.findViewById(R.id.recycler);
        searchEt = v.findViewById(R.id.search);
        refreshLayout = v.findViewById(R.id.refreshLayout);

        noInfoText = v.findViewById(R.id.noinfotext);
        refreshLayout.setOnRefreshListener(this);

        ImageView searchButton = v.findViewById(R.id.searchBtn);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        students = new ArrayList<>();
        // Built with an empty list and the report entry at sessionpos. Rows appear only once a
        // load calls setData.
        adapter = new StudentEnterReportAdapter(getActivity(), students, classDataResponse, studentReportDataItemlist.studentReportData.get(sessionpos));
        adapter.setHasStableIds(true);

        // classDataResponse is null on a fresh instance, so this block only runs when the view is
        // recreated for a fragment that has already loaded data. The first subject's total wins;
        // otherwise each CA entry takes 10 off 100, so three CA entries give a maximum of 70.
        if (classDataResponse != null) {
            if (classDataResponse.subjects != null && !classDataResponse.subjects.isEmpty()) {
                adapter.setMaxScore(classDataResponse.subjects.get(0).total);
            } else if (classDataResponse.caList != null && !classDataResponse.caList.isEmpty()) {
                adapter.setMaxScore(100 - 10 * classDataResponse.caList.size());
            }
        }
        recyclerView.setAdapter(adapter);

        // The button and the keyboard's search action follow the same rule: empty input shows a
        // warning, and anything else searches with the no-match dialog enabled.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchString = searchEt.getText().toString();
                if (!TextUtils.isEmpty(searchString)) {
                    hideKeyboard();
                    searchStudent(searchString, true);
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
                    String searchString = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(searchString)) {
                        searchStudent(searchString, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the action unconsumed, so the editor still runs its
                // default handling.
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke without the no-match dialog. Clearing the field shows
                // the full students list again.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStudent(s.toString(), false);
                } else {
                    adapter.setData(students, classDataResponse, selectedData);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment fragment = new ClassDepartmentSelectionFragment();
        fragment.setSelectionChangeListener(this);
        // replace keeps a single selection fragment in the container even when the view is created
        // again. This fragment is its listener, so its callbacks start the student load.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer, fragment).commit();
    }

    /**
     * Case-insensitive substring match on each student's name, so "ann" matches "Joanna". With no
     * matches the list is emptied, and the dialog appears only when showExceptionDialog is true,
     * as it is for explicit searches. When no students are loaded, the adapter is left untouched.
     */
    private void searchStudent(String queryString, boolean showExceptionDialog) {
        List<GetStudentsResponse> searchResult = new ArrayList<>();
        if (students != null && !students.isEmpty()) {
            for (GetStudentsResponse currentStudent : students) {
                if (currentStudent.name.toLowerCase().contains(queryString.toLowerCase())) {
                    searchResult.add(currentStudent);
                }
            }
            if (!searchResult.isEmpty()) {
                adapter.setData(searchResult, classDataResponse, selectedData);
            } else if (showExceptionDialog) {
                showErrorDialog("Sorry, no matches found for your query.");
                adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
            } else {
                adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
            }
        } else if (showExceptionDialog) {
            showErrorDialog("Sorry, no matches found for your query.");
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so this needs the fragment to have a view.
        imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning!");
        builder.setMessage(message);
        // Pressing OK also clears the search field. That fires the TextWatcher, which restores the
        // full student list.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                searchEt.setText("");
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onRefresh() {
        // Only a class teacher's refresh clears the search and reloads the current selection.
        if (sharedPreferenceManager.isClassTeacher()) {
            searchEt.setText("");
            getStudentByClassSectionDepartment(selectedData);
        }
    }

    /**
     * Sends the class, section and department ids as strings and shows a ShowDialog until the
     * callback runs. An OK body with students replaces both students and classDataResponse and
     * resets the adapter. A body that is not OK logs out only when it reports a logout.
     */
    private void getStudentByClassSectionDepartment(GetTeacherBasicData teacherData) {
        if (teacherData != null) {
            new ShowDialog(getActivity()).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            apiInterface.getStudentByClassSectionDepartment(Constants.getHeaders(), "" + teacherData.classId, "" + teacherData.sectionId, "" + teacherData.departmentId)
                    .enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<GetClassDataResponse>> call, Response<BaseResponse<GetClassDataResponse>> response) {
                            new ShowDialog(getActivity()).hide(true);
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // The spinner stops on a successful response with a body, on
                                    // the error path and in onFailure.
                                    if (refreshLayout != null) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                    if (response.body().isOk()) {
                                        if (response.body().getData() != null && response.body().getData().students != null) {
                                            classDataResponse = response.body().getData();
                                            students = response.body().getData().students;
                                            adapter.setData(students, classDataResponse, selectedData);
                                            noInfoText.setVisibility(View.GONE);
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            noInfoText.setVisibility(View.VISIBLE);
                                        }
                                        // Follows the same max-score rule as onCreateView, except
                                        // that an empty non-null caList still sets it here, giving
                                        // 100.
                                        if (response.body().getData() != null && response.body().getData().subjects != null && !response.body().getData().subjects.isEmpty()) {
                                            adapter.setMaxScore(response.body().getData().subjects.get(0).total);
                                        } else if (response.body().getData() != null && response.body().getData().caList != null) {
                                            adapter.setMaxScore(100 - 10 * response.body().getData().caList.size());
                                        }
                                    } else {
                                        if (response.body().isLogout()) {
                                            Tools.logout(getActivity());
                                        }
                                    }
                                }
                            } else {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }
                                Gson gson = new Gson();
                                // Reads the error body as a BaseResponse JSON. If it is empty or
                                // not JSON, the HTTP status message is shown instead.
                                BaseResponse errorResponse = null;
                                try {
                                    errorResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                                } catch (JsonParseException e) {
                                    errorResponse = null;
                                }
                                Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<GetClassDataResponse>> call, Throwable t) {
                            new ShowDialog(getActivity()).hide(true);
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> teacherData) {
        // Zero entries show a message, and more than one asks the teacher to pick a class. Exactly
        // one is loaded at once and the selector is hidden, since there is nothing to choose.
        if (teacherData == null || teacherData.isEmpty()) {
            showInfo("No Students Available");
        } else if (teacherData.size() > 1) {
            showInfo(getString(R.string.selectClass));
        } else if (teacherData.size() == 1) {
            selectedData = teacherData.get(0);
            getStudentByClassSectionDepartment(selectedData);
            getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData teacherData, int teacherDataPosition) {
        // Each change replaces selectedData before loading, so a later refresh reloads the new
        // choice.
        selectedData = teacherData;
        getStudentByClassSectionDepartment(selectedData);
    }

    @Override
    public void onError(Exception e) {
        // The exception itself is not shown; only a generic message appears.
        showInfo("Something Went Wrong");
    }

    public void showInfo(String message) {
        // Shows the outcome of a selection. A later successful load hides this text again.
        noInfoText.setVisibility(View.VISIBLE);
        noInfoText.setText(message);
    }
}
