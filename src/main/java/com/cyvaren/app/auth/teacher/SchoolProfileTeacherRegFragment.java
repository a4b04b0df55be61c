/*
 * Collects the school-profile step of a staff registration and writes every choice into the static
 * RegistrationTeacherActivity.registrationStaffModel, which other steps also read. onCreate
 * requests the school's classes, divisions and departments, and the reply feeds the multi
 * class/division view and the department picker. Popup lists pick academic type, staff type and
 * employment status. Only a staff type of teaching turns on the teacher-only parts: departments,
 * classes with divisions, and subjects, which are fetched from the server for the chosen classes
 * and departments. The Next button checks the fields and moves on to NextOfKinRegFragment, and
 * setDataIfExist restores earlier choices whenever the view is rebuilt.
 */
package com.cyvaren.app.auth.teacher;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.ClassSection;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.GetSubjectsForRegResponse;
import com.cyvaren.app.server.RequestSubjectBasedOn;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.tools.ClassDivisionInformation;
import com.cyvaren.app.tools.MultiClassDivisionView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by RegistrationTeacherActivity: the Next handler casts getActivity() to that
 * type, so any other host throws ClassCastException on Next.
 */
public class SchoolProfileTeacherRegFragment extends Fragment {


    private EditText staffEdit, disignationEdit;
    private TextView nextBtn, backBtn, academicTypeText, staffTypeText, departmentText, subjectText;
    /**
     * Date the joining-date picker opens on: the moment of onCreate until a date is picked, then
     * the picked date.
     */
    private Calendar myCalendar;
    private TextView staffDateofjoing, staffemploymentstatus;
    private View academicContainer, staffTypeContainer, departamentContainer, classContainer, divisionContainer, subjectContainer;
    private View staffDateofJoiningcontainer, staffEmploymentstatuscontainer;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * acadPos is 0 for Academic and 1 for Non-Academic and decides which staff-type list the
     * staff-type popup offers; it starts at 0, so the academic list shows before any academic type
     * is chosen.
     */
    private int acadPos = 0, i = 0;
    /**
     * Null until schoolRelatedData succeeds; while it is null the department picker silently does
     * nothing.
     */
    private SchoolRelatedResponse schoolRelatedResponse;
    /**
     * True only while the chosen staff type is teaching; it gates departments, classes, divisions
     * and subjects, and the extra checks on Next.
     */
    private boolean isTeacher;
    private View mainContainer;
    private MultiClassDivisionView multiClassDivisionView;
    private List<SchoolRelatedResponse.EntClass> selectedClasses =  new ArrayList<>();
    /**
     * Set by setDataIfExist when the model already holds classes and divisions for a teacher, so
     * Next and the subject picker accept that earlier selection; nothing in this class sets it
     * back to false.
     */
    private boolean isValidClassAndDivision;


