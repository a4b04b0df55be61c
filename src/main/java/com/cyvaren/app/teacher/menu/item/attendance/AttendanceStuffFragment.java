/*
 * Builds the attendance screen: a profile header from the stored login response over a three-page
 * pager for staff attendance, student attendance and student absent notes, with three TextView
 * tabs restyled by goToPage. Tab taps pass through role checks that decide whether the pager may
 * move, and the same kind of role check decides whether the custom pager gets disableScroll(true).
 * After the first page, the page-change listener is the only place tabs are restyled, so every
 * pager move ends in goToPage.
 */
package com.cyvaren.app.teacher.menu.item.attendance;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.AbsentFragment;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.StaffAttendanceFragment;
import com.cyvaren.app.teacher.menu.item.attendance.tabs.StudentAttendanceFragment;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class AttendanceStuffFragment extends Fragment {

    private TextView timelineTab, notificationTab, assigmentTab;
    private CustomViewPager viewPager;
    TabLayout tabLayout;
    private TextView userName, stuffType, academicType;
    private ImageView userIcon;
    private LinearLayout tabContainer;

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public AttendanceStuffFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_stuff_fragment, container, false);
        // The back button hands control to the hosting activity's back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        userName = view.findViewById(R.id.user_name_field);
        userIcon = view.findViewById(R.id.user_image);
        stuffType = view.findViewById(R.id.class_field);
        academicType = view.findViewById(R.id.division_field);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // The tab listener captures this loginResponse and sharedPreferenceManager, so role flags
        // are the ones loaded here, while isClassTeacher is asked of the manager on each tap.
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        stuffType.setText(loginResponse.getStaffType());
        academicType.setText(loginResponse.getUserType());

        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.setupWithViewPager(viewPager);
        // Page changes from tab taps go only through the role checks in the listener below.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Staff Attendance at position 0 is open to everyone. Position 1 needs class
                // teacher, vice principal or principal; position 2 also admits a plain teacher.
                // For example, a teacher who is not a class teacher gets the Not Authorized toast
                // when tapping position 1 and the pager stays put, while tapping position 2 moves
                // it.
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                } else if (tab.getPosition() == 1) {
                    if (sharedPreferenceManager.isClassTeacher() || loginResponse.isVicePrincipal() || loginResponse.isPrincipal()) {
                        viewPager.setCurrentItem(1);
                    }else {
                        Toast.makeText(getActivity(),"Not Authorized",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    if (loginResponse.isTeacher() || sharedPreferenceManager.isClassTeacher() || loginResponse.isPrincipal() || loginResponse.isVicePrincipal()) {
                        viewPager.setCurrentItem(2);
                    }else {
                        Toast.makeText(getActivity(),"Not Authorized",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Mirrors the position 1 check: users with none of the class teacher, vice principal or
        // principal roles get disableScroll(true) on the custom pager, and isTeacher plays no part
        // in this condition.
        if (!sharedPreferenceManager.isClassTeacher() && !loginResponse.isVicePrincipal() && !loginResponse.isPrincipal()){
            viewPager.disableScroll(true);
        }
        // Styles the first page before the page listener is attached; that listener styles every
        // later change.
        goToPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Restyles the tabs for whatever page became current, including moves made by the
                // tab listener above.
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {

        TimelinePagerAdapter pagerAdapter = new TimelinePagerAdapter(getChildFragmentManager());
        // The order fixes the positions that the role checks and goToPage use: 0 is staff
        // attendance, 1 student attendance, 2 the absent note.
        pagerAdapter.addFragment(new StaffAttendanceFragment(), "Staff Attendance");
        pagerAdapter.addFragment(new StudentAttendanceFragment(), "Student Attendance");
        pagerAdapter.addFragment(new AbsentFragment(), "Student Absent Note");
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Gives the current page's tab the enable_tab size, on background and black text, and the
     * other two the disable_tab size, off background and white text. timelineTab marks page 0,
     * notificationTab page 1 and assigmentTab page 2; any other position leaves the styling
     * unchanged.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));

                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                assigmentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 1:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));

                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                assigmentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 2:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));

                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                assigmentTab.setBackgroundResource(R.drawable.small_teacher_tab_on);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));

                break;
        }
    }

}
