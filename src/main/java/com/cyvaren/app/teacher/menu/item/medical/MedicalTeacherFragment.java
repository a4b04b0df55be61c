/*
 * Hosts the medical section's tabbed pager. It inflates the layout, sends the back button to the
 * activity, and links two tab labels to a ViewPager backed by MedicalTeacherPagerAdapter. A tap on
 * a label moves the pager, and the page-change listener calls goToPage, so the label styling
 * follows the selected page whether the change came from a tap or a swipe.
 */
package com.cyvaren.app.teacher.menu.item.medical;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;

public class MedicalTeacherFragment extends Fragment {

    private TextView timelineTab;
    private TextView notificationTab;

    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private MedicalTeacherPagerAdapter myPagerAdapter;

    public MedicalTeacherFragment() {
        super();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medical_teacher_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        // The field names don't match the view ids: timelineTab is notification_tab and
        // notificationTab is assigment_tab. Here both serve only as tab labels.
        timelineTab = view.findViewById(R.id.notification_tab);
        notificationTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);

        // The child fragment manager is used because the pages are fragments nested in this one,
        // so they follow its lifecycle.
        myPagerAdapter = new MedicalTeacherPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        timelineTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        notificationTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        // Styles the first label as selected right away, because the listener added below fires
        // only on later page changes.
        goToPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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
     * Highlights the label for page i. The active label gets 16sp black text on
     * small_teacher_tab_on, and the other gets 14sp white text on small_teacher_tab_off. Any i
     * other than 0 or 1 leaves the styling as it was.
     */
    private void goToPage(int i) {
        switch (i) {
            case 0:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 1:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                timelineTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }
}
