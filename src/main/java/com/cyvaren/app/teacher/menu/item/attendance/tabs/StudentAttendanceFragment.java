/*
 * Lets a teacher view and mark student attendance for a chosen date, class, section and
 * department, and, when the server runs split attendance, for an AM or PM slot. On creation the
 * fragment asks the server for the attendance mode, while a child ClassDepartmentSelectionFragment
 * reports the teacher's classes and selections back through listener callbacks. Those callbacks
 * load the roster, which fills the list field, the adapter and the parallel attendanceArray of
 * present flags; checkbox callbacks edit that array and the counters read it. Saving turns the
 * array into one request. If the server answers with its no-connection flag, the request is stored
 * as JSON in shared preferences and a network-constrained WorkManager job is queued to retry it.
 */
package com.cyvaren.app.teacher.menu.item.attendance.tabs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.GetAttendanceStatusResponse;
import com.cyvaren.app.server.StudentAttendanceWorker;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.teacher.ClassDepartmentSelectionFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentAttendanceFragment extends Fragment implements StudentAttendanceAdapter.OnAbsentCheckedChangedListener, ClassDepartmentSelectionFragment.ClassDepartmentSelectionListener {

    /**
     * Roster from the latest successful load; element i here matches attendanceArray[i] and row i
     * of the adapter.
     */
    private List<GetStudentsResponse> list;
    private StudentAttendanceAdapter adapter;
    private TextView txtDate,txtMonth;
    private TextView fullStudentSize;
    private TextView absentStudent;
    private TextView presentStudent;
    private TextView noInfoTextView;
    private TextView save,attendanceStatus;
    private TextView statusAM,statusPM;
    /**
     * Present flag per student. updateUI rebuilds it whenever the roster is replaced,
     * onCheckedChanged toggles entries, and saveStudentsData reads it by the same index as list.
     */
    private boolean[] attendanceArray;
    private RecyclerView recyclerView;
    /**
     * Selected attendance date. It starts as the current time, is changed only by dateSetListener,
     * and is formatted into every roster request and the save request.
     */
    private Calendar myCalendar;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Class, section and department behind the current roster; its type field carries the slot
     * sent with roster requests.
     */
    GetTeacherBasicData lastselectedData;
    private ConstraintLayout constraintLayout;
    /**
     * time_bound holds the server's flag and stays null until the status reply arrives, which the
     * "active".equals checks tolerate. time_slot is "AM", "PM" or empty until a slot is chosen or
     * forced.
     */
    private String time_bound,time_slot = "";
    /**
     * Index of the selected entry in the teacher's class list, where 101 means nothing is selected
     * yet. AM/PM taps refetch only when it differs from 101, and fetchTeacherData reads the fresh
     * class list at this index.
     */
    public int position = 101;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        myCalendar = Calendar.getInstance();
        // The reply writes to views that onCreateView assigns, so this depends on the response
        // arriving after the view is inflated.
        getAttendanceStatus();
    }

    /**
     * Asks the server for the logged-in user's attendance mode. A "Single attendance" message
     * hides both slot toggles. In split mode with time_bound "active", the server fixes the slot:
     * both toggles are disabled, the other one is dimmed to 0.2 alpha, and time_slot is preset.
     * Otherwise both toggles are shown and enabled so the teacher can pick. Example: a split
     * message, time_bound "active" and slot "PM" disable both toggles, dim AM and set time_slot to
     * "PM".
     */
    private void getAttendanceStatus()
        {
            LoginResponse loginResponse = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
            new ShowDialog(getActivity()).show(true);
            ApiInterface api = APIClient.getClient().create(ApiInterface.class);
            api.getAttendanceStatus(Constants.getHeaders(),loginResponse.getUserName() ).enqueue(new Callback<BaseResponse<GetAttendanceStatusResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetAttendanceStatusResponse>> call, Response<BaseResponse<GetAttendanceStatusResponse>> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The shown message doubles as the mode marker that saveStudentsData
                            // and onSelectionChanged later compare against "Single attendance".
                            attendanceStatus.setText(response.body().getData().message);
                            time_bound = response.body().getData().time_bound;
                            if(response.body().getData().message.equalsIgnoreCase("Single attendance")){
                                statusAM.setVisibility(View.GONE);
                                statusPM.setVisibility(View.GONE);
                            }
                            else{
                                if ("active".equalsIgnoreCase(time_bound)){
                                    // Any slot value other than exactly "AM" is handled as PM.
                                    if (response.body().getData().time_slot.equals("AM")){
                                        statusAM.setEnabled(false);
                                        statusPM.setEnabled(false);
                                        statusPM.setAlpha((float) 0.2);
                                        time_slot = "AM";
                                    }
                                    else{
                                        statusAM.setEnabled(false);
                                        statusPM.setEnabled(false);
                                        statusAM.setAlpha((float) 0.2);
                                        time_slot = "PM";
                                    }
                                }
                                else{
                                    statusAM.setVisibility(View.VISIBLE);
                                    statusPM.setVisibility(View.VISIBLE);
                                    statusAM.setEnabled(true);
                                    statusPM.setEnabled(true);
                                }
                            }
                        }
                        else{
                            attendanceStatus.setText("Single Attendance");
                        }
                    } else {
                        // Tries to read the server's JSON error body for a message; when it cannot
                        // be parsed, the toast falls back to the HTTP reason phrase.
                        BaseResponse eResponse = null;
                        try {
                            eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            eResponse = null;
                        }
                        Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetAttendanceStatusResponse>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    /**
     * Downloads the teacher's class list again, takes the entry at position, stamps it with the
     * current time_slot and reloads the roster. The AM/PM toggles call it so the roster follows
     * the newly chosen slot.
     */
    private void fetchTeacherData() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.getBasicTeacherdata(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetTeacherBasicData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetTeacherBasicData>>> call, Response<BaseResponse<List<GetTeacherBasicData>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // A reply whose body is missing or not ok changes nothing and shows nothing.
                    if (response.body() != null && response.body().isOk()) {
                        List<GetTeacherBasicData> list = response.body().getData();
                        lastselectedData = list.get(position);
                        lastselectedData.type = time_slot;
                        getStudentAttendance(lastselectedData);
                    }
                } else {
                    BaseResponse eResponse = null;
                    try {
                        eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        eResponse = null;
                    }
                    Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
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
     * Rebuilds attendanceArray and the three counters from each student's server status. Only a
     * status equal to "present", ignoring case, counts as present; null, empty or any other value
     * counts as absent. Example: statuses "Present", null and "absent" give [true, false, false],
     * with total 3, present 1 and absent 2. An empty or null list leaves the array and the labels
     * as they were.
     */
    private void updateUI() {
        if (list != null && !list.isEmpty()) {
            attendanceArray = new boolean[list.size()];
            int presentCount = 0;
            int absentCount = 0;
            int pos = 0;
            for (GetStudentsResponse student : list) {
                // The starting value is overwritten in both branches below.
                boolean isPresent = true;
                if (!TextUtils.isEmpty(student.status) && student.status.equalsIgnoreCase("present")) {
                    isPresent = true;
                    presentCount++;
                } else {
                    isPresent = false;
                    absentCount++;
                }
                this.attendanceArray[pos] = isPresent;
                pos++;
            }
            fullStudentSize.setText("" + list.size());
            absentStudent.setText("" + absentCount);
            presentStudent.setText("" + presentCount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_attendance_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        txtDate = (TextView) rootView.findViewById(R.id.calendar_date_display3);
        txtMonth = (TextView) rootView.findViewById(R.id.calendar_date_display4);
        statusAM = (TextView)rootView.findViewById(R.id.statusAM);
        statusPM = (TextView)rootView.findViewById(R.id.statusPM);
        fullStudentSize = rootView.findViewById(R.id.full_student_size);
        noInfoTextView = rootView.findViewById(R.id.noinfotext);
        absentStudent = rootView.findViewById(R.id.absent_student);
        presentStudent = rootView.findViewById(R.id.present_student);
        save = rootView.findViewById(R.id.save);
        attendanceStatus = rootView.findViewById(R.id.statustext);
        constraintLayout = rootView.findViewById(R.id.const_1);

        // Labels start at myCalendar's date, which is the moment the fragment was created until a
        // date is picked.
        txtDate.setText(Constants.dateNumberFormat.format(myCalendar.getTime()));
        txtMonth.setText(Constants.yearFormat.format(myCalendar.getTime()));

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and receives this fragment as its checkbox listener. Its click
        // callback reruns updateUI, which resets the flags and counters from the students' status
        // fields.
        adapter = new StudentAttendanceAdapter(getActivity(), this, new ArrayList<>(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUI();
            }
        });
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveStudentsData();
            }
        });

        // Tapping the date area opens a picker seeded with the currently selected date, and its
        // result goes to dateSetListener.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(),dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();
            }
        });

        // AM highlights itself, dims PM and records the slot. The roster is fetched again only
        // once a class has been chosen, because position stays 101 until then. When time_bound is
        // "active", both toggles are disabled, so this listener does not run.
        statusAM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusAM.setAlpha((float) 1.0);
                statusPM.setAlpha((float) 0.2);
                time_slot = "AM";

                int pos = position;
                if (position != 101) {
                    fetchTeacherData();
                }
            }
        });

        // Mirror of the AM handler for the PM slot.
        statusPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusPM.setAlpha((float) 1.0);
                statusAM.setAlpha((float) 0.2);
                time_slot = "PM";
                if (position != 101) {
                    fetchTeacherData();
                }
            }
        });

        return rootView;
    }

    /**
     * Stores the picked date, refreshes the labels and, if a class is selected, reloads its roster
     * for that date. The picker's month is zero-based like Calendar.MONTH, so it is stored as is;
     * month index 2 is formatted as "03" by sdf_sql.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf_sql = new SimpleDateFormat("yyyy-MM-dd");
            txtDate.setText(Constants.dateNumberFormat.format(myCalendar.getTime()));
            txtMonth.setText(Constants.yearFormat.format(myCalendar.getTime()));
            // reload attendance for the newly picked date
            if (lastselectedData != null){
                new ShowDialog(getActivity()).show(true);
                final ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
                // Ids are sent as decimal strings. The slot is whatever lastselectedData.type held
                // when the class was last selected or refetched; picking a date does not update
                // it.
                apiInterface.getStudentAttendancesByclassdepartment(Constants.getHeaders(),sdf_sql.format(myCalendar.getTime()),  String.format("%d", lastselectedData.classId), String.format("%d", lastselectedData.sectionId), String.format("%d", lastselectedData.departmentId), lastselectedData.type).enqueue(new Callback<BaseResponse<List<GetStudentsResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetStudentsResponse>>> call, Response<BaseResponse<List<GetStudentsResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // With the no-connection flag only a toast appears, and the
                                // previous roster stays on screen.
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                                } else if (response.body().isOk()) {
                                    list = response.body().getData();

                                    // An empty or null roster hides the list and shows the
                                    // message. The list field is still replaced, so a later save
                                    // reports that no students were found.
                                    if (list != null && !list.isEmpty()) {
                                        adapter.setData(list);
                                        updateUI();
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noInfoTextView.setVisibility(View.GONE);

                                    } else {


                                        noInfoTextView.setVisibility(View.VISIBLE);
                                        showInfo("No Students Available");
                                        recyclerView.setVisibility(View.GONE);

                                    }

                                }
                            }
                        } else {
                            BaseResponse eResponse = null;
                            try {
                                eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                eResponse = null;
                            }
                            Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetStudentsResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Embeds the class and department selector; its callbacks are onSelectionDataLoaded,
     * onSelectionChanged and onError below. Using replace keeps a single selector in the container
     * each time the view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.selectionFragmentContainer).setVisibility(View.VISIBLE);
        ClassDepartmentSelectionFragment selectionFragment = new ClassDepartmentSelectionFragment();
        selectionFragment.setSelectionChangeListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.selectionFragmentContainer, selectionFragment).commit();

    }

    /**
     * Builds one save request for the selected date. Outside single mode a slot must be chosen
     * first, and this check runs before the roster check, so a missing slot is reported even with
     * no students. Each student becomes one item marked "present" or "absent" from
     * attendanceArray, typed "AM" in single mode and time_slot otherwise. Example: two students
     * with flags [true, false] in split mode with PM give items (present, PM) and (absent, PM).
     */
    private void saveStudentsData() {
        StudentAttendanceRequest localEnt = new StudentAttendanceRequest();
        localEnt.date = Constants.fullDateFormat.format(myCalendar.getTime());
        List<StudentAttendanceRequest.AttendanceItem> attendaceData = new ArrayList<>();
        int i = 0;
        if (!attendanceStatus.getText().toString().trim().equals("Single attendance")) {
            if (time_slot == null || time_slot.equals("")) {
                showResponseDialog("Alert", "Select time either AM or PM");
                return;
            }
        }
        if (list != null && !list.isEmpty()) {

            for (GetStudentsResponse studentsResponse : list) {
                StudentAttendanceRequest.AttendanceItem item = new StudentAttendanceRequest.AttendanceItem();
                // attendanceArray is indexed by the loop counter, so it must have been sized by
                // updateUI for this same list.
                item.present = attendanceArray[i] ? "present" : "absent";
                item.studentId = studentsResponse.studentId;
                if (attendanceStatus.getText().toString().trim().equals("Single attendance")) {
                    item.type = "AM";
                } else {
                    // Both time_bound branches assign the same slot.
                    if ("active".equals(time_bound)) {
                        item.type = time_slot;
                    } else {
                        item.type = time_slot;
                    }
                }
                attendaceData.add(item);
                i++;
            }
            localEnt.attendance = attendaceData;
            new ShowDialog(getActivity()).show(true);
            ApiInterface api = APIClient.getClient().create(ApiInterface.class);
            // The request object is captured by the callback so it can be stored as JSON if the
            // server reports no connection.
            api.addStudentAttendance(Constants.getHeaders(), localEnt).enqueue(new Callback<BaseResponse>() {

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isNoConnection()) {
                                showResponseDialog("Poor Internet!", "Could not submit attendance to server due to poor Internet.\nAttendance has been locally saved. App will automatically retry when Internet is restored. Thanks.");
                                //Saving failed attendance for later synchronization
                                String syncData = new Gson().toJson(localEnt);
                                sharedPreferenceManager.saveUnSyncStudentAttendeceData(syncData);
                                scheduleWorkForSyncStudentData();
                            } else if (response.body().isOk()) {
                                // A successful submit clears a stored attendance of the same day,
                                // class and slot that was still waiting to sync; any other still
                                // waits.
                                StudentAttendanceRequest pending = sharedPreferenceManager.getUnSyncStudentAttendeceData();
                                // Compares only the first ten characters of the two date strings,
                                // plus the first student's id and slot type, as the test for same
                                // day, class and slot.
                                if (pending != null && pending.date.regionMatches(0, localEnt.date, 0, 10)
                                        && pending.attendance.get(0).studentId.equals(attendaceData.get(0).studentId)
                                        && pending.attendance.get(0).type.equals(attendaceData.get(0).type))
                                    sharedPreferenceManager.clearStudentAttendeceData();
                                showResponseDialog("Success!", response.body().getMessage());
                            } else {
                                showResponseDialog("Error", response.body().getMessage());
                            }
                        }
                    } else {
                        // HTTP error replies only show a toast; nothing is kept locally for retry.
                        BaseResponse eResponse = null;
                        try {
                            eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            eResponse = null;
                        }
                        Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A transport failure also only shows a toast. Unlike the no-connection flag
                    // above, it stores nothing and schedules no retry.
                    new ShowDialog(getActivity()).hide(true);
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }


            });
        } else {
            showResponseDialog("Error", "No Students found.");
        }
    }

    /**
     * Shows a modal alert whose single OK button dismisses it.
     */
    private void showResponseDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Called by the adapter with a row index and its new checked state, where checked means
     * present. It stores the flag, then recounts the whole array. Example: [true, true, false]
     * with row 1 unchecked becomes [true, false, false], so present is 1 and absent is 2. The
     * total label is left as it is.
     */
    @Override
    public void onCheckedChanged(int index, boolean isChecked) {
        attendanceArray[index] = isChecked;
        int absentCount = 0;
        int presentCount = 0;
        for (int i = 0; i < attendanceArray.length; i++) {
            if (attendanceArray[i]) {
                presentCount++;
            } else {
                absentCount++;
            }
        }
        absentStudent.setText("" + absentCount);
        presentStudent.setText("" + presentCount);
    }

    /**
     * Only teachers and principals trigger the request. It loads every student without a date,
     * class or slot filter. A body that is not ok shows the no-info text but sets no message.
     */
    public void getAllStudents() {
        if (sharedPreferenceManager.getUserInfo().getData().isTeacher() ||
                sharedPreferenceManager.getUserInfo().getData().isPrincipal()) {
            new ShowDialog(getActivity()).show(true);
            ApiInterface api = APIClient.getClient().create(ApiInterface.class);
            api.getStudents(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetStudentsResponse>>>() {
                @Override
                public void onResponse(Call<BaseResponse<List<GetStudentsResponse>>> call, Response<BaseResponse<List<GetStudentsResponse>>> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isOk()) {
                                list = response.body().getData();

                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(list);
                                noInfoTextView.setVisibility(View.GONE);
                                updateUI();
                            } else {
                                noInfoTextView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        BaseResponse eResponse = null;
                        try {
                            eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            eResponse = null;
                        }
                        Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseResponse<List<GetStudentsResponse>>> call, Throwable t) {
                    new ShowDialog(getActivity()).hide(true);

                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Queues a single run of StudentAttendanceWorker that waits for any connected network. It
     * hands the worker the current access token under the key "accesstoken".
     */
    private void scheduleWorkForSyncStudentData() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data myData = new Data.Builder().putString("accesstoken", sharedPreferenceManager.getAccessToken()).build();
        OneTimeWorkRequest build = new OneTimeWorkRequest.Builder(StudentAttendanceWorker.class).setConstraints(constraints).setInputData(myData).build();
        WorkManager.getInstance().enqueue(build);
    }

    /**
     * Loads the roster for the given class, section and department, the selected date in
     * "yyyy-MM-dd" form, and the slot in localObj.type. The response is handled the same way as in
     * dateSetListener.
     */
    private void getStudentAttendance(GetTeacherBasicData localObj) {
        SimpleDateFormat sdf_sql = new SimpleDateFormat("yyyy-MM-dd");

        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.getStudentAttendancesByclassdepartment(Constants.getHeaders(),sdf_sql.format(myCalendar.getTime()), String.format("%d", localObj.classId), String.format("%d", localObj.sectionId), String.format("%d", localObj.departmentId), localObj.type).enqueue(new Callback<BaseResponse<List<GetStudentsResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetStudentsResponse>>> call, Response<BaseResponse<List<GetStudentsResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                        } else if (response.body().isOk()) {
                            list = response.body().getData();

                            if (list != null && !list.isEmpty()) {
                                adapter.setData(list);
                                updateUI();
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfoTextView.setVisibility(View.GONE);

                            } else {


                                noInfoTextView.setVisibility(View.VISIBLE);
                                showInfo("No Students Available");
                                recyclerView.setVisibility(View.GONE);

                            }

                        }
                    }
                } else {
                    BaseResponse eResponse = null;
                    try {
                        eResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        eResponse = null;
                    }
                    Toast.makeText(getActivity(), eResponse != null ? eResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetStudentsResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With exactly one class, the fragment selects it on its own: it sets position to 0 so the
     * AM/PM toggles can refetch, stamps the current slot, loads the roster and hides the selector.
     * A null or empty list only shows the no-students text.
     */
    @Override
    public void onSelectionDataLoaded(List<GetTeacherBasicData> data) {
        if (data != null && !data.isEmpty()) {
            if (data.size() > 1) {//Means there are multple class and departments then show them for selection
                showInfo(getString(R.string.selectClass));
            } else if (data.size() == 1) {//Means just one class and department no need to show selection to user and fetch attendance and all that
                lastselectedData = data.get(0);
                position = 0;
                lastselectedData.type = time_slot;
                getStudentAttendance(lastselectedData);
                getView().findViewById(R.id.selectionFragmentContainer).setVisibility(View.GONE);
            }
        } else {
            showInfo("No Students Available");
        }
    }

    /**
     * Records the chosen entry and its index. Every branch then does the same thing: it stamps the
     * current time_slot and loads the roster. If no slot has been chosen in split mode, the
     * request carries an empty type.
     */
    @Override
    public void onSelectionChanged(GetTeacherBasicData data,int position) {
        lastselectedData = data;
        this.position = position;
         if (attendanceStatus.getText().toString().trim().equals("Single attendance")) {
            lastselectedData.type = time_slot;
            getStudentAttendance(lastselectedData);
        } else {
            if ("active".equals(time_bound)) {
                lastselectedData.type = time_slot;
                getStudentAttendance(lastselectedData);
            } else {
                lastselectedData.type = time_slot;
                getStudentAttendance(lastselectedData);
            }
        }

    }

    @Override
    public void onError(Exception e) {
        // Any error from the selector is shown as a generic message in the info text.
        showInfo("Something Went Wrong");
    }

    /**
     * Only reveals and sets the info text. It does not hide the list, so callers hide the
     * RecyclerView themselves where needed.
     */
    public void showInfo(String info) {
        noInfoTextView.setVisibility(View.VISIBLE);
        noInfoTextView.setText(info);
    }
}
