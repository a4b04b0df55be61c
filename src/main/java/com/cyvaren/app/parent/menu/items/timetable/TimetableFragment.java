/*
 * Shows the signed-in user's header and a three-page pager of timetables: classroom, C.A. test and
 * examination. onCreateView fills the header from the stored login data, builds the pager, ties
 * the TabLayout to it and styles a separate row of three text tabs. Tab taps move the pager, and
 * every page change restyles the text tabs through goToPage, which is also called once for page 0
 * because no page-change event fires for the initial page.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class TimetableFragment extends Fragment {

    private ImageView userIcon;
    private TextView timelineTab, notificationTab, assigmentTab;
    private TextView userName, classField, divisionField;

    TabLayout tabLayout;
    private ViewPager viewPager;

    private LinearLayout tabContainer;
    private TimetablePagerAdapter myPagerAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View timelineView = inflater.inflate(R.layout.timetable_fragment, container, false);
        // Back button defers to the hosting activity's own back handling.
        timelineView.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());
        userIcon = timelineView.findViewById(R.id.user_image);
        userName = timelineView.findViewById(R.id.user_name_field);
        classField = timelineView.findViewById(R.id.class_field);
        tabLayout = timelineView.findViewById(R.id.tabLayout);
        divisionField = timelineView.findViewById(R.id.division_field);
        // Stored login data supplies name, avatar, class and division; String.format renders a
        // null field as "null".
        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", data.getFullName()));
        // Picasso loads the avatar asynchronously and crops it to a circle before showing it.
        Picasso.get().load(data.getAvatar())
                .transform(new CircleTransform())
                .into(userIcon);

        classField.setText(String.format("Class: %s", data.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", data.getDivisionArm()));

        timelineTab = timelineView.findViewById(R.id.timeline_tab);
        notificationTab = timelineView.findViewById(R.id.notification_tab);
        assigmentTab = timelineView.findViewById(R.id.assigment_tab);
        tabContainer = timelineView.findViewById(R.id.tab_container);

        viewPager = timelineView.findViewById(R.id.view_pager);

        // The adapter must be set before setupWithViewPager so the tabs can be built from its
        // pages.
        setupViewPager(viewPager);
        // Fixed mode gives all three tabs equal width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager on the tapped tab; positions match because the tabs come from
                // the same adapter.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Styles the first text tab before any swipe happens, since onPageSelected isn't called
        // for the starting page.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe or tab tap lands here and updates the highlighted text tab.
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return timelineView;
    }


    /**
     * Child fragment manager keeps the pages owned by this fragment; the order of addFragment
     * gives positions 0 Classroom, 1 C.A. Test, 2 Examination.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ClassRoomFragment(), "Classroom");
        adapter.addFragment(new CATestFragment(), "C.A. Test");
        adapter.addFragment(new ExaminationFragment(), "Examination");
        viewPager.setAdapter(adapter);
    }




    /**
     * The selected text tab gets 16sp, nav_on and black text, the other two 14sp, nav_off and
     * navigation_disable; e.g. position 2 highlights assigmentTab. Positions outside 0 to 2 match
     * no case and leave styles as they were.
     */
    private void goToPage(int position) {
        switch (position) {
            case 1:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationTab.setBackgroundResource(R.drawable.nav_on);
                assigmentTab.setBackgroundResource(R.drawable.nav_off);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));

                break;
            case 2:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationTab.setBackgroundResource(R.drawable.nav_off);
                assigmentTab.setBackgroundResource(R.drawable.nav_on);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
            case 0:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                timelineTab.setBackgroundResource(R.drawable.nav_on);
                notificationTab.setBackgroundResource(R.drawable.nav_off);
                assigmentTab.setBackgroundResource(R.drawable.nav_off);

                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;
        }

    }
}
