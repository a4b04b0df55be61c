/*
 * Lets a user pick a class, a division and a department, then fetches and lists the students for
 * that combination. The three lookup lists are requested once in onCreate through getSchoolData
 * and kept in fields. A full-screen filter popup offers a dropdown picker for each list, and each
 * picker stores the chosen id. The popup's report button calls getReport(true), which runs only
 * once all three ids are set. A swipe refresh repeats the same query with the stored ids and no
 * progress dialog, and each successful reply rebuilds the list adapter.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewResultPrincipalFragment extends Fragment {

    /**
     * The class, department and division containers come from the filter popup layout, not the
     * fragment layout, and are re-bound each time the popup is opened; mainContainer serves as the
     * anchor for that popup.
     */
    private View mainContainer, classContainer, departmentContainer, divisionContainer;
    private RecyclerView recyclerView;

    /**
     * Re-bound to the newest filter popup on every opening, so the pickers write their selection
     * text into whichever popup was opened last.
     */
    private TextView classText;
    private TextView divisionText;
    private TextView departmentTxt;
    /**
     * These stay null until getSchoolData gets an ok reply, and the pickers return early while
     * they are null.
     */
    private List<GetSchoolDataResponse.Class> classes;
    private List<GetSchoolDataResponse.DivisionArm> divisions;
    private List<GetSchoolDataResponse.Department> departments;
    private StudentPickReportAdapter studentPickReportAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the last ok reply from getReport; upDateUI reads both its students list and the object
     * itself.
     */
    private GetClassDataResponse classDataResponse;
    /**
     * Boxed so that null means nothing has been picked yet, and getReport refuses to run while any
     * of them is null. They outlive the popup, so ids picked earlier still apply after the popup
     * is reopened, even though the new popup's text views are not refilled with them.
     */
    private Integer selectedClassId, selectedDivisionId, selectedDepartmentId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup data is requested before the view exists, so its reply can arrive at any
        // time; until then the pickers do nothing when tapped.
        getSchoolData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.view_result_principal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainContainer = view.findViewById(R.id.root);
        TextView viewReportButton = view.findViewById(R.id.viewStudentReport);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.studentListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A pull repeats the last query without the blocking dialog. If the selection is
        // incomplete, getReport stops the spinner itself and shows a toast.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        viewReportButton.setOnClickListener(this::onViewReportClick);


    }

    public void onRefresh() {
        getReport(false);
    }

    public void onViewReportClick(View view) {
        showStudentFilterDialog();
    }

    private void showStudentFilterDialog() {
        // The popup fills the screen and is focusable so that it takes input while open; it only
        // closes through cancel or the report button, because outside touches are turned off.
        PopupWindow loginWindow = new PopupWindow(getActivity());
        loginWindow.setAnimationStyle(R.style.MyAniam);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.filter_student_layout, null, false);
        loginWindow.setContentView(layout);
        loginWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        loginWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        loginWindow.setOutsideTouchable(false);
        loginWindow.setFocusable(true);
        loginWindow.update();

        loginWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        ImageView cancel = (ImageView) layout.findViewById(R.id.cancel);
        TextView getReport = (TextView) layout.findViewById(R.id.getReport);
        classText = layout.findViewById(R.id.class_name);
        divisionText = layout.findViewById(R.id.division_name);
        divisionContainer = layout.findViewById(R.id.division_container);
        departmentContainer = layout.findViewById(R.id.department_container);
        departmentTxt = layout.findViewById(R.id.department_name);
        classContainer = layout.findViewById(R.id.class_container);


        cancel.setOnClickListener((v -> {
            loginWindow.dismiss();
        }));
        classContainer.setOnClickListener((v -> {
            selectClass();
        }));
        departmentContainer.setOnClickListener((v -> {
            selectDepartment();
        }));
        divisionContainer.setOnClickListener((v -> {
            selectDivision();
        }));

        // The popup is dismissed before the fetch so the result list is visible, and passing true
        // makes getReport show its progress dialog.
        getReport.setOnClickListener(v -> {
            loginWindow.dismiss();
            getReport(true);
        });
        try {
            // Shown over mainContainer's window. A BadTokenException, thrown when that window's
            // token is not valid, is caught and printed so the fragment does not crash.
            loginWindow.showAtLocation(mainContainer, Gravity.CENTER, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dropdown of class names in the same order as classes, so an adapter position maps
     * straight back to the list index: tapping position 2 shows items.get(2) and stores
     * classes.get(2).id.
     */
    private void selectClass() {
        // Unlike the department and division pickers, this one also returns for an empty list.
        if (classes == null || classes.isEmpty()) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popUpInflate = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popUpInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popUpInflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> items = new ArrayList<>();
        for (GetSchoolDataResponse.Class c : classes) {
            items.add(c.values);
        }

        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(stringCustomAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                classText.setText(items.get(position));
                selectedClassId = classes.get(position).id;
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

        }));

        // Places the dropdown just below the container. For example, a container at window
        // position (40, 300) with a height of 60 puts the popup's top-left corner at (40, 360).
        int[] location = new int[2];
        classContainer.getLocationInWindow(location);
        pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + classContainer.getHeight());
    }

    /**
     * Follows the same pattern as selectClass for departments. Only null is checked, so an empty
     * list opens an empty dropdown.
     */
    private void selectDepartment() {
        if (departments == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popUpInflate = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popUpInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popUpInflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> items = new ArrayList<>();
        for (GetSchoolDataResponse.Department c : departments) {
            items.add(c.values);
        }

        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(stringCustomAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                departmentTxt.setText(items.get(position));
                // The position indexes departments directly because items was filled in the same
                // order.
                selectedDepartmentId = departments.get(position).id;
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

        }));

        int[] location = new int[2];
        departmentContainer.getLocationInWindow(location);
        pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + departmentContainer.getHeight());
    }

    /**
     * Follows the same pattern for division arms, with the same index mapping and placement below
     * divisionContainer.
     */
    private void selectDivision() {
        if (divisions == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View popUpInflate = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popUpInflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popUpInflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> items = new ArrayList<>();
        for (GetSchoolDataResponse.DivisionArm c : divisions) {
            items.add(c.values);
        }

        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(stringCustomAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                divisionText.setText(items.get(position));
                selectedDivisionId = divisions.get(position).id;
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

        }));

        int[] location = new int[2];
        divisionContainer.getLocationInWindow(location);
        pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + divisionContainer.getHeight());
    }

    /**
     * Shows the blocking progress dialog and hides it on every reply or failure. A successful
     * reply with a null body is ignored without any message.
     */
    private void getSchoolData() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolDataResponse>> call = apiService.getSchoolData(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The status checks run in order: no connection first, then ok, then
                        // logout with a school name (shown through a popup). Any other status logs
                        // the user out.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            classes = response.body().getData().classes;
                            divisions = response.body().getData().divisionArm;
                            departments = response.body().getData().departments;
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }

                } else {
                    // A non-2xx reply carries its payload in the error body, which is parsed as a
                    // BaseResponse to reach its message. A JsonParseException leaves it null.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    // The ternary binds before the string join, so the "" prefix only applies to
                    // the fallback HTTP reason phrase; a null there becomes the text "null"
                    // instead of throwing.
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Joining with "" turns a null exception message into the text "null" for the
                // toast.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The flag is false for swipe refreshes and true for the popup button; the hide calls use the
     * same flag so they match the earlier show.
     */
    private void getReport(boolean showProgress) {
        if (selectedClassId == null || selectedDivisionId == null || selectedDepartmentId == null) {
            Toast.makeText(getActivity(), "Please select all parameters", Toast.LENGTH_SHORT).show();
            // Clears the swipe spinner, which would otherwise keep spinning after a pull with an
            // incomplete selection.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        new ShowDialog(getActivity()).show(showProgress);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        // Each id is sent as a decimal string, for example 7 becomes "7".
        Call<BaseResponse<GetClassDataResponse>> call = apiService.getStudentsByClassForPrincipal(Constants.getHeaders(),
                String.format("%d", selectedClassId), String.format("%d", selectedDivisionId), String.format("%d", selectedDepartmentId));
        call.enqueue(new Callback<BaseResponse<GetClassDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetClassDataResponse>> call, Response<BaseResponse<GetClassDataResponse>> response) {
                // Both the dialog and the swipe spinner are cleared before the body is inspected,
                // so neither stays visible whatever the outcome.
                new ShowDialog(getActivity()).hide(showProgress);
                swipeRefreshLayout.setRefreshing(false);
                // Retrofit gives a null body for non-2xx replies, so those end here with no
                // message, unlike getSchoolData.
                if (response.body() == null) {
                    return;
                }
                // Only ok and logout statuses are acted on; any other status leaves the current
                // list unchanged.
                if (response.body().isOk()) {
                    classDataResponse = response.body().getData();
                    upDateUI();
                } else if (response.body().isLogout()) {
                    Tools.logout(getActivity());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetClassDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(showProgress);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Detaches the old adapter first, then builds a fresh one from the stored reply, so each ok
     * reply fully replaces the shown students instead of merging with them.
     */
    private void upDateUI() {
        recyclerView.setAdapter(null);
        studentPickReportAdapter = new StudentPickReportAdapter(getActivity(), classDataResponse.students, classDataResponse);
        recyclerView.setAdapter(studentPickReportAdapter);
    }

}
