/*
 * Hosts a three-page ViewPager of student analytics under a header showing total, male and female
 * student counts from the Student summary in the arguments. The summary and the session and term
 * ids go to AnalyticsStudentPagerAdapter, which supplies the pages. The three tab labels and the
 * pager stay in sync both ways. A tab click selects its page, and every page change, from a click
 * or a swipe, calls goToPage to move the underline drawable to that tab's container.
 */
package com.cyvaren.app.teacher.menu.item.analytics.student;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;

public class AnalyticsStudentFragment extends Fragment {

    private AnalyticsStudentPagerAdapter analyticsPagerAdapter;

    private ViewPager viewPager;

    private GetAnalyticDataResponse.Student studentanalyticdataresponse;

    private TextView totalText, absentcount, maleText, presentcount, femaleText;

    /**
     * Tabs map to pages 0, 1 and 2 in this order, and each has a container view (class, gate, fee)
     * that goToPage highlights.
     */
    private TextView classAttendanceTab, gateAttendancetab, studentReportTab;

    private View feerelativeview, classRelativeview, gateRelativeview;

    /**
     * Passed unchanged to the pager adapter and never changed here.
     */
    int currentSessionId;
    int currentTermId;
    int position = 0;

    /**
     * The arguments are read back under these keys, both in onCreate and again in updateData.
     */
    public static Fragment newInstance(GetAnalyticDataResponse.Student studentanalyticdataresponse, int currentSessionId, int currentTermId) {
        Fragment fragment = new AnalyticsStudentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", studentanalyticdataresponse);
        bundle.putInt("dataone", currentSessionId);
        bundle.putInt("datatwo", currentTermId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studentanalyticdataresponse = (GetAnalyticDataResponse.Student) getArguments().getSerializable("item");
        currentSessionId = getArguments().getInt("dataone");
        currentTermId = getArguments().getInt("datatwo");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analytics_student_sections_fragment, container, false);
        totalText = (TextView) view.findViewById(R.id.total_student_no);
        maleText = (TextView) view.findViewById(R.id.male_no);
        classRelativeview = view.findViewById(R.id.classattendance_relative);
        gateRelativeview = view.findViewById(R.id.gateattendance_relative);
        feerelativeview = view.findViewById(R.id.fee_relative);
        femaleText = (TextView) view.findViewById(R.id.female_no);
        classAttendanceTab = (TextView) view.findViewById(R.id.classattendance_tab);

        gateAttendancetab = (TextView) view.findViewById(R.id.gateattendance_tab);
        studentReportTab = (TextView) view.findViewById(R.id.studentrport_tab);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Must run after every view above is found, since it sets the pager adapter and calls
        // goToPage, which touches all three containers.
        updateData();
        classAttendanceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        gateAttendancetab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        studentReportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // Highlights the first tab directly, because the page change listener is only added after
        // this call.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int newPosition) {
                goToPage(newPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    /**
     * Re-reads the summary from the arguments instead of using the field set in onCreate. The
     * summary must be non-null, because its counts are read without a check.
     */
    private void updateData() {
        studentanalyticdataresponse = (GetAnalyticDataResponse.Student) getArguments().getSerializable("item");

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        analyticsPagerAdapter = new AnalyticsStudentPagerAdapter(getActivity(), getChildFragmentManager(), studentanalyticdataresponse, currentSessionId, currentTermId);

        viewPager.setAdapter(analyticsPagerAdapter);
        goToPage(0);
        totalText.setText(String.valueOf(studentanalyticdataresponse.totalStudents));
        maleText.setText(String.valueOf(studentanalyticdataresponse.maleStudents));
        femaleText.setText(String.valueOf(studentanalyticdataresponse.femaleStudents));

    }


    /**
     * Only container backgrounds differ per page: the selected tab's container gets bg_yellow_line
     * and the other two become transparent. All three labels get the same dark grey in every case,
     * and positions other than 0 to 2 change nothing.
     */
    private void goToPage(int newPosition) {
        switch (newPosition) {
            case 0:
                gateRelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                feerelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                classRelativeview.setBackgroundResource(R.drawable.bg_yellow_line);
                classAttendanceTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                gateAttendancetab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                studentReportTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                break;
            case 1:
                feerelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                classRelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                gateRelativeview.setBackgroundResource(R.drawable.bg_yellow_line);
                gateAttendancetab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                studentReportTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                classAttendanceTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                break;

            case 2:
                gateRelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                classRelativeview.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

                feerelativeview.setBackgroundResource(R.drawable.bg_yellow_line);
                studentReportTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                gateAttendancetab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));

                classAttendanceTab.setTextColor(getResources().getColor(R.color.line_color_dark_grey));
                break;
        }

    }


}
