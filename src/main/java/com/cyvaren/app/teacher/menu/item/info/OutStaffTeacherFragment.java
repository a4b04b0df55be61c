/*
 * Splits the school's teachers into academic and non-academic groups once, in onCreate. Each group
 * is bucketed by display user type in a TreeMap ordered by type priority. Each map is then
 * flattened into a section list of a header row, one row per teacher, and an end marker row. The
 * two tabs switch the shared StaffAdapter between the academic map and list and the non-academic
 * ones. The position field records which tab is active.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.StaffAdapter;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OutStaffTeacherFragment extends Fragment {
    private RecyclerView recyclerView;
    private TextView academicTab;
    private TextView nonAcademicTab;
    private StaffAdapter adapter;
    private Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> nonAcademicSectionMap;
    private ArrayList< StaffAdapter.SectionItem> nonAcademiSectionList;
    private Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> academicSectionMap;
    private ArrayList< StaffAdapter.SectionItem> academicSectionList;
    GetSchoolProfileResponse data;
    /**
     * 0 selects the academic lists and 1 the non-academic ones. It starts on academic.
     */
    int position = 0;

    public static Fragment newInstance(GetSchoolProfileResponse itemx) {
        Fragment fragment = new OutStaffTeacherFragment();
        Bundle args = new Bundle();

        args.putSerializable("item", itemx);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (GetSchoolProfileResponse) getArguments().getSerializable("item");
        List<GetSchoolProfileResponse.Teacher> academicTeacher = new ArrayList<>();
        List<GetSchoolProfileResponse.Teacher> nonAcademicTeacher = new ArrayList<>();
        for (GetSchoolProfileResponse.Teacher teacher : data.getTeachers()
        ) {
            // Only the exact, case-sensitive value "academic" counts as academic. Every other
            // value goes to the non-academic list.
            if (teacher.getAcademicType().equals("academic")) {
                academicTeacher.add(teacher);
            } else {
                nonAcademicTeacher.add(teacher);
            }
        }


        // sections with a higher user type priority come first
        Comparator<String> typeComparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int o1p = GetSchoolProfileResponse.getPriorityforUserType(o1);
                int o2p = GetSchoolProfileResponse.getPriorityforUserType(o2);

                // Subtracting o1's priority from o2's sorts higher priority first. With priorities
                // 3 and 1 the result is 1 - 3 = -2, so the type with priority 3 comes first. Two
                // types with equal priority compare as 0, which the TreeMap treats as one key, so
                // their teachers land under whichever type was inserted first.
                return o2p - o1p;
            }

        };
        academicSectionMap = new TreeMap<>(typeComparator);
        nonAcademicSectionMap = new TreeMap<>(typeComparator);

        for (GetSchoolProfileResponse.Teacher teacher : academicTeacher
        ) {
            // containsKey and get also go through the comparator, so they match by priority rather
            // than by string equality.
            if (!academicSectionMap.containsKey(teacher.getDisplayUserType())) {
                academicSectionMap.put(teacher.getDisplayUserType(), new ArrayList<>());
            }
            academicSectionMap.get(teacher.getDisplayUserType()).add(teacher);
        }
        for (GetSchoolProfileResponse.Teacher teacher : nonAcademicTeacher
        ) {
            if (!nonAcademicSectionMap.containsKey(teacher.getDisplayUserType())) {
                nonAcademicSectionMap.put(teacher.getDisplayUserType(), new ArrayList<>());
            }
            nonAcademicSectionMap.get(teacher.getDisplayUserType()).add(teacher);
        }



        academicSectionList = new ArrayList<>();

        // keySet iterates in comparator order. For example, two types with 3 and 1 teachers
        // produce 5 rows (header, 3 teachers, end marker) plus 3 rows, for 8 rows in all.
        for (String key : academicSectionMap.keySet()) {
            academicSectionList.add(new StaffAdapter.SectionItem(key, null, false));
            for (GetSchoolProfileResponse.Teacher teacher : academicSectionMap.get(key)) {
                academicSectionList.add(new StaffAdapter.SectionItem("", teacher, false));
            }
            academicSectionList.add(new StaffAdapter.SectionItem("",null,true));
        }

        nonAcademiSectionList = new ArrayList<>();

        for (String key : nonAcademicSectionMap.keySet()) {
            nonAcademiSectionList.add(new StaffAdapter.SectionItem(key, null, false));
            for (GetSchoolProfileResponse.Teacher teacher : nonAcademicSectionMap.get(key)) {
                nonAcademiSectionList.add(new StaffAdapter.SectionItem("", teacher, false));
            }
            nonAcademiSectionList.add(new StaffAdapter.SectionItem("",null,true));
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.out_staff_teacher_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        academicTab = view.findViewById(R.id.academic_tab);
        nonAcademicTab = view.findViewById(R.id.non_academic_tab);

        academicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The styling changes only when the tab actually switches, but the adapter is
                // refreshed on every click.
                if (position == 1) {
                    position = 0;
                    nonAcademicTab.setBackgroundResource(R.drawable.bg_red_line);
                    academicTab.setBackgroundResource(R.drawable.bg_red_line);
                    nonAcademicTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
                setAdapterInfo();
            }
        });
        nonAcademicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (position == 0) {
                    position = 1;
                    academicTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                    nonAcademicTab.setBackgroundResource(R.drawable.bg_red_line);
                }
                setAdapterInfo();
            }
        });

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);

        // Two columns, and orientation 1 is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, swapping between the two lists shows no change animations.
        recyclerView.setItemAnimator(null);
        adapter = new StaffAdapter(R.layout.staff_info_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        setAdapterInfo();
        return view;
    }

    /**
     * The section map and the flat list are always passed as a pair from the same group, so the
     * adapter's sections match its rows.
     */
    private void setAdapterInfo() {
        if (position == 0) {
            adapter.setSectionMap(academicSectionMap);

            adapter.setData(academicSectionList);
        } else {
            adapter.setSectionMap(nonAcademicSectionMap);

            adapter.setData(nonAcademiSectionList);
        }
    }
}
