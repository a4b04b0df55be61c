/*
 * Shows a staff member's school record: staff type, academic type, designation, joining date,
 * employment status, staff ID, and the class sections, subjects and departments linked to them.
 * The School object arrives through the argument bundle under "item", is read in onCreate and is
 * rendered once in onCreateView. Each list is flattened into one line with " | " between entries.
 * A list that is null or empty leaves its view at the layout's default text.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

public class SchoolProfileStuffFragment extends Fragment {

    private TextView admissionNo;
    private TextView schoolType;
    private TextView departament;
    private TextView schoolClub;
    private TextView schoolSportTeam;
    private TextView dateOfjoining;
    private GetTeacherProfileResponse.School schoolProfile;
    private TextView subjectsTv;
    private TextView departmentText;
    private TextView employmentstatus;

    public static Fragment newInstance(GetTeacherProfileResponse.School ite) {
        Fragment fragment = new SchoolProfileStuffFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", ite);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "item" key as newInstance; arguments survive re-creation, so this works
        // after a restore as well.
        schoolProfile = (GetTeacherProfileResponse.School) getArguments().getSerializable("item");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scholl_profile_stuff_fragment, container, false);
        admissionNo = view.findViewById(R.id.textView88);
        schoolType = view.findViewById(R.id.textView86);
        departament = view.findViewById(R.id.textView84);
        schoolClub = view.findViewById(R.id.textView80);
        schoolSportTeam = view.findViewById(R.id.textView82);
        subjectsTv = view.findViewById(R.id.subject_list);
        departmentText = view.findViewById(R.id.textView100);
        employmentstatus = view.findViewById(R.id.employmentstatus);
        dateOfjoining = view.findViewById(R.id.dateofjoining);
        // The field names differ from the values shown: admissionNo gets the staff type,
        // schoolType the academic type and departament the designation, while schoolSportTeam
        // later gets the staff ID.
        admissionNo.setText(schoolProfile.getStaffType());
        schoolType.setText(schoolProfile.getAcademicType());
        departament.setText(schoolProfile.getDesignation());
        dateOfjoining.setText(schoolProfile.getDateofjoing());
        // Capitalises the first letter and adds " Staff", e.g. "permanent" becomes "Permanent
        // Staff"; a missing or empty status leaves the layout's default text.
        if (schoolProfile.getEmploymentstatus() != null && !schoolProfile.getEmploymentstatus().isEmpty()) {
            employmentstatus.setText(schoolProfile.getEmploymentstatus().substring(0, 1).toUpperCase() + schoolProfile.getEmploymentstatus().substring(1) + " Staff");
        }
        schoolSportTeam.setText(schoolProfile.getStaffId());

        if (schoolProfile != null) {
            if (schoolProfile.classDivisions != null && !schoolProfile.classDivisions.isEmpty()) {
                // Builds one "division - section" entry for each section of every division. For
                // example, division JSS1 with sections A and B gives "JSS1 - A | JSS1 - B | ".
                StringBuilder builder = new StringBuilder();
                for (GetTeacherProfileResponse.ClassDivision classDivision : schoolProfile.classDivisions) {
                    for (GetTeacherProfileResponse.Section section : classDivision.sections) {
                        builder.append(String.format("%s - %s", classDivision.name, section.name));
                        builder.append(" | ");
                    }
                }
                // divisions may have no sections, leaving nothing to trim
                if (builder.length() > 0) {
                    // Deleting at length - 2 removes only the final '|', so "JSS1 - A | JSS1 - B |
                    // " becomes "JSS1 - A | JSS1 - B  ", keeping the two trailing spaces.
                    builder.deleteCharAt(builder.length() - 2);
                }
                schoolClub.setText(builder.toString());
            }
            if (schoolProfile.subjects != null && !schoolProfile.subjects.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (GetTeacherProfileResponse.Subject subjects : schoolProfile.subjects) {
                    builder.append(subjects.subjectName);
                    builder.append(" | ");
                }
                // No length check is needed here because the list is non-empty, so at least one "
                // | " was appended. For example Maths and English give "Maths | English  ".
                builder.deleteCharAt(builder.length() - 2);
                subjectsTv.setText(builder.toString());
            }
            if (schoolProfile.departments != null && !schoolProfile.departments.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (GetTeacherProfileResponse.Department department : schoolProfile.departments) {
                    builder.append(department.name);
                    builder.append(" | ");
                }
                // Uses the same trimming as the subjects list; a single department "Science" ends
                // up as "Science  ".
                builder.deleteCharAt(builder.length() - 2);
                departmentText.setText(builder.toString());
            }


        }

        return view;
    }
}
