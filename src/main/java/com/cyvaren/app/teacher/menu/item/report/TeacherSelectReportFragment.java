/*
 * Shows the three-tab report selection screen for the session picked on the previous screen.
 * onCreate reads the report payload, session position and session object from the launching
 * intent, and onCreateView builds the pager adapter from the first two. Each tab click checks the
 * user's role or the class-teacher flag before switching page. goToPage recolours the tabs to
 * match the selected page. Touches anywhere on the root layout hide the soft keyboard.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TouchLayout;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.squareup.picasso.Picasso;

public class TeacherSelectReportFragment extends Fragment {

    private TextView notificationTab;
    private TextView timelineTab;
    private CustomViewPager viewPager;
    private TeacherSelectPagerAdapter myPagerAdapter;
    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView bySubjectTab;
    private TouchLayout rootLayout;
    private InputMethodManager inputMethodManager;
    GetReportDataResponseLatest reportDataResponse;
    int sessionposition;
    private LinearLayout tabContainer;
    /**
     * Static, so it holds the session of the most recently created instance and can be read
     * without a reference to this fragment.
     */
    public static GetSessionList.SessionData currentSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportDataResponse=(GetReportDataResponseLatest) getActivity().getIntent().getSerializableExtra("session");
        // Falls back to 0 when the extra is absent.
        sessionposition=getActivity().getIntent().getIntExtra("sessionposition",0);
        // These keys match the extras put by StudentReportTeacherFragment's row click.
        currentSession=(GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("currentSession");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.teacher_select_report_fragment, container, false);
        rootView.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = rootView.findViewById(R.id.user_image);
        userName = rootView.findViewById(R.id.user_name_field);
        bySubjectTab = rootView.findViewById(R.id.timeline_tab3);
        timelineTab = rootView.findViewById(R.id.timeline_tab);
        notificationTab = rootView.findViewById(R.id.notification_tab);
        rootLayout = rootView.findViewById(R.id.root);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout.setOnInterceptTouchEventListener(new TouchListener());
        classField = rootView.findViewById(R.id.class_field);
        divisionField = rootView.findViewById(R.id.division_field);
        viewPager = rootView.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        myPagerAdapter = new TeacherSelectPagerAdapter(getActivity(), getChildFragmentManager(),reportDataResponse,sessionposition);
        viewPager.setAdapter(myPagerAdapter);
        SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity());
        LoginResponse userInfo = preferenceManager.getUserInfo().getData();
        // For users who are not class teachers, scrolling is disabled on the custom pager; the tab
        // handlers below still call setCurrentItem.
        if (!preferenceManager.isClassTeacher()) {
            viewPager.disableScroll(true);
        }
        // goToPage is called by hand because the page-change listener is only added further down,
        // so this first setCurrentItem never reaches onPageSelected. Principals and vice
        // principals open on page 2, everyone else on page 0.
        if (userInfo.isPrincipal() || userInfo.isVicePrincipal()) {
            goToPage(2);
            viewPager.setCurrentItem(2);
        }
        else {
            goToPage(0);
            viewPager.setCurrentItem(0);
        }
        // Each tab has its own rule. Page 0 needs a teacher or exam officer; page 1 a class
        // teacher or exam officer; page 2 a class teacher, principal, vice principal or exam
        // officer. A refused tap only shows a toast and the page stays.
        bySubjectTab.setOnClickListener(v -> {
           if (userInfo.isTeacher() || userInfo.isExamOfficer())
               viewPager.setCurrentItem(0);
           else
               Toast.makeText(getActivity(), "Not Authorized", Toast.LENGTH_SHORT).show();
        });
        timelineTab.setOnClickListener(v -> {
            // The class-teacher flag is asked of the preference manager at each tap, while
            // userInfo was loaded once when the view was built.
            if (preferenceManager.isClassTeacher() || userInfo.isExamOfficer())
                viewPager.setCurrentItem(1);
            else
                Toast.makeText(getActivity(), "Not Authorized", Toast.LENGTH_SHORT).show();
        });
        notificationTab.setOnClickListener(v -> {
            if (preferenceManager.isClassTeacher() || userInfo.isPrincipal() || userInfo.isVicePrincipal() || userInfo.isExamOfficer() )
                viewPager.setCurrentItem(2);
            else
                Toast.makeText(getActivity(), "Not Authorized", Toast.LENGTH_SHORT).show();
        });
        userName.setText(String.format("%s", userInfo.getFullName()));
        Picasso.get().load(userInfo.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(userInfo.getStaffType());
        divisionField.setText(userInfo.getUserType());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours in step with swipes and with the setCurrentItem calls made
                // by the tabs.
                goToPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    /**
     * Marks one of the three tabs as current: its background becomes bg_yellow_line and its text
     * white, while the other two get a transparent background and the ligth_disable_tab text
     * colour. A page outside 0..2 leaves all tabs unchanged.
     */
    private void goToPage(int page) {
        switch (page) {
            case 0: {
                bySubjectTab.setBackgroundResource(R.drawable.bg_yellow_line);
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
            }
            break;
            case 1: {
                bySubjectTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setBackgroundResource(R.drawable.bg_yellow_line);
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
            }
            break;
            case 2: {
                bySubjectTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundResource(R.drawable.bg_yellow_line);
                bySubjectTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.ligth_disable_tab));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

            }
            break;

        }
    }

    // Hides the soft keyboard whenever the layout is touched
    private void onTouchDetected(MotionEvent ev) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }


    }

    /**
     * Hooked into TouchLayout's intercept callback; it hides the keyboard on every event and
     * always returns false.
     */
    private class TouchListener implements TouchLayout.OnInterceptTouchEventListener {
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            onTouchDetected(ev);
            return false;
        }
    }
}