    /**
     * The school data request starts here, so its reply may arrive before or after onCreateView;
     * both places therefore push options to multiClassDivisionView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts at the current time so the first date picker opens on today.
        myCalendar = Calendar.getInstance();
        // Needs the user name, password and user type that must already be in the shared model
        // when this fragment is created.
        schoolRelatedData(RegistrationTeacherActivity.registrationStaffModel.userName,
                RegistrationTeacherActivity.registrationStaffModel.password,
                RegistrationTeacherActivity.registrationStaffModel.userType);

    }

    /**
     * Posts the credentials with token-less headers; on an ok reply it stores the school data and
     * fills the class/division view if it exists yet. A reply that is not ok logs the user out
     * when isLogout says so and shows the server message in either case.
     */
    public void schoolRelatedData(String username, String password, String user_type) {
        // The progress dialog stays up until onResponse or onFailure hides it.
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.schoolRelatedData(Constants.getHeadersWithoutToken(), username, password, user_type).enqueue(new Callback<BaseResponse<SchoolRelatedResponse>>() {

            @Override
            public void onResponse(Call<BaseResponse<SchoolRelatedResponse>> call, Response<BaseResponse<SchoolRelatedResponse>> response) {
                // The progress dialog is hidden on every server response. onFailure below also
                // hides it before showing a toast.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // A successful response with a null body does nothing beyond hiding the
                    // dialog.
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            schoolRelatedResponse = response.body().getData();
                            // Null when the reply beats onCreateView; onCreateView then applies
                            // the stored data itself.
                            if (multiClassDivisionView != null) {
                                multiClassDivisionView.setOptions(schoolRelatedResponse.classes, schoolRelatedResponse.division);
                                // Keeps the view locked unless the current staff type is teaching.
                                multiClassDivisionView.enable(isTeacher);
                            }
                        } else {
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                            // Shown for every reply that is not ok, including right after a
                            // logout.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A non-2xx reply may carry a BaseResponse JSON body. Its message, or the
                    // HTTP status message if it does not parse, is shown to the user.
                    BaseResponse baseResponse = null;
                    try {
                        // Gson reads the error body as a plain BaseResponse; malformed JSON is
                        // caught and leads to the HTTP status message instead.
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    // When a body parses its message is shown; otherwise the status message, with
                    // the "" + prefix forcing a String.
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<SchoolRelatedResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // The "" + prefix turns a null exception message into the text "null" rather than
                // passing null to Toast.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Inflates the layout, binds the views, restores saved choices and then wires every picker;
     * the order matters because setDataIfExist writes to the bound views and sets isTeacher before
     * any listener reads it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_profile_teacher_reg_fragment, container, false);
        mainContainer = view.findViewById(R.id.main_container);
        academicContainer = view.findViewById(R.id.academic_type_container);
        staffTypeContainer = view.findViewById(R.id.staff_type_container);
        departamentContainer = view.findViewById(R.id.departament_container);
        classContainer = view.findViewById(R.id.session_container);
        divisionContainer = view.findViewById(R.id.sport_team_container);
        subjectContainer = view.findViewById(R.id.school_club_container);
        staffemploymentstatus = view.findViewById(R.id.staff_employmentstatus);
        staffDateofjoing = view.findViewById(R.id.staff_dateofjoining);
        staffDateofJoiningcontainer = view.findViewById(R.id.dateofjoiningcontainer);
        staffEmploymentstatuscontainer = view.findViewById(R.id.employmentstatus_type_container);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        staffEdit = view.findViewById(R.id.staff_id);
        disignationEdit = view.findViewById(R.id.disignation_text);
        academicTypeText = view.findViewById(R.id.kin_relation);
        staffTypeText = view.findViewById(R.id.staff_type_text);
        departmentText = view.findViewById(R.id.department_edit);
        subjectText = view.findViewById(R.id.school_club_edit);
        multiClassDivisionView = view.findViewById(R.id.multiclassDivisionView);
        // Must follow the binding of the text views and multiClassDivisionView, all of which it
        // writes to.
        setDataIfExist();

        backBtn = view.findViewById(R.id.back_buttn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (getActivity()).onBackPressed();
            }
        });
        // The staff ID field starts with the registration user name when one exists; the user can
        // still edit it, since Next reads the field, not the user name.
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.userName)) {
            staffEdit.setText(RegistrationTeacherActivity.registrationStaffModel.userName);
        }

        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-teachers skip the class check. For teachers isClassDivisionValid runs first
                // and, when true, also rewrites classes, divisions and their labels in the model;
                // when it is false, a restored isValidClassAndDivision still lets an earlier
                // selection pass.
                if (!isTeacher || isClassDivisionValid() || isValidClassAndDivision) {

                    RegistrationTeacherActivity.registrationStaffModel.designation = disignationEdit.getText().toString();
                    RegistrationTeacherActivity.registrationStaffModel.staffId = staffEdit.getText().toString();
                    RegistrationTeacherActivity.registrationStaffModel.dateOfjoing = staffDateofjoing.getText().toString();
                    // Example: "Permanent Staff" becomes "permanent staff" and then "permanent ",
                    // keeping the trailing space; setDataIfExist builds the label back from this
                    // stored value.
                    RegistrationTeacherActivity.registrationStaffModel.employmentStatus =
                            staffemploymentstatus.getText().toString().toLowerCase().replace("staff", "");

                    // Designation, staff ID, academic type and staff type are required for
                    // everyone; the date of joining and employment status are not checked.
                    if (TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.designation) ||
                            TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.staffId) ||
                            TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.academicType) ||
                            TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.staffType)) {
                        Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                    } else if (isTeacher) {
                        // Teachers also need at least one department, class and subject id in the
                        // model; the class ids come from isClassDivisionValid just above or from
                        // an earlier visit.
                        if (RegistrationTeacherActivity.registrationStaffModel.departments == null || RegistrationTeacherActivity.registrationStaffModel.departments.isEmpty() ||
                                RegistrationTeacherActivity.registrationStaffModel.classes == null || RegistrationTeacherActivity.registrationStaffModel.classes.isEmpty() ||
                                RegistrationTeacherActivity.registrationStaffModel.subjects == null || RegistrationTeacherActivity.registrationStaffModel.subjects.isEmpty()) {
                            Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                        } else {
                            ((RegistrationTeacherActivity) getActivity()).getFragment(new NextOfKinRegFragment());
                        }
                    } else {
                        ((RegistrationTeacherActivity) getActivity()).getFragment(new NextOfKinRegFragment());
                    }
                } else {
                    // Reached only by a teacher whose class/division rows do not validate, with no
                    // selection restored from the model.
                    Toast.makeText(getActivity(), "Invalid class or division selection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Replaces myCalendar with the picked day so the picker reopens on it; the time of day
        // stays that of the moment of the pick.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is 0-based like Calendar.MONTH, so no offset is needed; month index
                // 0 formats as 01 under MM.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";                 //In which format you need ,give the format here
                // Locale.US keeps ASCII digits in the stored date whatever the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                staffDateofjoing.setText(sdf.format(myCalendar.getTime()));
            }
        };

        staffDateofJoiningcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latest allowed date is yesterday (today minus one day), so today and future
                // days cannot be picked.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // Opens on myCalendar, that is the last picked date or the time of onCreate.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, date
                        , myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH)
                        , myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        staffEmploymentstatuscontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label changes here; Next turns the label into the model's employment
                // status.
                selectEmploymentstatus();
            }
        });

        academicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard first so it does not cover the dropdown; getCurrentFocus
                // is null when nothing has focus, and then there is nothing to hide.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
                // A focusable popup receives key events, so the back key closes it.
                final PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);

                RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                // Index 0 is Academic and 1 Non-Academic; the click handler and acadPos rely on
                // this order.
                final List<String> items = Arrays.asList("Academic", "Non-Academic");
                final RecyclerView.Adapter mAdapter = new StringCustomAdapter(getActivity(), items);
                recyclerView.setAdapter(mAdapter);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Stored so the staff-type popup shows the list that matches this academic
                        // type.
                        acadPos = position;
                        // Changing the academic type always drops teacher mode, and
                        // resetData(true) clears the staff type and the department, class,
                        // division and subject choices, so a staff type must be picked again.
                        isTeacher = false;
                        resetData(true);
                        // Label reset only; the model's staffType was already set to null by
                        // resetData(true).
                        staffTypeText.setText("Select Staff Type");

                        if (position == 0) {
                            RegistrationTeacherActivity.registrationStaffModel.academicType = "academic";
                        } else {
                            RegistrationTeacherActivity.registrationStaffModel.academicType = "non-academic";
                        }

                        // Locks the class/division view because isTeacher is now false.
                        multiClassDivisionView.enable(isTeacher);
                        // Shows the list label, while a restored screen shows the model's code
                        // such as "non-academic".
                        academicTypeText.setText(items.get(position));
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
                // Drops down under the academic-type row.
                pw.showAsDropDown(academicContainer);
            }
        });

        staffTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same keyboard hiding as in the academic-type picker.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
                final PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);

                RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);
                final List<String> items;

                // acadPos 0 offers academic roles and any other value offers non-academic roles;
                // the position mapping in the click handler must follow these list orders.
                if (acadPos == 0) {
                    items = Arrays.asList("Teaching", "Principal", "Vice Principal academic", "Vice Principal admin", "Exam Officer");
                } else {
                    items = Arrays.asList("Administrative Staff", "Medical Staff", "Finance Staff", "Driver", "Security Staff", "Other Staff");
                }

                final RecyclerView.Adapter mAdapter = new StringCustomAdapter(getActivity(), items);
                recyclerView.setAdapter(mAdapter);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clears teacher mode and the department, class, division and subject
                        // choices but keeps academicType; only academic position 0, Teaching,
                        // turns teacher mode back on.
                        isTeacher = false;
                        resetData(false);
                        // Example: Academic, then "Vice Principal academic" at position 2 stores
                        // "vp_academic"; Non-Academic, then "Driver" at position 3 stores
                        // "driver".
                        if (acadPos == 0) {
                            if (position == 0) {
                                isTeacher = true;
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "teaching";
                            } else if (position == 1) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "principal";
                            } else if (position == 2) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "vp_academic";
                            } else if (position == 3) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "vp_admin";
                            } else if (position == 4) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "exam_officer";
                            }
                        } else {

                            if (position == 0) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "administrator";
                            } else if (position == 1) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "medical";
                            } else if (position == 2) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "finance";
                            } else if (position == 3) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "driver";
                            } else if (position == 4) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "security";
                            } else if (position == 5) {
                                RegistrationTeacherActivity.registrationStaffModel.staffType = "other";
                            }
                        }
                        // Unlocks the class/division view only for Teaching.
                        multiClassDivisionView.enable(isTeacher);
                        staffTypeText.setText(items.get(position));
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));
                pw.showAsDropDown(staffTypeContainer);
            }
        });

        departamentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Departments come from the school data, so the picker is skipped silently until
                // that request has succeeded.
                if (isTeacher) {
                    if (schoolRelatedResponse == null) {
                        return;
                    }
                    final List<SchoolRelatedResponse.EntClass> departments = schoolRelatedResponse.departments;
                    // When OK is tapped the callback replaces, not extends, the stored department
                    // ids with the adapter's list.
                    showClass("Department", departamentContainer, departments, new OnIdsSend() {
                        @Override
                        public void onIdsSend(List<SchoolRelatedResponse.EntClass> entClasses) {
                            StringBuilder builder = new StringBuilder();
                            List<Integer> ids = new ArrayList<>();
                            for (SchoolRelatedResponse.EntClass c : entClasses) {
                                // Each name is followed by ", ", so picks A and B give "A, B, "
                                // with a trailing separator; an empty pick gives an empty string,
                                // and the label falls back to Department.
                                builder.append(c.name);
                                builder.append(", ");
                                ids.add(c.id);
                            }
                            RegistrationTeacherActivity.registrationStaffModel.departments = ids;
                            if (!TextUtils.isEmpty(builder.toString())) {
                                departmentText.setText(builder.toString());
                            } else {
                                departmentText.setText("Department");
                            }
                            // The same text is saved so setDataIfExist can show it again later.
                            RegistrationTeacherActivity.registrationStaffModel.departmentsList = builder.toString();
                        }
                    });
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Available only for Teacher", Toast.LENGTH_SHORT).show();
                }
            }
        });

        subjectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A teacher must also have a class/division selection that validates now, which
                // refreshes the model's classes, or one restored by setDataIfExist; the same toast
                // covers both failures.
                if (!isTeacher || (!isClassDivisionValid() && !isValidClassAndDivision)) {
                    Toast.makeText(getActivity(), "Available only for Teacher", Toast.LENGTH_SHORT).show();
                    return;
                }

                RequestSubjectBasedOn requestSubjectBasedOn = new RequestSubjectBasedOn();
                requestSubjectBasedOn.classes = RegistrationTeacherActivity.registrationStaffModel.classes;
                requestSubjectBasedOn.departments = RegistrationTeacherActivity.registrationStaffModel.departments;

                // Classes are checked before departments, so only one message shows at a time.
                if (requestSubjectBasedOn.classes == null || requestSubjectBasedOn.classes.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select a class", Toast.LENGTH_SHORT).show();
                } else if (requestSubjectBasedOn.departments == null || requestSubjectBasedOn.departments.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select a department", Toast.LENGTH_SHORT).show();
                } else {
                    getSubjectBasedOn(requestSubjectBasedOn);
                }
            }
        });

        if (schoolRelatedResponse != null) {
            multiClassDivisionView.setOptions(schoolRelatedResponse.classes, schoolRelatedResponse.division);
            multiClassDivisionView.enable(isTeacher);
        }

        return view;
    }

    /**
     * Fetches the subjects for the chosen classes and departments and shows them in a full-screen
     * multi-select popup, with subjects already in the model preselected; OK writes the selection
     * back to the model and the subject label.
     */
    public void getSubjectBasedOn(RequestSubjectBasedOn requestSubjectBasedOn) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        api.getSubjectBasedOn(Constants.getHeadersWithoutToken(), requestSubjectBasedOn).enqueue(new Callback<BaseResponse<List<GetSubjectsForRegResponse>>>() {

            @Override
            public void onResponse(Call<BaseResponse<List<GetSubjectsForRegResponse>>> call, Response<BaseResponse<List<GetSubjectsForRegResponse>>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may be detached by the time the reply arrives; everything below
                // needs the activity, so it stops here.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            List<GetSubjectsForRegResponse> preselectedSubjects = new ArrayList<>();
                            // Stored subject ids are matched against the returned subjects by
                            // their string form, so only subjects still offered can be
                            // preselected; the cost is the number of returned subjects times the
                            // number of stored ids.
                            if (RegistrationTeacherActivity.registrationStaffModel.subjects != null && !RegistrationTeacherActivity.registrationStaffModel.subjects.isEmpty()) {
                                for (GetSubjectsForRegResponse response1 : response.body().getData()) {
                                    for (Integer id : RegistrationTeacherActivity.registrationStaffModel.subjects) {
                                        if (response1.id.toString().equals(id.toString())) {
                                            preselectedSubjects.add(response1);
                                        }
                                    }

                                }

                            }
                            final SubjClassesCustomAdapter mAdapter = new SubjClassesCustomAdapter(getActivity(), response.body().getData(), preselectedSubjects);
                            // The keyboard is hidden before the full-screen popup appears.
                            View item_root_view = getActivity().getCurrentFocus();
                            if (item_root_view != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(item_root_view.getWindowToken(), 0);
                            }
                            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View popUpView = layoutInflater.inflate(R.layout.custom_popup_with_ok, null);
                            TextView label = popUpView.findViewById(R.id.department);
                            label.setText("Subject(s)");
                            // MATCH_PARENT in both directions makes the popup cover the screen.
                            final PopupWindow pw = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                            pw.setFocusable(true);
                            // textView143 acts as the OK button: ids and names are rebuilt from
                            // mAdapter.getList(), replacing the earlier subject choice.
                            popUpView.findViewById(R.id.textView143).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StringBuilder builder = new StringBuilder();
                                    List<Integer> ids = new ArrayList<>();
                                    for (GetSubjectsForRegResponse c : mAdapter.getList()) {
                                        // Same ", " joining as for departments; an empty result
                                        // resets the label to Subject(s).
                                        builder.append(c.subjectMame);
                                        builder.append(", ");
                                        ids.add(c.id);
                                    }
                                    RegistrationTeacherActivity.registrationStaffModel.subjects = ids;

                                    if (!TextUtils.isEmpty(builder.toString())) {
                                        subjectText.setText(builder.toString());
                                    } else {
                                        subjectText.setText("Subject(s)");
                                    }
                                    RegistrationTeacherActivity.registrationStaffModel.subjectsList = builder.toString();
                                    pw.dismiss();
                                }
                            });
                            RecyclerView recyclerView = popUpView.findViewById(R.id.recycler_view);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(mAdapter);
                            try {
                                // BadTokenException, thrown when the window token is no longer
                                // valid, is caught and printed instead of crashing when a reply
                                // comes in after the screen has gone.
                                pw.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Same error-body fallback as in schoolRelatedData.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetSubjectsForRegResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the two employment statuses under the status field; a pick only sets the label, which
     * Next later turns into the model value.
     */
    private void selectEmploymentstatus() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Both labels end in " Staff", which Next strips after lowercasing.
        final List<String> items = Arrays.asList("Permanent Staff", "Temporary Staff");
        final RecyclerView.Adapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                staffemploymentstatus.setText(items.get(position));
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        pw.showAsDropDown(staffemploymentstatus);
    }

    // Collects the selected classes and divisions into the registration model; false if any selection is incomplete
    private boolean isClassDivisionValid() {
        // Each entry is one class row of the multi view; an empty list leaves valid false, so the
        // method returns false and writes nothing to the model.
        List<ClassDivisionInformation> classDivisionInformation = multiClassDivisionView.getSelectedClasses();
        Map<Integer, ClassSection> classSectionHashMap = new HashMap();
        // Local lists used only for the display strings; the field with the same name is not
        // touched.
        List<SchoolRelatedResponse.EntClass> selectedClasses = new ArrayList<>();
        List<SchoolRelatedResponse.EntClass> divisions = new ArrayList<>();
        boolean valid = false;

        for (ClassDivisionInformation info : classDivisionInformation) {
            // One invalid row fails the whole check at once and returns before any model field is
            // written.
            if (info.isValid()) {
                selectedClasses.add(info.getSelectedClass());
                divisions.addAll(info.getDivisions());
                ClassSection section = new ClassSection();
                section.class_id = info.getSelectedClass().id;
                section.divisions = info.getDivisionIds();
                // The same class may appear in several rows; its divisions are merged into the
                // first ClassSection and de-duplicated. Example: rows (class 3: divisions 1, 2)
                // and (class 3: divisions 2, 4) give one section for class 3 with divisions 1, 2
                // and 4, in HashSet order.
                if (classSectionHashMap.containsKey(info.getSelectedClass().id)) {
                    ClassSection oldSection = classSectionHashMap.get(info.getSelectedClass().id);
                    oldSection.divisions.addAll(info.getDivisionIds());
                    Set<Integer> set = new HashSet(oldSection.divisions);
                    oldSection.divisions = new ArrayList(set);
                    set.clear();
                } else {
                    classSectionHashMap.put(info.getSelectedClass().id, section);
                }

                valid = true;
            } else {
                return false;
            }
        }

        // Here every row was valid and at least one existed, so both conditions hold together.
        if (valid && !classSectionHashMap.isEmpty()) {
            List<Integer> classIds = new ArrayList<>();
            List<ClassSection> classSections = new ArrayList<>();
            List<Integer> divisionIds = new ArrayList<>();

            // HashMap key order is unspecified, so classIds and classSections follow no set order,
            // but they stay index-aligned with each other.
            for (Integer classId : classSectionHashMap.keySet()) {
                classIds.add(classId);
                classSections.add(classSectionHashMap.get(classId));
                divisionIds.addAll(classSectionHashMap.get(classId).divisions);
            }

            // Divisions shared by several classes appear once in the flat list; sections with {1,
            // 2} and {2, 4} give 1, 2 and 4.
            Set<Integer> set = new HashSet(divisionIds);
            divisionIds = new ArrayList(set);
            set.clear();

            RegistrationTeacherActivity.registrationStaffModel.classes_sections = classSections;
            RegistrationTeacherActivity.registrationStaffModel.classes = classIds;
            RegistrationTeacherActivity.registrationStaffModel.divisions = divisionIds;

            // Names are gathered through HashSets, so duplicates collapse as far as EntClass
            // equality allows, and the order differs from the selection order.
            Set<SchoolRelatedResponse.EntClass> s1 = new HashSet<>(selectedClasses);
            Set<SchoolRelatedResponse.EntClass> s2 = new HashSet<>(divisions);
            StringBuilder builder = new StringBuilder();
            for (SchoolRelatedResponse.EntClass c : s1) {
                builder.append(c.name);
                builder.append(", ");
            }

            StringBuilder divisionsBuilder = new StringBuilder();
            for (SchoolRelatedResponse.EntClass c : s2) {
                divisionsBuilder.append(c.name);
                divisionsBuilder.append(", ");
            }

            // The saved labels end with ", ", like the department and subject labels.
            RegistrationTeacherActivity.registrationStaffModel.selectedClasses = builder.toString();
            RegistrationTeacherActivity.registrationStaffModel.divisionsList = divisionsBuilder.toString();
        }
        return valid;
    }

    /**
     * Clears the department, class, division and subject choices: their id lists become empty
     * lists, their saved labels empty strings, and the on-screen department and subject labels go
     * back to their placeholders; staffChanged true, used when the academic type changes, also
     * clears staffType.
     */
    private void resetData(boolean staffChanged) {
        if (staffChanged) {
            RegistrationTeacherActivity.registrationStaffModel.staffType = null;
        }
        RegistrationTeacherActivity.registrationStaffModel.departmentsList = "";
        RegistrationTeacherActivity.registrationStaffModel.divisionsList = "";
        RegistrationTeacherActivity.registrationStaffModel.selectedClasses = "";
        RegistrationTeacherActivity.registrationStaffModel.subjectsList = "";
        RegistrationTeacherActivity.registrationStaffModel.departments = new ArrayList<>();
        RegistrationTeacherActivity.registrationStaffModel.divisions = new ArrayList<>();
        RegistrationTeacherActivity.registrationStaffModel.classes = new ArrayList<>();
        RegistrationTeacherActivity.registrationStaffModel.subjects = new ArrayList<>();
        departmentText.setText("Department");
        subjectText.setText("Subject(s)");
    }

    /**
     * Multi-select popup over the given list; entries whose ids are already in the model's
     * department ids are preselected, and OK passes the adapter's list to onIdsSend.
     */
    private void showClass(String label, View anchorView, final List<SchoolRelatedResponse.EntClass> departments, OnIdsSend onIdsSend) {
        View item_root_view = getActivity().getCurrentFocus();
        if (item_root_view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(item_root_view.getWindowToken(), 0);
        }
        List<SchoolRelatedResponse.EntClass> preselectedDepartments = new ArrayList<>();

        if (RegistrationTeacherActivity.registrationStaffModel.departments != null && !RegistrationTeacherActivity.registrationStaffModel.departments.isEmpty()) {
            for (SchoolRelatedResponse.EntClass department : departments) {

                for (Integer id : RegistrationTeacherActivity.registrationStaffModel.departments) {
                    // Ids are compared by their string form.
                    if (department.id.toString().equals(id.toString())) {
                        preselectedDepartments.add(department);
                    }
                }

            }
        }
        final EnvClassesCustom1Adapter mAdapter = new EnvClassesCustom1Adapter(getActivity(), departments, preselectedDepartments);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.custom_popup_with_ok, null);
        TextView label1 = popUpView.findViewById(R.id.department);
        label1.setText(label);
        final PopupWindow pw = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        popUpView.findViewById(R.id.textView143).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss and receives the adapter's selection at the
                // moment OK is tapped.
                onIdsSend.onIdsSend(mAdapter.getList());
                pw.dismiss();
            }
        });
        RecyclerView recyclerView = popUpView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        try {
            // Same guard against an invalid window token as in the subject popup.
            pw.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the screen from the shared model when the view is rebuilt, such as on returning from
     * the next step; each field is set only when its stored value is non-empty, so otherwise the
     * layout defaults stay.
     */
    private void setDataIfExist() {
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.designation)) {
            disignationEdit.setText(RegistrationTeacherActivity.registrationStaffModel.designation);
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.dateOfjoing)) {
            staffDateofjoing.setText(RegistrationTeacherActivity.registrationStaffModel.dateOfjoing);
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.employmentStatus)) {
            // Rebuilds the employment label from the stored value: "permanent " becomes "P" +
            // "ermanent " + " Staff"; the non-empty check guarantees that substring(0, 1) has a
            // character.
            staffemploymentstatus.setText(RegistrationTeacherActivity.registrationStaffModel.employmentStatus.substring(0, 1).toUpperCase() +
                    RegistrationTeacherActivity.registrationStaffModel.employmentStatus.substring(1) + " Staff");
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.academicType)) {
            // Shows the stored code such as "academic", not the popup label.
            academicTypeText.setText(RegistrationTeacherActivity.registrationStaffModel.academicType);
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.staffType)) {
            staffTypeText.setText(RegistrationTeacherActivity.registrationStaffModel.staffType);
            // Only teaching restores teacher mode and unlocks the class/division view; its options
            // may still be missing here and are set at the end of onCreateView or when the school
            // data arrives.
            if ("teaching".equalsIgnoreCase(RegistrationTeacherActivity.registrationStaffModel.staffType)) {
                isTeacher = true;
                multiClassDivisionView.enable(true);
            }
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.departmentsList)){
            departmentText.setText(RegistrationTeacherActivity.registrationStaffModel.departmentsList);
        }

        // A teacher with stored classes and divisions counts as having a valid class selection
        // even when the multi view itself has none that validates.
        if (isTeacher && RegistrationTeacherActivity.registrationStaffModel.classes != null &&
        !RegistrationTeacherActivity.registrationStaffModel.classes.isEmpty() &&
        RegistrationTeacherActivity.registrationStaffModel.divisions != null &&
        !RegistrationTeacherActivity.registrationStaffModel.divisions.isEmpty()) {
            isValidClassAndDivision = true;
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.subjectsList)){
            subjectText.setText(RegistrationTeacherActivity.registrationStaffModel.subjectsList);
        }
    }

    /**
     * Callback from showClass with the entries selected when OK is tapped; the department caller
     * pulls ids and names from them.
     */
    public interface OnIdsSend {
        void onIdsSend(List<SchoolRelatedResponse.EntClass> ids);
    }

}
