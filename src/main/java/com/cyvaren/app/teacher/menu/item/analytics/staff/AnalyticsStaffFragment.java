/*
 * Shows the total, academic and non-academic staff counts from the Staff object in its arguments,
 * above a ViewPager holding the attendance page. The arguments use the same keys as
 * AnalyticsStaffAttendanceFragment and are passed unchanged to AnalyticsStaffPagerAdapter. The tab
 * and the pager are linked: clicking the tab moves to page 0, and selecting page 0 gives the tab
 * its dark background.
 */
package com.cyvaren.app.teacher.menu.item.analytics.staff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;

public class AnalyticsStaffFragment extends Fragment {
    private TextView totalText;
    /**
     * This field is bound to the view with id male_no, and nonaccademicText to female_no.
     */
    private TextView accademicText;
    private TextView nonaccademicText;
    private TextView staffattendanceTab;
    private ViewPager viewPager;
    private TextView feestatusTab;

    private AnalyticsStaffPagerAdapter analyticsPagerAdapter;
    private GetAnalyticDataResponse.Staff staffanalyticdataresponse;
    int currentSessionId;
    int currentTermId;

    public AnalyticsStaffFragment() {
    }

    public static Fragment newInstance(GetAnalyticDataResponse.Staff item, int currentSessionId, int currentTermId) {
        Fragment fragment = new AnalyticsStaffFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("dataone", currentSessionId);
        args.putInt("datatwo", currentTermId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        staffanalyticdataresponse = (GetAnalyticDataResponse.Staff) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.analytics_staff_sections_fragment, container, false);
        totalText = rootView.findViewById(R.id.total_student_no);
        accademicText = rootView.findViewById(R.id.male_no);
        nonaccademicText = rootView.findViewById(R.id.female_no);
        staffattendanceTab = rootView.findViewById(R.id.staffattendance_tab);
        viewPager = rootView.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages belong to this fragment instead of the
        // activity.
        analyticsPagerAdapter = new AnalyticsStaffPagerAdapter(getActivity(), getChildFragmentManager(), staffanalyticdataresponse, currentSessionId, currentTermId);
        viewPager.setAdapter(analyticsPagerAdapter);
        // This needs a non-null Staff in the arguments, because updateData reads its fields
        // without a check.
        updateData();


        // Page 0 is the only page; the adapter's count is 1.
        staffattendanceTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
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
        return rootView;
    }

    private void updateData() {
        totalText.setText(String.valueOf(staffanalyticdataresponse.totalStaffs));
        accademicText.setText(String.valueOf(staffanalyticdataresponse.academicStaffs));
        nonaccademicText.setText(String.valueOf(staffanalyticdataresponse.nonacademicStaffs));
    }

    /**
     * Only page 0 is handled, and it only sets the dark background. Nothing here resets the
     * background.
     */
    private void goToPage(int page) {
        switch (page) {
            case 0:
                staffattendanceTab.setBackgroundResource(R.drawable.bg_teacher_dark);
                break;
        }
    }
}
