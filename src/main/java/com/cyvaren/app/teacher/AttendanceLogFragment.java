/*
 * Shows an attendance history list and a full-screen filter dialog that builds the query for it.
 * onCreateView sets up the result list and the button that opens the dialog. The dialog's pickers
 * write shared fields: session, dates, limit, name and the class/department/section ids picked
 * from teacher data. Its submit button passes these fields to getAttendances. The session and
 * teacher-data pickers fetch their lists from the server when tapped, while class, division and
 * department lists are loaded in onCreate only for a principal. Each request shows a loading
 * dialog, hides it on reply, and sends no-connection, error and logout replies to toasts, dialogs
 * or the logout helper.
 */
package com.cyvaren.app.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Filter state is held in fields rather than passed along, because the dialog listeners, the popup
 * pickers and the asynchronous Retrofit callbacks run at different times and all read or write the
 * same values.
 */
public class AttendanceLogFragment extends Fragment {

    /**
     * Attendance kind read from the "attendance_type" argument, defaulting to "Class";
     * getAttendances lowercases it for the request and also hands it to the adapter through
     * setType.
     */
    private String type;

    private InputMethodManager inputMethodManager;
    SharedPreferenceManager preferenceManager;
    private View mainContainer;
    private View divider;

    private View classContainer;
    private View departmentContainer;
    private View sessionContainer;
    private TextView sessionTxt;
    private TextView classText;
    private TextView divisionText;
    private TextView departmentTxt;
    private TextView popupDialogtitle;
    /**
     * Filled only by a successful getSchoolData reply, so they stay null unless the user is a
     * principal; the class, division and department pickers then show empty lists.
     */
    private List<GetSchoolDataResponse.Class> classes;
    private List<GetSchoolDataResponse.DivisionArm> divisions;
    private List<GetSchoolDataResponse.Department> departments;
    private View divisionContainer;
    /**
     * Cached after the first successful getReportData, so later taps on the session row reopen
     * chooseSession without another request.
     */
    private List<GetReportDataResponseLatest.StudentReportDataItem> sessionList;
    /**
     * Session chosen in chooseSession; it is cleared on each dialog opening, gates the class
     * picker and supplies session_id, which is 0 while it is null.
     */
    private GetReportDataResponseLatest.StudentReportDataItem session;
    private TextView classsectioncooserText;
    private String historyTitle;
    private View classdepartmentsectionchooser;
    private String selectedclassDepartmentSection;
    /**
     * Set from the teacher-data popup and sent as class_id, department_id and section_id; they
     * start at 0, showAttendanceDialog does not reset them, and any 0 forces the short history
     * request.
     */
    private int classIdfromteacherdata;
    private int depatmentIdfromteacherdata;
    private int sectionIdfromteacherdata;

    private TextView startDate;
    private TextView toDateTxt;
    private Calendar fromCalendar;
    private Calendar toCalendar;

    /**
     * Dates in dd-MM-yyyy form written by the date listeners; showAttendanceDialog resets both to
     * "", which skips the date-order check and forces the short history request.
     */
    private String fromDateStr;
    private String toDateStr;


    private View limitContainer;
    private TextView limitTxt;

    /**
     * Row count sent as "limit"; showAttendanceDialog sets it to 1 and selectLimit replaces it
     * with a value from 1 to 100.
     */
    private Integer limit;

    /**
     * Ids picked from the school-data lists; showAttendanceDialog resets them to 0 each time it
     * opens.
     */
    private int selectedClassId;
    private int selectedDivisionId;
    private int selectedDepartmentId;
    private TextView typeText;

    private EditText searchName;


    private RecyclerView recyclerView;
    private AttendanceHistoryAdapter attendanceAdapter;
    private TextView checkAttendanceBtn;



