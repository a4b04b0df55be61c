/*
 * Shows the students of a class, section and department in a searchable list. A child
 * ClassDepartmentSelectionFragment reports the available choices and any change of choice. Either
 * report sets selectedData and starts a Retrofit fetch, whose success replaces classDataResponse
 * and the cached students and pushes them into StudentPickReportAdapter. Searching filters that
 * cache by name without changing it, so clearing the box restores the full list. Swipe-to-refresh
 * refetches only for class teachers.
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

public class ViewResultFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener{
    private EditText searchEt;
    private TextView noInfoTextview;
    private RecyclerView recyclerView;
    private StudentPickReportAdapter adapter;
    private SharedPreferenceManager sharedPreferenceManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last class data fetched for selectedData. It is null until a fetch succeeds and is handed to
     * the adapter with every list change.
     */
    private GetClassDataResponse classDataResponse;
    /**
     * Full unfiltered student list for the current selection. Search builds filtered copies from
     * it and never changes it, so the full list can always be shown again.
     */
    private List<GetStudentsResponse> students;
    /**
     * Current class, section and department choice. It is null until the selector reports one, and
     * the fetch does nothing while it is null.
     */
    private GetTeacherBasicData selectedData;

    public static Fragment newInstance(){
        return new ViewResultFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because onRefresh reads the class-teacher flag from it.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_result_fragment, container, false);
        searchEt    = (EditText) rootView.findViewById(R.id.search);
        ImageView searchBtn = (ImageView) rootView.findViewById(R.id.searchBtn);
        noInfoTextview = rootView.findViewById(R.id.noinfotext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Rebuilt empty on each view creation. A recreated view starts with no students until the
        // next fetch, while classDataResponse and selectedData keep their earlier values.
        students = new ArrayList<>();
        adapter = new StudentPickReportAdapter(getActivity(),students, classDataResponse);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = searchEt.getText().toString();
                // The button searches only non-empty text; an empty box gets a warning dialog
                // instead.
                if(!TextUtils.isEmpty(search)) {
                    hideKeyboard();
                    searchStudent(search, true);
                }else{
                    showErrorDialog("Please input something to search.");
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. The keyboard is hidden before
                // the empty check, so it closes even when the warning appears.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String search = searchEt.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        searchStudent(search, true);
                    } else {
                        showErrorDialog("Please input something to search.");
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Filtering runs live on every change with isSearch false, so typing never opens
                // dialogs. Any change to empty text, including setText("") from the dialog or
                // refresh, shows the full cached list again.
                if(!TextUtils.isEmpty(charSequence.toString())){
                    searchStudent(charSequence.toString(),false);
                }else{
                    adapter.setData(students, classDataResponse, selectedData);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown on each view creation because onSelectionDataLoaded hides it when there is only
        // one choice.
        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment selectionFragment = new ClassDepartmentSelectionFragment();
        selectionFragment.setSelectionChangeListener(this);
        // The child manager ties the selector's lifecycle to this fragment, and replace keeps a
        // single selector in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer, selectionFragment).commit();
    }

    @Override
    public void onRefresh() {
        // Only class teachers refetch. The box is cleared first so the watcher drops any filter
        // before the new data arrives.
        if (sharedPreferenceManager.isClassTeacher()){
            searchEt.setText("");
            getStudentByClassSectionDepartment(selectedData);
        }
    }

    /**
     * Matches are case-insensitive substring tests on each student's name: the query "AN" matches
     * any name containing "an", "An" or "AN". isSearch is true only for the button and the
     * keyboard action.
     */
    private void searchStudent(String search, boolean isSearch) {
        List<GetStudentsResponse> searched = new ArrayList<>();
        if(students != null && !students.isEmpty()) {
            for (GetStudentsResponse student : students) {
                if (student.name.toLowerCase().contains(search.toLowerCase())) {
                    searched.add(student);
                }
            }
            if(!searched.isEmpty()) {
                adapter.setData(searched, classDataResponse, selectedData);
            }else {
                // With no match, both paths show an empty list; only an explicit search also
                // raises the dialog.
                if (isSearch) {
                    showErrorDialog("Sorry, no matches found for your query.");
                    adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
                }else {
                    adapter.setData(new ArrayList<>(), classDataResponse, selectedData);
                }
            }
        }else{
            // With nothing cached, live typing leaves the adapter as it was.
            if (isSearch) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        }
    }

    private void showErrorDialog(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Warning!");
        alertDialog.setMessage(msg);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the text fires the watcher, which restores the full list after a failed
                // search.
                searchEt.setText("");
            }
        });

        alertDialog.create();
        alertDialog.show();
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a live activity and view; it is called only from the search handlers, which exist
        // only while the view does.
        imm.hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }

    /**
     * Fetches students for the chosen class, section and department, then replaces
     * classDataResponse and students and rebinds the adapter. A null selection does nothing: no
     * progress dialog and no request. The ids are sent as strings built by concatenation, so
     * classId 7 becomes "7".
     */
    private void getStudentByClassSectionDepartment(GetTeacherBasicData data) {
        if (data != null) {
            ShowDialog dialog = new ShowDialog(getActivity());
            dialog.show(true);

            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            Call<BaseResponse<GetClassDataResponse>> call = apiInterface.getStudentByClassSectionDepartment(
                    Constants.getHeaders(), "" + data.classId,
                    "" + data.sectionId, "" + data.departmentId);

            call.enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetClassDataResponse>> call, Response<BaseResponse<GetClassDataResponse>> response) {
                    ShowDialog dialog = new ShowDialog(getActivity());
                    dialog.hide(true);
                    // The spinner is stopped for every response here and in onFailure.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isOk()) {
                                classDataResponse = response.body().getData();
                                // An empty or missing student list shows the no-info text and
                                // clears the previous students from the adapter.
                                if (classDataResponse != null && classDataResponse.students != null
                                        && !classDataResponse.students.isEmpty()) {
                                    noInfoTextview.setVisibility(View.GONE);
                                    students = classDataResponse.students;
                                    adapter.setData(students, classDataResponse, selectedData);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    noInfoTextview.setVisibility(View.VISIBLE);
                                    students = new ArrayList<>();
                                    adapter.setData(students, classDataResponse, selectedData);
                                }
                            }else if (response.body().isLogout()){
                                Tools.logout(getActivity());
                            }
                        }
                    } else {
                        // For HTTP errors, the error body is read as a BaseResponse to get a
                        // server message. If it is not valid JSON, the toast falls back to the
                        // HTTP reason phrase.
                        Gson gson = new Gson();
                        BaseResponse baseResponse = null;
                        try {
                            baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            baseResponse = null;
                        }
                        // The "" + applies only to the fallback branch, so a null reason phrase
                        // shows as the text "null".
                        Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetClassDataResponse>> call, Throwable t) {
                    ShowDialog dialog = new ShowDialog(getActivity());
                    dialog.hide(true);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    // A throwable with no message shows the text "null".
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> list) {
        // With more than one choice, the user is asked to pick and the selector stays visible. A
        // single choice is taken automatically, fetched, and its selector hidden. A null or empty
        // list shows a no-students message.
        if (list != null && !list.isEmpty()) {
            if (list.size() > 1) {
               showInfo(getString(R.string.selectClass));
            } else if (list.size() == 1) {
                selectedData = list.get(0);
                getStudentByClassSectionDepartment(selectedData);
                getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
            }
        } else {
            showInfo("No Students Available");
        }
    }

    @Override
    public void onSelectionChanged(GetTeacherBasicData data, int position) {
        // Each change triggers a fresh fetch for the new choice; the current search text is left
        // as it is.
        selectedData=data;
        getStudentByClassSectionDepartment(selectedData);
    }

    @Override
    public void onError(Exception e) {
        // The exception itself is neither shown nor logged; only a generic message appears.
        showInfo("Something Went Wrong");
    }

    public void showInfo(String info) {
        // Reuses the no-info text view, so a later fetch that returns students hides the message
        // again.
        noInfoTextview.setVisibility(View.VISIBLE);
        noInfoTextview.setText(info);
    }
}
