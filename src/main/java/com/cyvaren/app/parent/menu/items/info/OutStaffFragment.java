/*
 * Shows the school's staff in a two-column grid, switched between academic and non-academic lists
 * by two tabs. onCreate does all the grouping once. It splits data.getTeachers() by academic type,
 * files each group into a TreeMap keyed by display user type and ordered by user-type priority,
 * and flattens each map into a list of section rows. onCreateView sets up the RecyclerView and the
 * tabs. setAdapterInfo then hands the adapter the map and list for the current position, where 0
 * is academic and 1 is non-academic.
 */
package com.cyvaren.app.parent.menu.items.info;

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
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class OutStaffFragment extends Fragment {

    GetSchoolProfileResponse data;
    /**
     * Selected tab: 0 shows academic staff and 1 non-academic. Both tab listeners and
     * setAdapterInfo read it.
     */
    int position = 0;
    private RecyclerView recyclerView;
    private StaffAdapter adapter;
    private TextView academicTab, nonAcademicTab;
    /**
     * Both maps use the priority comparator built in onCreate, so walking their keys yields
     * sections in descending priority.
     */
    private Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> academicSectionMap;
    private Map<String, ArrayList<GetSchoolProfileResponse.Teacher>> nonAcademicSectionMap;
    private Queue<GetSchoolProfileResponse.Teacher> academicQueueBasedOnusertype;
    private Queue<GetSchoolProfileResponse.Teacher> nonacademicQueueBasedOnusertype;
    /**
     * Flat rows fed to StaffAdapter: for each section, a header, one row per teacher, then a
     * closing row.
     */
    private ArrayList<StaffAdapter.SectionItem> academicSectionList;
    private ArrayList<StaffAdapter.SectionItem> nonAcademiSectionList;

    public static Fragment newInstance(GetSchoolProfileResponse data) {
        Fragment fragmentMy = new OutStaffFragment();
        Bundle b = new Bundle();
        b.putSerializable("item", data);
        fragmentMy.setArguments(b);
        return fragmentMy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile must be stored under "item", as newInstance does, and the grouping below
        // runs once per fragment creation.
        data = (GetSchoolProfileResponse) getArguments().getSerializable("item");

        ArrayList<GetSchoolProfileResponse.Teacher> academicTeachers = new ArrayList<>();
        ArrayList<GetSchoolProfileResponse.Teacher> noncademicTeachers = new ArrayList<>();

        for (GetSchoolProfileResponse.Teacher teacher : data.getTeachers()) {
            // Only the exact, case-sensitive string "academic" counts as academic. Every other
            // value goes to the non-academic list.
            if (teacher.getAcademicType().equals("academic"))
                academicTeachers.add(teacher);
            else
                noncademicTeachers.add(teacher);

        }

        // higher user-type priority sorts first
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int priority = GetSchoolProfileResponse.getPriorityforUserType(o1);
                int priority2 = GetSchoolProfileResponse.getPriorityforUserType(o2);

                // Subtracting in this order sorts keys by descending priority. For priorities 3
                // and 1, compare gives 1 - 3 = -2, so the priority-3 type comes first.
                return priority2 - priority;
            }
        };


        // A TreeMap judges keys only by its comparator. So two display user types with the same
        // priority count as one key, and their teachers share the section of whichever type was
        // inserted first.
        academicSectionMap = new TreeMap<>(comparator);
        nonAcademicSectionMap = new TreeMap<>(comparator);

        for (GetSchoolProfileResponse.Teacher teacher : academicTeachers) {
            // Each teacher is added under their display user type, and the list is created the
            // first time that type appears. Order within a section follows getTeachers().
            if (!academicSectionMap.containsKey(teacher.getDisplayUserType()))
                academicSectionMap.put(teacher.getDisplayUserType(), new ArrayList<>());
            academicSectionMap.get(teacher.getDisplayUserType()).add(teacher);
        }

        for (GetSchoolProfileResponse.Teacher teacher : noncademicTeachers) {
            if (!nonAcademicSectionMap.containsKey(teacher.getDisplayUserType()))
                nonAcademicSectionMap.put(teacher.getDisplayUserType(), new ArrayList<>());
            nonAcademicSectionMap.get(teacher.getDisplayUserType()).add(teacher);
        }


        academicSectionList = new ArrayList<>();

        // Example: a "Principal" key holding one teacher yields three rows: a header ("Principal",
        // null, false), a teacher row ("", teacher, false) and a closing row ("", null, true).
        for (String k : academicSectionMap.keySet()) {
            academicSectionList.add(new StaffAdapter.SectionItem(k, null, false));
            for (GetSchoolProfileResponse.Teacher v : academicSectionMap.get(k))
                academicSectionList.add(new StaffAdapter.SectionItem("", v, false));
            academicSectionList.add(new StaffAdapter.SectionItem("", null, true));
        }

        nonAcademiSectionList = new ArrayList<>();

        for (String k : nonAcademicSectionMap.keySet()) {
            nonAcademiSectionList.add(new StaffAdapter.SectionItem(k, null, false));
            for (GetSchoolProfileResponse.Teacher v : nonAcademicSectionMap.get(k))
                nonAcademiSectionList.add(new StaffAdapter.SectionItem("", v, false));
            nonAcademiSectionList.add(new StaffAdapter.SectionItem("", null, true));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.out_staff_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        academicTab = view.findViewById(R.id.academic_tab);
        nonAcademicTab = view.findViewById(R.id.non_academic_tab);

        academicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a switch away from non-academic resets position and the tab backgrounds.
                // setAdapterInfo still runs on every tap, so the current list is sent again even
                // when that tab was already selected.
                if (position == 1) {
                    position = 0;
                    nonAcademicTab.setBackgroundResource(R.drawable.bg_red_line);
                    academicTab.setBackgroundResource(R.drawable.bg_red_line);
                    // This transparent colour replaces the red-line drawable just set on the
                    // non-academic tab, so only the academic tab keeps the line.
                    nonAcademicTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
                setAdapterInfo();
            }
        });
        nonAcademicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == 0) {
                    position = 1;
                    // Only the switch from academic clears the academic tab's background and gives
                    // the non-academic tab the red line.
                    academicTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                    nonAcademicTab.setBackgroundResource(R.drawable.bg_red_line);
                }
                setAdapterInfo();
            }

        });
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        // Two vertical columns. In a staggered grid, rows of different heights stack without
        // lining up across the columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, swapping between the tab lists updates rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        adapter = new StaffAdapter(R.layout.staff_info_item_parent);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Shows the academic list first because position starts at 0. The adapter must be set
        // before this call.
        setAdapterInfo();
        return view;
    }

    private void setAdapterInfo() {
        if (position == 0) {
            // The map and list for the same tab are handed over together, so the adapter never
            // mixes one tab's map with the other tab's rows.
            adapter.setSectionMap(academicSectionMap);
            adapter.setData(academicSectionList);
        } else {
            adapter.setSectionMap(nonAcademicSectionMap);
            adapter.setData(nonAcademiSectionList);
        }

    }


}