    /**
     * The calendars made here are replaced each time the dialog opens. The stored login decides
     * whether the school-wide class, division and department lists are fetched up front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        preferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse user = preferenceManager.getUserInfo().getData();

        if (user.isPrincipal()) {
            getSchoolData();
        }
    }

    /**
     * Packs the title and type under the same keys onViewCreated reads back, so both survive
     * fragment re-creation through the arguments bundle.
     */
    public static AttendanceLogFragment getInstance(String type, String title) {
        AttendanceLogFragment fragment = new AttendanceLogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("attendance_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter starts with an empty list; results are only added later through setData in
        // the getAttendances callback.
        View view = inflater.inflate(R.layout.fragment_attendance_log, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        mainContainer = view.findViewById(R.id.root);
        divider = view.findViewById(R.id.divider);
        checkAttendanceBtn = view.findViewById(R.id.check_attendance_btn);

        // Kept for hidekeyBoard, which the dialog's pickers call before they open so the soft
        // keyboard from the name field does not cover them.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        attendanceAdapter = new AttendanceHistoryAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(attendanceAdapter);

        checkAttendanceBtn.setOnClickListener(view1 -> showAttendanceDialog());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fallback values apply when a key is missing from the bundle; they match the defaults a
        // caller would get by passing "Class" and that title to getInstance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("attendance_type", "Class");
            historyTitle = bundle.getString("title", "Check Class Attendance History");
        }
        // The same title is later copied into the dialog header by showAttendanceDialog.
        checkAttendanceBtn.setText(historyTitle);

    }

    /**
     * Checks the date order, collects every filter as a string map, picks the full filter request
     * or the short history request, and on success replaces the adapter's rows with the reply.
     */
    private void getAttendances() {
        attendanceAdapter.setType(type);
        // No session chosen gives 0, which also routes the call to the short history request
        // below.
        int sessionId = session != null ? session.id : 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The check starts true, so it only blocks when both dates are set and parse. A parse
        // failure is logged and leaves it true.
        boolean condition = true;

        if (!TextUtils.isEmpty(fromDateStr) && !TextUtils.isEmpty(toDateStr)) {
            try {
                // The check uses strict after(): from day 10 and to day 12 of the same month pass,
                // but equal dates give false and no request is sent.
                condition = dateFormat.parse(toDateStr).after(dateFormat.parse(fromDateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Ints are turned into strings by concatenation, so an unset id becomes "0" and a limit of
        // 1 becomes "1"; the branch below parses them back to compare with 0.
        Map<String, String> map = new HashMap<>();
        map.put("type", type.toLowerCase());
        map.put("start_date", fromDateStr);
        map.put("end_date", toDateStr);
        map.put("search", searchName.getText().toString());
        map.put("session_id", sessionId + "");
        map.put("class_id", classIdfromteacherdata + "");
        map.put("section_id", sectionIdfromteacherdata + "");
        map.put("department_id", depatmentIdfromteacherdata + "");
        map.put("limit", limit + "");

        // When the dates are in the wrong order, no loading dialog is shown and no call is made.
        if (condition) {
            new ShowDialog(getActivity()).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            Call<BaseResponse<List<GetStudentAttendanceResponse>>> call;
            // The full query needs every filter. For example, a name, both dates and a session but
            // no teacher-data pick leaves class_id "0", so the short history call is used instead.
            if (!TextUtils.isEmpty(map.get("search")) &&
                    !TextUtils.isEmpty(map.get("start_date")) &&
                    !TextUtils.isEmpty(map.get("end_date")) &&
                    Integer.parseInt(map.get("session_id")) != 0 &&
                    Integer.parseInt(map.get("class_id")) != 0 &&
                    Integer.parseInt(map.get("section_id")) != 0 &&
                    Integer.parseInt(map.get("department_id")) != 0) {
                // The full request takes the name, dates, session and the three teacher-data ids;
                // type is lowercased again here instead of read from the map.
                call = apiInterface.getAttendances(
                        Constants.getHeaders(),
                        type.toLowerCase(),
                        map.get("search"),
                        map.get("start_date"),
                        map.get("end_date"),
                        map.get("session_id"),
                        map.get("class_id"),
                        map.get("section_id"),
                        map.get("department_id"),
                        limit + "");

            } else {
                // The short request sends only the type and the limit, dropping the name and every
                // other filter.
                call = apiInterface.getAttendanceslisthistory(Constants.getHeaders(), type.toLowerCase(), limit + "");

            }


            call.enqueue(new Callback<BaseResponse<List<GetStudentAttendanceResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetStudentAttendanceResponse>>> call, Response<BaseResponse<List<GetStudentAttendanceResponse>>> response) {
                    // The loading dialog is hidden before any branch runs, so it closes on every
                    // outcome of a completed HTTP exchange.
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A body can flag no connection even on a successful HTTP status; that
                            // case only shows a toast and leaves the list unchanged.
                            if (response.body().isNoConnection()) {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            } else {
                                if (response.body().isOk()) {
                                    // A null or empty data list shows the warning dialog and keeps
                                    // whatever rows the adapter already had.
                                    if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                        attendanceAdapter.setData(response.body().getData());
                                    } else {
                                        showErrorDialog("Sorry, no matches found for your query.");
                                    }
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        }
                    } else {
                        // For a non-2xx status the error body is read as a BaseResponse so its
                        // message can be shown; if Gson cannot parse it, the HTTP status message
                        // is used instead.
                        Gson gson = new Gson();
                        BaseResponse res = null;
                        try {
                            res = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            res = null;
                        }
                        Toast.makeText(getActivity(), res != null ? res.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetStudentAttendanceResponse>>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Modal warning with one OK button that only dismisses it; getAttendances uses it when a query
     * returns no rows.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity());
        alert_builder.setTitle("Warning!");
        alert_builder.setMessage(message);
        alert_builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert_builder.create();
        alert_builder.show();
    }

    /**
     * Fetches the session list, caches it in sessionList and opens chooseSession when it is not
     * empty; the session row calls this only while the cache is null or empty.
     */
    private void getReportData() {
        //----Loading---
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetReportDataResponseLatest>> call = apiInterface.getDateReport(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetReportDataResponseLatest>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetReportDataResponseLatest>> call, Response<BaseResponse<GetReportDataResponseLatest>> response) {

                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // getData() is read without a null check; an empty list only shows
                                // a toast and leaves the cache empty, so the next tap fetches
                                // again.
                                sessionList = response.body().getData().studentReportData;
                                if (!sessionList.isEmpty()) {
                                    chooseSession();
                                } else {
                                    Toast.makeText(getActivity(), "No Session Found", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());

                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }


                } else {
                    Gson gson = new Gson();
                    BaseResponse res = null;
                    try {
                        res = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        res = null;
                    }
                    Toast.makeText(getActivity(), res != null ? res.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse<GetReportDataResponseLatest>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Fetches the teacher's class/department/section rows on every tap, with no cache, and shows
     * them in a dropdown; this reply path has no no-connection check.
     */
    private void getTeacherData() {
        //----Loading---
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetTeacherBasicData>>> call = apiInterface.getBasicTeacherdata(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetTeacherBasicData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetTeacherBasicData>>> call, Response<BaseResponse<List<GetTeacherBasicData>>> response) {

                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            showDropdownforClassDepartmentSection(response.body().getData());
                        }
                        else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }


                } else {
                    Gson gson = new Gson();
                    BaseResponse res = null;
                    try {
                        res = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        res = null;
                    }
                    Toast.makeText(getActivity(), res != null ? res.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetTeacherBasicData>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Builds a list popup under the teacher-data row. Labels are added in the same order as the
     * data list, so a tapped position indexes straight back into it for the ids.
     */
    private void showDropdownforClassDepartmentSection(List<GetTeacherBasicData> classdepartmentsectiondata) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        List<String> day_class_names = new ArrayList<>();
        // A null or empty reply still opens the popup, just with no rows; a tap can then never
        // occur, so the ids keep their old values.
        if (classdepartmentsectiondata != null && !classdepartmentsectiondata.isEmpty()) {
            for (GetTeacherBasicData item : classdepartmentsectiondata) {
                day_class_names.add(item.classdepartmentsectiondata);
            }

        }
        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), day_class_names);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //------set class/department/section name to dialog----
                classsectioncooserText.setText(day_class_names.get(position));
                // The three ids are copied together from one row, so they always describe the same
                // entry; they are read by getAttendances on submit.
                classIdfromteacherdata = classdepartmentsectiondata.get(position).classId;
                depatmentIdfromteacherdata = classdepartmentsectiondata.get(position).departmentId;
                sectionIdfromteacherdata = classdepartmentsectiondata.get(position).sectionId;

                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // getLocationInWindow fills x and y of the row's top-left corner; adding its height places
        // the popup's top edge right under the row, measured from the decor view with NO_GRAVITY.
        final int[] location = new int[2];
        classdepartmentsectionchooser.getLocationInWindow(location);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + classdepartmentsectionchooser.getHeight());

    }


    /**
     * Same dropdown pattern as the teacher-data popup, over the cached session list and anchored
     * under the session row.
     */
    private void chooseSession() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        List<String> day_session_names = new ArrayList<>();
        if (sessionList != null && !sessionList.isEmpty()) {
            for (GetReportDataResponseLatest.StudentReportDataItem item : sessionList) {
                day_session_names.add(item.session);
            }

        }
        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), day_session_names);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //------set session name to dialog----
                sessionTxt.setText(day_session_names.get(position));

                // Storing the chosen item both unlocks the class picker and provides the id that
                // getAttendances sends as session_id.
                session = sessionList.get(position);

                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        final int[] location = new int[2];

        sessionContainer.getLocationInWindow(location);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + sessionContainer.getHeight());

    }

    /**
     * Opens the full-screen filter dialog. It resets filter fields, rebinds the view fields to the
     * new dialog's widgets, and wires each row to its picker and the submit button to
     * getAttendances.
     */
    private void showAttendanceDialog() {
        // Each opening starts from today for both pickers and from empty dates, a limit of 1 and
        // no session, so a prior search's choices do not carry into the new form.
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        fromDateStr = "";
        toDateStr = "";

        limit = 1;

        // Only the school-data ids are reset here; the teacher-data ids and the cached sessionList
        // keep their earlier values.
        selectedClassId = 0;
        selectedDepartmentId = 0;
        selectedDivisionId = 0;

        session = null;
        // A focusable popup that fills the screen and ignores outside touches stays open until
        // cancel or submit dismisses it.
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.staff_attendance_log_dialog, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The transparent background lets the dialog layout draw its own shape over the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        // These fields are reassigned on every opening, so pickers and listeners always write into
        // the widgets of the dialog currently shown.
        TextView attendanceBtn = view.findViewById(R.id.attendance_btn);
        sessionContainer = view.findViewById(R.id.session_container);

        popupDialogtitle = view.findViewById(R.id.historydialog);
        classContainer = view.findViewById(R.id.class_container);
        classText = view.findViewById(R.id.class_name);
        classdepartmentsectionchooser = view.findViewById(R.id.class_section_container);
        limitContainer = view.findViewById(R.id.limit_container);
        limitTxt = view.findViewById(R.id.limit_txt);
        typeText = view.findViewById(R.id.type);

        View startDateContainer = view.findViewById(R.id.start_date_container);
        View toDateContainer = view.findViewById(R.id.to_date_container);
        startDate = view.findViewById(R.id.start_date);
        toDateTxt = view.findViewById(R.id.to_date);
        sessionTxt = view.findViewById(R.id.session_name);
        classText = view.findViewById(R.id.class_name);
        divisionText = view.findViewById(R.id.division_name);

        divisionContainer = view.findViewById(R.id.division_container);
        departmentContainer = view.findViewById(R.id.department_container);
        departmentTxt = view.findViewById(R.id.department_name);

        ImageView cancel = view.findViewById(R.id.cancel);
        searchName = view.findViewById(R.id.search_name);

        classsectioncooserText = view.findViewById(R.id.class_section_cooser);


        popupDialogtitle.setText(historyTitle);


        cancel.setOnClickListener(view1 -> popupWindow.dismiss());
        // The first tap fetches sessions; later taps reuse the cache, even across dialog openings.
        sessionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionList == null || sessionList.isEmpty()) {
                    getReportData();
                } else {
                    chooseSession();
                }
            }
        });
        // The class picker refuses to open until a session is chosen and shows a toast asking for
        // one.
        classContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidekeyBoard();
                if (session != null) {
                    selectClass();
                } else {
                    Toast.makeText(getActivity(), "Choose Session", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Every tap triggers a new network fetch before the dropdown appears.
        classdepartmentsectionchooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTeacherData();

            }
        });
        // The start picker opens on fromCalendar, which is today after a reset, and its latest
        // selectable day is yesterday.
        startDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidekeyBoard();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), fromDate, fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH), fromCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                dialog.show();
            }
        });
        // Adding 0 days leaves the end picker's limit at the current moment, so today is the
        // latest selectable end date.
        toDateContainer.setOnClickListener(view12 -> {
            hidekeyBoard();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 0);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), toDate, toCalendar.get(Calendar.YEAR),
                    toCalendar.get(Calendar.MONTH), toCalendar
                    .get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
            dialog.show();
        });
        limitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidekeyBoard();
                selectLimit();
            }
        });
        // A non-empty name is required. The popup is dismissed before the fetch, but searchName
        // still holds the text, so getAttendances can read it afterwards.
        attendanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(searchName.getText().toString())) {
                    popupWindow.dismiss();
                    getAttendances();
                } else {
                    Toast.makeText(getActivity(), "Please enter name to Search", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both pickers list whatever getSchoolData stored, which is nothing unless the user is a
        // principal.
        divisionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidekeyBoard();
                selectedDivision();
            }
        });
        departmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidekeyBoard();
                selectDepartment();
            }
        });


        // showAtLocation throws BadTokenException when the anchor's window is not attached; it is
        // only logged, so the dialog simply does not appear.
        try {
            popupWindow.showAtLocation(mainContainer, Gravity.CENTER, 0, Gravity.CENTER);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the name field's window token, so it relies on showAttendanceDialog having bound
     * searchName first.
     */
    private void hidekeyBoard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchName.getWindowToken(), 0);
        }
    }

    /**
     * Offers the two fixed labels in a list popup built like the other pickers.
     */
    private void selectType() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // A tap writes the label to typeText and to type, which getAttendances lowercases, for
        // example "Gate" becomes "gate".
        List<String> values = Arrays.asList("Class", "Gate");
        StringCustomAdapter spinnerAdapter = new StringCustomAdapter(getActivity(), values);
        recyclerView.setAdapter(spinnerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                typeText.setText(values.get(position));

                type = values.get(position);
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Builds a new calendar from the current moment and overwrites only year, month and day, so
     * the time of day is now. DatePicker months are zero-based like Calendar.MONTH: day 5 of month
     * 2 formats as "05-03-" plus the year.
     */
    DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            fromCalendar = Calendar.getInstance();
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            startDate.setText(simpleDateFormat.format(fromCalendar.getTime()));

            // The stored string uses the same pattern as the date check in getAttendances, so both
            // parse in the same way.
            fromDateStr = simpleDateFormat.format(fromCalendar.getTime());
        }
    };

    /**
     * Mirrors fromDate for the end date; the two strings are compared only when getAttendances
     * runs.
     */
    DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            toCalendar = Calendar.getInstance();
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            toDateTxt.setText(simpleDateFormat.format(toCalendar.getTime()));

            toDateStr = simpleDateFormat.format(toCalendar.getTime());

        }
    };

    /**
     * Loads the school's classes, division arms and departments once, at creation, for a
     * principal; the three selection popups read the lists this stores.
     */
    private void getSchoolData() {
        //----Loading---
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolDataResponse>> call = apiInterface.getSchoolData(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {

                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                // All three lists are replaced together from one reply; a null
                                // getData() is not checked.
                                classes = response.body().getData().classes;
                                divisions = response.body().getData().divisionArm;
                                departments = response.body().getData().departments;
                            }
                            else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }

                } else {
                    Gson gson = new Gson();
                    BaseResponse res = null;
                    try {
                        res = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        res = null;
                    }
                    Toast.makeText(getActivity(), res != null ? res.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Dropdown under the class row. Labels keep the order of classes, so a tapped position gives
     * that class's id.
     */
    private void selectClass() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        List<String> values = new ArrayList<>();
        if (classes != null) {
            for (GetSchoolDataResponse.Class data : classes) {
                values.add(data.values);
            }
        }
        StringCustomAdapter spinnerAdapter = new StringCustomAdapter(getActivity(), values);
        recyclerView.setAdapter(spinnerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                classText.setText(values.get(position));

                selectedClassId = classes.get(position).id;
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        final int[] location = new int[2];

        classContainer.getLocationInWindow(location);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + classContainer.getHeight());

    }

    /**
     * Same pattern as selectClass over the division arms, anchored under the division row.
     */
    private void selectedDivision() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        List<String> values = new ArrayList<>();
        if (divisions != null) {
            for (GetSchoolDataResponse.DivisionArm data : divisions) {
                values.add(data.values);
            }
        }
        StringCustomAdapter spinnerAdapter = new StringCustomAdapter(getActivity(), values);
        recyclerView.setAdapter(spinnerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                divisionText.setText(values.get(position));

                selectedDivisionId = divisions.get(position).id;
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        final int[] location = new int[2];

        divisionContainer.getLocationInWindow(location);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + divisionContainer.getHeight());
    }

    /**
     * Same pattern over the departments, anchored under the department row.
     */
    private void selectDepartment() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        List<String> values = new ArrayList<>();
        if (departments != null) {
            for (GetSchoolDataResponse.Department data : departments) {
                values.add(data.values);
            }
        }
        StringCustomAdapter spinnerAdapter = new StringCustomAdapter(getActivity(), values);
        recyclerView.setAdapter(spinnerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                departmentTxt.setText(values.get(position));
                selectedDepartmentId = departments.get(position).id;
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        final int[] location = new int[2];

        departmentContainer.getLocationInWindow(location);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + departmentContainer.getHeight());
    }

    /**
     * Offers limits 1 to 100, each padded with two spaces on both sides for display.
     */
    private void selectLimit() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        List<String> values = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            values.add("  " + i + "  ");
        }

        StringCustomAdapter spinnerAdapter = new StringCustomAdapter(getActivity(), values);
        recyclerView.setAdapter(spinnerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Trimming before parsing is required: "  25  " becomes "25" and then 25; without
                // it Integer.valueOf would throw NumberFormatException on the spaces.
                limitTxt.setText(values.get(position).trim());
                limit = Integer.valueOf(values.get(position).trim());
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        final int[] location = new int[2];

        limitContainer.getLocationInWindow(location);

        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + limitContainer.getHeight());
    }
}
