/*
 * Edits the school part of a staff member's profile, one step of a multi-step flow. It shows the
 * loaded profile and lets the user pick academic type, staff type, employment status, joining
 * date, departments, subjects and class/division pairs, writing the results into
 * StaffEditProfileActivity.staffEditProfileModel. setSchool must be called before the view is
 * created, because updateUi reads the profile directly. onCreate fetches the school's departments,
 * classes and divisions in the background; its reply fills the option lists and restores the
 * profile's class rows into the MultiClassDivisionView. Choices cascade: a new academic type
 * clears staff type, departments and subjects, a new staff type clears departments and subjects,
 * and new departments or class rows clear subjects, since subjects are fetched for the chosen
 * classes and departments.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.ClassSection;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.auth.teacher.SubjClassesCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.GetSubjectsForRegResponse;
import com.cyvaren.app.server.RequestSubjectBasedOn;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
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
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the class/division add-remove callback so that any change to the class rows resets
 * the subject choice.
 */
public class StaffSchoolProfileEditFragment extends Fragment implements MultiClassDivisionView.OnClassDivisionAddRemoveClickListener {

    private EditText designationEt;
    private TextView departmentTv;
    private TextView academicType;
    private EditText staffIdEt;

    private TextView staffTypeTv;
    private TextView subjectsTv;
    private View mainContainer;

    private TextView employmentStatus;
    private TextView dateofJoining;

    /**
     * Date the joining-date picker opens at: the current time from onCreate until the user picks a
     * date, then the picked date.
     */
    private Calendar myCalendar;

    private MultiClassDivisionView multiClassDivisionView;

    /**
     * Ids of the chosen departments and subjects. They are null until first set, replaced with new
     * lists (not cleared in place) on each reset, and copied into the shared model only when Next
     * succeeds for a teacher.
     */
    private List<Integer> departmentList;
    private List<Integer> subjectsList;
    /**
     * School-wide departments, classes and divisions from the onCreate request. It stays null
     * until that reply arrives, and until then selectDepartments shows its toast instead of a
     * popup.
     */
    private GetSchoolDataResponse schoolDataResponse;

    /**
     * Class sections rebuilt from the loaded profile by updateClassSections; the model's
     * classSections are written separately, by isClassDivisionValid.
     */
    private List<ClassSection> classSections;

    /**
     * True while the current staff type is the teaching one. It enables the class view and gates
     * department selection, subject selection and the class checks on Next.
     */
    private boolean isTeacher;

    /**
     * Profile being edited, given through setSchool; it must be non-null by the time onCreateView
     * runs.
     */
    private GetTeacherProfileResponse.School school;

    /**
     * acadPos is 0 for Academic and 1 for Non-Academic, matching the academic-type popup
     * positions, and decides which staff-type labels are offered. staffPos holds the last picked
     * staff-type position.
     */
    private int acadPos, staffPos;

    /**
     * Class and division options in server order. MultiClassDivisionView rows refer to them by
     * index, so updateClassSections turns profile ids into positions in these lists.
     */
    ArrayList<SchoolRelatedResponse.EntClass> classOptions = new ArrayList<>();
    ArrayList<SchoolRelatedResponse.EntClass> divisionOptions = new ArrayList<>();

    private OnSchoolProfileCtnClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCalendar = Calendar.getInstance();
        // The progress dialog shown here is hidden at the start of both onResponse and onFailure.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class)
                .getSchoolData(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // A successful reply with a null body does nothing beyond hiding the
                        // dialog.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                }else {
                                    // setOptions must come before updateClassSections, because the
                                    // restored rows are added by index into these option lists.
                                    if (response.body().isOk()) {
                                        schoolDataResponse = response.body().getData();
                                        // Turns the department ids that updateUi copied from the
                                        // profile into names, which needs both that list and the
                                        // freshly loaded school departments.
                                        updateDepartments();
                                        for (GetSchoolDataResponse.Class c : schoolDataResponse.classes){
                                            classOptions.add(c.getClassDetail());
                                        }
                                        for (GetSchoolDataResponse.DivisionArm divisionArm : schoolDataResponse.divisionArm){
                                            divisionOptions.add(divisionArm.getDivisionDetails());
                                        }
                                        multiClassDivisionView.setOptions(classOptions, divisionOptions);
                                        updateClassSections();

                                    } else {
                                        // For a non-ok reply, a logout flag with a school name
                                        // shows a popup. Any other non-ok reply, with or without
                                        // the flag, logs the user out.
                                        if (response.body().isLogout()){
                                            if (response.body().getSchool_name() != null) {
                                                Tools.showPopupSuccess(response.body(), getActivity());
                                            } else {
                                                Tools.logout(getActivity());
                                            }
                                        } else {
                                            Tools.logout(getActivity());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reads the error body as a BaseResponse to show its message; a
                            // non-JSON or empty error body shows the HTTP status message.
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
                    public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_school_profile_edit, container, false);
        TextView previousBtn = view.findViewById(R.id.previous_btn);
        TextView nextBtn = view.findViewById(R.id.next_btn);
        designationEt = view.findViewById(R.id.designation);
        departmentTv = view.findViewById(R.id.department_name);

        academicType = view.findViewById(R.id.academic_edit);
        staffIdEt = view.findViewById(R.id.staff_id);
        staffTypeTv = view.findViewById(R.id.staff_type_edit);
        subjectsTv = view.findViewById(R.id.subject_edit);
        mainContainer = view.findViewById(R.id.main_container);

        dateofJoining= view.findViewById(R.id.dateofjoining);
        employmentStatus= view.findViewById(R.id.employmentstatus);

        multiClassDivisionView = view.findViewById(R.id.multiclassDivisionView);
        // Puts the class view in edit-profile mode and routes its add/remove events to
        // onClassDivAddRemoved.
        multiClassDivisionView.setEditProfile(true);
        multiClassDivisionView.setAddRemoveClickListener(this);

        // Runs only after every view field above is bound, since it writes the profile values
        // straight into them.
        updateUi();

        previousBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null) {
                    listener.onSchoolPreviousClicked();
                }
            }
        });

        // Builds a fresh Calendar from the picked values and shows it as yyyy-MM-dd. Calendar
        // months are 0-based, so monthOfYear 2 prints as 03. Locale.US keeps the digits and layout
        // the same whatever the device locale is.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DATE, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                dateofJoining.setText(sdf.format(myCalendar.getTime()));
            }

        };
        employmentStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmploymentStatus();
            }
        });

        dateofJoining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the picker at yesterday, so today and future dates cannot be chosen as the
                // joining date.
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.DATE, -1);

                DatePickerDialog dd = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme,
                        date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                dd.show();
            }
        });

        // Next runs the basic field checks first, then for teachers the class/division check,
        // which also writes the model's classSections as a side effect. It calls the listener only
        // when a listener is set and every check passes.
        nextBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener != null && allFieldsValid()) {
                    if (isTeacher && !isClassDivisionValid()){
                        Toast.makeText(getActivity(), "Invalid class or division selection", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // These values are written before the department and subject checks below, so
                    // they stay in the model even when one of those checks stops the step.
                    StaffEditProfileActivity.staffEditProfileModel.designation = designationEt.getText().toString();
                    StaffEditProfileActivity.staffEditProfileModel.academicType = academicType.getText().toString().toLowerCase();
                    StaffEditProfileActivity.staffEditProfileModel.staffId = staffIdEt.getText().toString();
                    // Reverses the display form. "Permanent Staff" lowercases to "permanent
                    // staff", and removing "staff" leaves "permanent " with its trailing space.
                    String employmentStatus1 = employmentStatus.getText().toString().toLowerCase().replace("staff","");
                    StaffEditProfileActivity.staffEditProfileModel.employmentstatus = employmentStatus1;
                    StaffEditProfileActivity.staffEditProfileModel.dateofjoing = dateofJoining.getText().toString();

                    // Teachers must have at least one department and one subject; their class
                    // sections were stored by isClassDivisionValid above.
                    if (isTeacher) {
                        if (departmentList == null || departmentList.isEmpty()) {
                            Toast.makeText(getActivity(), "Select Departments", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (subjectsList == null || subjectsList.isEmpty()) {
                            Toast.makeText(getActivity(), "Select Subjects", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StaffEditProfileActivity.staffEditProfileModel.departments = departmentList;
                        StaffEditProfileActivity.staffEditProfileModel.subjects = subjectsList;
                        listener.onSchoolNextClicked();
                    } else {
                        StaffEditProfileActivity.staffEditProfileModel.departments = null;
                        StaffEditProfileActivity.staffEditProfileModel.classSections = null;
                        StaffEditProfileActivity.staffEditProfileModel.subjects = null;
                        listener.onSchoolNextClicked();
                    }
                }
            }
        });

        academicType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAcademicType();
            }
        });
        staffTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaffType();
            }
        });
        departmentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDepartments();
            }
        });

        subjectsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubjects();
            }
        });

        return view;
    }

    /**
     * Shows a two-item popup below the employment-status field. The picked label becomes the field
     * text, which Next later turns into the stored status.
     */
    private void selectEmploymentStatus() {
        // Hides the soft keyboard from whichever view has focus before the popup opens.
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        List<String> labels = Arrays.asList("Permanent Staff","Temporary Staff");
        recyclerView.setAdapter(new StringCustomAdapter(getActivity(), labels));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                employmentStatus.setText(labels.get(position));
                pw.dismiss();
            }
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        pw.showAsDropDown(employmentStatus);
    }

    /**
     * Copies the loaded profile into the views and into the model's staff type. It expects the
     * designation, academic type and staff type to be non-null, since each is dereferenced.
     */
    private void updateUi() {

        designationEt.setText(school.getDesignation());
        // Puts the cursor at the end of the prefilled designation.
        designationEt.setSelection(school.getDesignation().length());

        dateofJoining.setText(school.getDateofjoing());
        // Capitalises the stored status and appends " Staff", e.g. "permanent" becomes "Permanent
        // Staff", so it matches the popup labels; the Next button reverses this by lowercasing and
        // removing "staff". A missing or empty status leaves the field for the popup.
        if (school.getEmploymentstatus() != null && !school.getEmploymentstatus().isEmpty()) {
            employmentStatus.setText(school.getEmploymentstatus().substring(0, 1).toUpperCase() +
                    school.getEmploymentstatus().substring(1) +" Staff");
        }


        academicType.setText(school.getAcademicType());
        // Any academic type other than "academic" (ignoring case) is treated as Non-Academic:
        // acadPos becomes 1 and the department and subject labels are cleared.
        if (!school.getAcademicType().equalsIgnoreCase("academic")){
            acadPos = 1;
            departmentTv.setText("");
            subjectsTv.setText("");
        }
        staffTypeTv.setText(school.getStaffType());
        // isTeacher is set only when the stored staff type equals "teacher", ignoring case; the
        // class view is then enabled or disabled to match.
        if (school.getStaffType().equalsIgnoreCase("teacher")){
            isTeacher = true;
        }
        multiClassDivisionView.enable(isTeacher);
        // Seeding the model's staff type lets allFieldsValid pass without reopening the staff-type
        // popup.
        StaffEditProfileActivity.staffEditProfileModel.staffType = school.getStaffType();

        // Shows the profile's department text for now; updateDepartments replaces it with names
        // looked up from the ids once school data arrives.
        if (!TextUtils.isEmpty(school.getClassDepartment())) {
            departmentTv.setText(school.getClassDepartment());
        }
        if (school.departments != null && !school.departments.isEmpty()) {
            departmentList = new ArrayList<>();
            for (GetTeacherProfileResponse.Department department : school.departments) {
                departmentList.add(department.id);
            }
        }

        staffIdEt.setText(school.getStaffId());
        updateSubjects();

    }

    /**
     * Checks designation, staff id and staff type in that order and toasts only the first one
     * missing. The staff-type check reads the model, which updateUi seeds and a new academic type
     * nulls.
     */
    private boolean allFieldsValid() {
        if (TextUtils.isEmpty(designationEt.getText())) {
            Toast.makeText(getActivity(), "Enter Designation", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(staffIdEt.getText())) {
            Toast.makeText(getActivity(), "Enter Staff Id", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(StaffEditProfileActivity.staffEditProfileModel.staffType)) {
            Toast.makeText(getActivity(), "Select Staff type", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Opens the department popup only for teachers after school data with at least one department
     * has loaded; any other case shows the teacher-only toast.
     */
    private void selectDepartments() {
        if (isTeacher && schoolDataResponse != null && schoolDataResponse.departments != null
                && !schoolDataResponse.departments.isEmpty()) {
            List<GetSchoolDataResponse.Department> dept = schoolDataResponse.departments;
            showClass(
                    "Department", departmentTv, dept, new OnIdsSend() {
                        @Override
                        public void onIdsSend(List<GetSchoolDataResponse.Department> list) {
                            // Rebuilds the id list from the confirmed selection. The StringBuilder
                            // only tests whether anything was chosen, because the label itself is
                            // rebuilt from the ids by updateDepartments.
                            departmentList = new ArrayList<>();
                            StringBuilder sb = new StringBuilder();
                            for (GetSchoolDataResponse.Department bean : list) {
                                sb.append(bean.values).append(", ");
                                departmentList.add(bean.id);
                            }
                            if (!TextUtils.isEmpty(sb.toString())) {
                                updateDepartments();
                            } else {
                                departmentTv.setText("");
                            }
                            // Subjects depend on the chosen departments, so they are reset on
                            // every confirmed department change.
                            subjectsList = new ArrayList<>();
                            subjectsTv.setText("");
                        }
                    });
        } else {
            Toast.makeText(getActivity(), "Available only for Teacher", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers staff types for the current acadPos and stores a server code for the picked position
     * in the model.
     */
    private void selectStaffType() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        List<String> labels;
        // acadPos 0 offers the five academic types; any other value offers the six non-academic
        // ones.
        if (acadPos == 0) {
            labels = Arrays.asList("Teaching", "Principal", "Vice Principal academic", "Vice Principal admin", "Exam Officer");
            recyclerView.setAdapter(new StringCustomAdapter(getActivity(), labels));
        } else {
            labels = Arrays.asList("Administrative Staff", "Medical Staff", "Finance Staff", "Driver", "Security Staff", "Other Staff");
            recyclerView.setAdapter(new StringCustomAdapter(getActivity(), labels));
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only academic position 0 ("Teaching", stored as "teaching") makes isTeacher
                // true. For example, academic position 2 stores "vp_academic" under the label
                // "Vice Principal academic".
                isTeacher = false;
                staffPos = position;
                if (acadPos == 0) {
                    if (position == 0) {
                        isTeacher = true;
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "teaching";
                    } else if (position == 1) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "principal";
                    } else if (position == 2) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "vp_academic";
                    } else if (position == 3) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "vp_admin";
                    } else if (position == 4) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "exam_officer";
                    }
                } else {
                    if (position == 0) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "administrator";
                    } else if (position == 1) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "medical";
                    } else if (position == 2) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "finance";
                    } else if (position == 3) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "driver";
                    } else if (position == 4) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "security";
                    } else if (position == 5) {
                        StaffEditProfileActivity.staffEditProfileModel.staffType = "other";
                    }
                }
                // A new staff type enables or disables the class view and resets departments and
                // subjects, both of which only apply to teachers.
                multiClassDivisionView.enable(isTeacher);
                staffTypeTv.setText(labels.get(position));
                departmentTv.setText("");
                departmentList = new ArrayList<>();
                subjectsTv.setText("");
                subjectsList = new ArrayList<>();
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        pw.showAsDropDown(staffTypeTv);
    }


    /**
     * Switching academic type nulls the model's staff type, so allFieldsValid forces a new
     * staff-type pick. It also turns teacher mode off and clears departments and subjects.
     */
    private void selectAcademicType() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        List<String> labels = Arrays.asList("Academic", "Non-Academic");
        recyclerView.setAdapter(new StringCustomAdapter(getActivity(), labels));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is Academic and 1 is Non-Academic; selectStaffType reads this to
                // choose its label set.
                acadPos = position;
                isTeacher = false;
                staffTypeTv.setText("");
                StaffEditProfileActivity.staffEditProfileModel.staffType = null;
                if (position == 0) {
                    StaffEditProfileActivity.staffEditProfileModel.academicType = "academic";
                } else {
                    StaffEditProfileActivity.staffEditProfileModel.academicType = "non-academic";
                }
                multiClassDivisionView.enable(isTeacher);
                academicType.setText(labels.get(position));
                subjectsList = new ArrayList<>();
                subjectsTv.setText("");
                departmentList = new ArrayList<>();
                departmentTv.setText("");
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        pw.showAsDropDown(academicType);
    }

    /**
     * Restores the profile's class/division pairs into the class view; it expects
     * school.classDivisions to be non-null. It must run after the option lists are filled.
     */
    private void updateClassSections(){
        classSections = new ArrayList<>();
        for (GetTeacherProfileResponse.ClassDivision classDivision : school.classDivisions){
            ClassSection classSection = new ClassSection();
            classSection.divisions = new ArrayList<>();
            classSection.class_id = classDivision.id;
            for (GetTeacherProfileResponse.Section section1 : classDivision.sections){
                classSection.divisions.add(section1.id);
            }
            classSections.add(classSection);

            // Finds the class's index in classOptions by id. When the class is not offered,
            // position stays -1 and no row is added, though the section is still kept in
            // classSections.
            int position = -1;
            for (SchoolRelatedResponse.EntClass c1: classOptions){
                if (c1.id.equals(classSection.class_id)) {
                    position = classOptions.indexOf(c1);
                    break;
                }
            }
            // Marks the positions of the profile's divisions within divisionOptions. For example,
            // option ids [4, 7, 9] with profile divisions [7, 9] give {1: true, 2: true}.
            SparseBooleanArray divisionArray = new SparseBooleanArray();
            for (SchoolRelatedResponse.EntClass c1: divisionOptions) {
                for (Integer divId : classSection.divisions) {
                    if (divId.equals(c1.id)) {
                        divisionArray.put(divisionOptions.indexOf(c1), true);
                    }
                }
            }
            if (position != -1) {
                multiClassDivisionView.addClassDivision(position, divisionArray);
            }
        }
    }

    /**
     * Fills subject ids and the label from the profile, but only for an academic profile that has
     * at least one subject.
     */
    private void updateSubjects() {
        if (school != null && school.subjects != null && !school.subjects.isEmpty()) {
            if (school.getAcademicType().equalsIgnoreCase("academic")) {
                StringBuilder sb = new StringBuilder();
                subjectsList = new ArrayList<>();
                for (GetTeacherProfileResponse.Subject d : school.subjects) {
                    subjectsList.add(d.subjectId);
                    sb.append(d.subjectName).append(", ");
                }
                // Removes the final comma: "Maths, Physics, " becomes "Maths, Physics ", keeping
                // the trailing space.
                sb.deleteCharAt(sb.length() - 2);
                subjectsTv.setText(sb.toString());

            }
        }
    }


    /**
     * Rebuilds the department label from departmentList in that list's order, skipping ids missing
     * from the school data. It checks the loaded profile's academic type, not the current popup
     * choice.
     */
    private void updateDepartments() {
        if (schoolDataResponse != null && schoolDataResponse.departments != null
                && !schoolDataResponse.departments.isEmpty()) {
            if (school.getAcademicType().equalsIgnoreCase("academic")) {
                if (departmentList != null && !departmentList.isEmpty()){
                    StringBuilder sbdepartments = new StringBuilder();
                    for (Integer id : departmentList) {
                        for (GetSchoolDataResponse.Department department : schoolDataResponse.departments) {
                            if (id.equals(department.id)) {
                                // For example, school departments {2: "Science", 5: "Arts"} with
                                // departmentList [5, 2] build "Arts, Science, ", which the
                                // deleteCharAt below turns into "Arts, Science ".
                                sbdepartments.append(department.values).append(", ");
                            }
                        }
                    }
                    // Updates the label only when at least one department id matched; if none
                    // of departmentList appears in schoolDataResponse.departments the label is
                    // left as it is.
                    if (sbdepartments.length() > 0) {
                        sbdepartments.deleteCharAt(sbdepartments.length() - 2);
                        departmentTv.setText(sbdepartments.toString());
                    }
                }
            }
        }
    }

    /**
     * Receives the list the department adapter returns when the popup's OK view is tapped.
     */
    public interface OnIdsSend {
        public void onIdsSend(List<GetSchoolDataResponse.Department> list);
    }

    /**
     * Implemented by the host to move between profile steps; Next calls it only after validation
     * succeeds.
     */
    public interface OnSchoolProfileCtnClickListener {
        void onSchoolNextClicked();
        void onSchoolPreviousClicked();
    }

    public void setOnSchoolProfileListener(OnSchoolProfileCtnClickListener listener) {
        this.listener = listener;
    }

    public void setSchool(GetTeacherProfileResponse.School school) {
        this.school = school;
    }

    /**
     * Shows a full-screen multi-select popup over every given department, with those whose id is
     * in departmentList passed as preselected. Ids are compared as strings.
     */
    private void showClass(String title, View anchor, List<GetSchoolDataResponse.Department> list, OnIdsSend onIdsSend) {

        List<GetSchoolDataResponse.Department> l = new ArrayList<>();
        if (departmentList != null) {
            for (GetSchoolDataResponse.Department o : list) {
                for (Integer integer : departmentList) {
                    if (o.id.toString().equals(integer.toString())) {
                        l.add(o);
                    }
                }
            }
        }
        SelectDepartmentAdapter mAdapter = new SelectDepartmentAdapter(getActivity(), list, l);
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup_with_ok, null);
        ((TextView) popupView.findViewById(R.id.department)).setText(title);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setFocusable(true);
        // The OK view hands the adapter's list to the callback and closes the popup.
        popupView.findViewById(R.id.textView143).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIdsSend.onIdsSend(mAdapter.getList());
                pw.dismiss();
            }
        });
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(mAdapter);
        // BadTokenException is caught and printed, so a missing window token does not crash the
        // fragment when showing the popup.
        try {
            pw.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Teachers with a valid class selection get a subject request built from their classes and
     * departments. isClassDivisionValid must run first, because it writes the model's
     * classSections read just below.
     */
    private void selectSubjects() {
        if (isTeacher) {

            if (isClassDivisionValid()) {

                RequestSubjectBasedOn requestSubjectBasedOn = new RequestSubjectBasedOn();
                requestSubjectBasedOn.classes = new ArrayList<>();
                for (ClassSection c : StaffEditProfileActivity.staffEditProfileModel.classSections) {
                    requestSubjectBasedOn.classes.add(c.class_id);
                }
                requestSubjectBasedOn.departments = departmentList;

                if (requestSubjectBasedOn.classes == null || requestSubjectBasedOn.classes.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select a class", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Subjects are requested per department as well, so at least one department must
                // be chosen first.
                if (requestSubjectBasedOn.departments == null || requestSubjectBasedOn.departments.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select a department", Toast.LENGTH_SHORT).show();
                    return;
                }
                getSubjectBasedOn(requestSubjectBasedOn);
            } else {
                Toast.makeText(getActivity(), "Please select a class and division(s)", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Available only for Teacher", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches subjects for the given classes and departments, using headers without a token, and
     * shows them in a multi-select popup.
     */
    public void getSubjectBasedOn(RequestSubjectBasedOn requestSubjectBasedOn) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class)
                .getSubjectBasedOn(Constants.getHeadersWithoutToken(), requestSubjectBasedOn)
                .enqueue(new Callback<BaseResponse<List<GetSubjectsForRegResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetSubjectsForRegResponse>>> call, Response<BaseResponse<List<GetSubjectsForRegResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    List<GetSubjectsForRegResponse> l = new ArrayList<>();
                                    // Preselects the subjects already in subjectsList by comparing
                                    // ids as strings; with no current subjects nothing is
                                    // preselected.
                                    if (subjectsList != null && !subjectsList.isEmpty()) {
                                        for (GetSubjectsForRegResponse o : response.body().getData()) {
                                            for (Integer id : subjectsList) {
                                                if (o.id.toString().equals(id.toString())) {
                                                    l.add(o);
                                                }
                                            }
                                        }
                                    }
                                    SubjClassesCustomAdapter mAdapter = new SubjClassesCustomAdapter(getActivity(), response.body().getData(), l);
                                    LayoutInflater layoutInflater
                                            = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View popupView = layoutInflater.inflate(R.layout.custom_popup_with_ok, null);
                                    ((TextView) popupView.findViewById(R.id.department)).setText("Subject(s)");
                                    final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                    pw.setFocusable(true);
                                    popupView.findViewById(R.id.textView143).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // OK replaces subjectsList and the model's subjects
                                            // with the adapter's list and trims the last comma
                                            // from the label. An empty choice shows the
                                            // "Subject(s)" placeholder.
                                            subjectsList = new ArrayList<>();

                                            StringBuilder sbsubjects = new StringBuilder();
                                            for (GetSubjectsForRegResponse d : mAdapter.getList()) {
                                                sbsubjects.append(d.subjectMame).append(", ");
                                                subjectsList.add(d.id);
                                            }
                                            StaffEditProfileActivity.staffEditProfileModel.subjects = subjectsList;
                                            if (!TextUtils.isEmpty(sbsubjects.toString())) {
                                                sbsubjects.deleteCharAt(sbsubjects.length() - 2);
                                                subjectsTv.setText(sbsubjects.toString());
                                            } else {
                                                subjectsTv.setText("Subject(s)");
                                            }
                                            pw.dismiss();
                                        }
                                    });
                                    RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    recyclerView.setHasFixedSize(true);

                                    recyclerView.setAdapter(mAdapter);
                                    try {
                                        pw.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A non-ok reply only toasts its message; unlike onCreate,
                                    // there is no logout handling here.
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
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
     * Returns false when there are no rows or when any row is invalid, and true otherwise. On true
     * it writes the merged class sections into the model, one per distinct class id.
     */
    private boolean isClassDivisionValid() {

        boolean valid = false;

        List<ClassDivisionInformation> selectedClasses = multiClassDivisionView.getSelectedClasses();

        HashMap<Integer,ClassSection> classSectionHashMap = new HashMap<>();
        List<SchoolRelatedResponse.EntClass> mClass = new ArrayList<>();
        List<SchoolRelatedResponse.EntClass> mSections = new ArrayList<>();
        for (ClassDivisionInformation classDivisionInformation : selectedClasses) {
            if (classDivisionInformation.isValid()) {
                mClass.add(classDivisionInformation.getSelectedClass());
                mSections.addAll(classDivisionInformation.getDivisions());
                ClassSection classSection = new ClassSection();
                classSection.class_id = classDivisionInformation.getSelectedClass().id;
                classSection.divisions = classDivisionInformation.getDivisionIds();
                if (classSectionHashMap.containsKey(classDivisionInformation.getSelectedClass().id)) {
                    // merge divisions of a repeated class, without duplicates
                    ClassSection temp = classSectionHashMap.get(classDivisionInformation.getSelectedClass().id);
                    temp.divisions.addAll(classDivisionInformation.getDivisionIds());
                    // For example, two rows for class 3 with divisions [1, 2] and [2, 5] merge to
                    // {1, 2, 5}, in HashSet order.
                    Set<Integer> uniqueUsers = new HashSet<Integer>(temp.divisions);
                    temp.divisions = new ArrayList<>(uniqueUsers);
                    uniqueUsers.clear();
                }
                else {
                    classSectionHashMap.put(classDivisionInformation.getSelectedClass().id, classSection);
                }
                valid = true;
            } else {
                return false;
            }
        }

        if (valid && !classSectionHashMap.isEmpty()) {

            List<Integer> list = new ArrayList<>();
            List<ClassSection> classSectionList = new ArrayList<>();
            List<Integer> sectionText = new ArrayList<>();


            // Iterates in HashMap key order, so the stored sections follow that order rather than
            // the order of the rows.
            for (Integer key : classSectionHashMap.keySet()) {
                list.add(key);
                classSectionList.add(classSectionHashMap.get(key));
                sectionText.addAll(classSectionHashMap.get(key).divisions);
            }

            Set<Integer> set = new HashSet<Integer>(sectionText);
            List listfinal = new ArrayList<>(set);
            set.clear();

            StaffEditProfileActivity.staffEditProfileModel.classSections = classSectionList;

            Set<SchoolRelatedResponse.EntClass> sectionSet = new HashSet<SchoolRelatedResponse.EntClass>(mClass);
            Set<SchoolRelatedResponse.EntClass> divisionSet = new HashSet<SchoolRelatedResponse.EntClass>(mSections);
            StringBuilder sbClass = new StringBuilder();
            for (SchoolRelatedResponse.EntClass e : sectionSet) {
                sbClass.append(e.name).append(", ");
            }
            StringBuilder sbDiv = new StringBuilder();
            for (SchoolRelatedResponse.EntClass e : divisionSet){
                sbDiv.append(e.name).append(", ");
            }
        }


        return valid;
    }

    /**
     * The subject list depends on the selected classes, so adding or removing a class row clears
     * the chosen subjects.
     */
    @Override
    public void onClassDivAddRemoved() {
        subjectsTv.setText("");
        subjectsList = new ArrayList<>();
    }
}
