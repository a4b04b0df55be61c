/*
 * Shows the logged-in student's header and a two-page pager of report choices for one session: Pri
 * & Sec reports on page 0 and Early Years reports on page 1. Session, subscription values and the
 * isEysActive, examExist and eysExist flags are read from the host activity's intent in onCreate.
 * onCreateView then builds the pager from those values and uses the three flags to choose whether
 * tabs are shown, whether swiping is allowed and which page is visible. Tapping a tab moves the
 * pager to the matching page.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.GetStudentReportNewResponse.SessionsItem;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class ReportTypeFragment extends Fragment {

    TabLayout tabLayout;
    CustomViewPager viewPager;
    private TextView userName;
    private TextView classField, divisionField,noInfoTextView;
    SharedPreferenceManager sharedPreferenceManager;
    private ImageView userIcon;
    private TextView txt_noInfo;
    boolean isEysActive,isSubscriptionActive;
    boolean examExist;
    boolean eysExist;
    private SessionsItem session;
    String subscription_type;

    public ReportTypeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value comes from the host activity's intent, not from fragment arguments. Missing
        // booleans default to false, and a missing session or subscription_type is null and is
        // passed on to both child pages as it is.
        session = (SessionsItem) getActivity().getIntent().getSerializableExtra("session");
        isEysActive = getActivity().getIntent().getBooleanExtra("isEysActive", false);
        isSubscriptionActive = getActivity().getIntent().getBooleanExtra("isSubscriptionActive", false);
        examExist = getActivity().getIntent().getBooleanExtra("examExist", false);
        eysExist = getActivity().getIntent().getBooleanExtra("eysExist", false);
        subscription_type = getActivity().getIntent().getStringExtra("subscription_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_type, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(v->getActivity().onBackPressed());

        userIcon = (ImageView) view.findViewById(R.id.user_image);
        noInfoTextView = (TextView) view.findViewById(R.id.noinfotext);
        userName = (TextView) view.findViewById(R.id.user_name_field);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) view.findViewById(R.id.tabAttendancePager);
        classField = (TextView) view.findViewById(R.id.class_field);
        txt_noInfo = (TextView) view.findViewById(R.id.txt_noInfo);
        divisionField = (TextView) view.findViewById(R.id.division_field);

        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // The header shows the login data stored through SharedPreferenceManager, not data from
        // the session.
        LoginResponse studentResponse = sharedPreferenceManager.getUserInfo().getData();

        userName.setText(String.format("%s", studentResponse.getFullName()));
        // Picasso loads the avatar asynchronously and crops it to a circle before placing it in
        // userIcon.
        Picasso.get().load(studentResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", studentResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", studentResponse.getDivisionArm()));
        // The adapter is set before setupWithViewPager, so the tabs are built from the adapter's
        // pages and titles.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


        tabLayout.setupWithViewPager(viewPager);

        // When Early Years is inactive, the tabs are hidden and swiping is off, so only page 0
        // (Pri & Sec) can be reached. With Early Years active, both the exam flag and the eys flag
        // decide the layout.
        if(!isEysActive){
            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);
        } else {
            if (examExist && eysExist){
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.disableScroll(false);
            } else if (!examExist && !eysExist){
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                txt_noInfo.setVisibility(View.VISIBLE);
            } else if (examExist && !eysExist){
                tabLayout.setVisibility(View.GONE);
                viewPager.disableScroll(true);
                viewPager.setCurrentItem(0);
            } else if (eysExist && !examExist){
                tabLayout.setVisibility(View.GONE);
                viewPager.disableScroll(true);
                viewPager.setCurrentItem(1);
            }

        }

        // Keeps the pager in step with the tapped tab. The unselected and reselected callbacks
        // need no action.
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

        return view;
    }

    /**
     * The order of addFragment fixes the page indexes that the setCurrentItem calls above rely on:
     * 0 is Pri & Sec and 1 is Early Years. Both pages receive the same session, subscription_type
     * and subscription flag.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(SelectReportFragment.newInstance(session, subscription_type,isSubscriptionActive), "Pri & Sec Report");
        adapter.addFragment(EarlyYearReportFragment.newInstance(session, subscription_type,isSubscriptionActive), "Early Years Report");


        viewPager.setAdapter(adapter);
    }
}
