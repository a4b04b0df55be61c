/*
 * Shows a teacher's profile header above a three-page swipeable pager of classroom, C.A. test and
 * examination screens, with a row of three text views styled to mark the current page.
 * onCreateView fills the header from the stored login data, installs the pager's adapter, links
 * the TabLayout to the pager and then styles page 0 by hand. After that, the pager's page-change
 * listener passes each newly selected index to goToPage. This keeps the TabLayout, the swipe
 * position and the three text views on the same page.
 */
package com.cyvaren.app.teacher.menu.item.timetable;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class TimetableTeacherFragment extends Fragment {
    /**
     * These three text views act as a strip of tabs that only goToPage restyles: index 0 is
     * timelineTab, 1 is notificationTab and 2 is assigmentTab.
     */
    private TextView timelineTab;
    private TextView notificationTab;
    private TextView assigmentTab;
    private LinearLayout tabContainer;
    TabLayout tabLayout;
    private TimetableTeacherPagerAdapter myPagerAdapter;
    private ViewPager viewPager;
    private TextView userName;
    private ImageView userIcon;
    private TextView stuffType;
    private TextView academicType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view itself; attaching
        // it here as well would add it to the container twice.
        View view = inflater.inflate(R.layout.timetable_teacher_fragment, container, false);
        // The back button uses the hosting activity's own back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(v->getActivity().onBackPressed());
        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        userName = view.findViewById(R.id.user_name_field);
        userIcon = view.findViewById(R.id.user_image);
        stuffType = view.findViewById(R.id.class_field);
        academicType = view.findViewById(R.id.division_field);
        // The header is read from the login response kept in shared preferences, once per view
        // creation, so a change to the stored user only appears after the view is rebuilt.
        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        // String.format with %s turns a null full name into the text "null" instead of throwing.
        userName.setText(String.format("%s", data.getFullName()));
        // Picasso loads the avatar asynchronously and crops it to a circle, so the icon fills in
        // after this method has returned.
        Picasso.get()
                .load(data.getAvatar())
                .transform(new CircleTransform())
                .into(userIcon);
        // The staff type is shown in class_field and the user type in division_field.
        stuffType.setText(data.getStaffType());
        academicType.setText(data.getUserType());
        myPagerAdapter = new TimetableTeacherPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // setupViewPager sets the pager's adapter to the three-page one, and it has to run before
        // setupWithViewPager, which builds its tabs from whatever adapter the pager holds at that
        // moment.
        setupViewPager(viewPager);
        // In fixed mode all tabs share the bar's width and the bar does not scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to the same index, and the resulting page change then
        // restyles the text views through goToPage.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first page is styled here because the listener below is added afterwards and is not
        // told about the page that is already showing.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    /**
     * The pages are added in order, so their indexes 0, 1 and 2 match the cases in goToPage; a
     * fourth page would need its own case there, or its selection would leave the previous styling
     * in place.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new ClassRoomTeacherFragment(), "Classroom");
        adapter.addFragment(new CATestTeacherFragment(), "C.A. Test");
        adapter.addFragment(new ExaminationTeacherFragment(), "Examination");
        viewPager.setAdapter(adapter);

    }

    /**
     * The text view for position gets 16sp text, the "on" background and black text, while the
     * other two get 14sp, the "off" background and white text. For example, goToPage(2) enlarges
     * assigmentTab and dims the other two. Any index outside 0 to 2 changes nothing.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                assigmentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 1:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                assigmentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;

            case 2:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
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
