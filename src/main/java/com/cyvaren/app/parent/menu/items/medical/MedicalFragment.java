/*
 * Builds a two-tab header over a ViewPager whose pages come from MedicalPagerAdapter through this
 * fragment's child fragment manager. Tapping a tab label moves the pager to page 0 or 1. Every
 * page selection, plus one explicit call at creation, runs goToPage to restyle both labels, so the
 * selected one is larger, black and on the nav_on background while the other uses nav_off and the
 * navigation_disable colour.
 */
package com.cyvaren.app.parent.menu.items.medical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;

public class MedicalFragment extends Fragment {

    private MedicalPagerAdapter myPagerAdapter;
    private ViewPager viewPager;
    private TextView timelineTab;
    private TextView notificationTab;
    private LinearLayout tabContainer;

    public MedicalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.medical_fragment, container, false);
        v.findViewById(R.id.back_btn).setOnClickListener(c -> getActivity().onBackPressed());
        // timelineTab is the label with id notification_tab and drives page 0; notificationTab, on
        // the next line, is the one with id assigment_tab and drives page 1.
        timelineTab = (TextView) v.findViewById(R.id.notification_tab);
        notificationTab = (TextView) v.findViewById(R.id.assigment_tab);
        tabContainer = (LinearLayout) v.findViewById(R.id.tab_container);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        myPagerAdapter = new MedicalPagerAdapter(getActivity(), getChildFragmentManager());
        // Sets the adapter that provides the screens to the ViewPager
        viewPager.setAdapter(myPagerAdapter);

        timelineTab.setOnClickListener(c -> viewPager.setCurrentItem(0));
        notificationTab.setOnClickListener(c -> viewPager.setCurrentItem(1));

        // The page listener is registered only after this, so without this call the labels would
        // keep their layout styling until the first page change.
        goToPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return v;
    }

    /**
     * A position other than 0 or 1 matches no case and leaves the current styling untouched.
     */
    private void goToPage(int position) {

        switch (position) {

            case 0:
                // Text size unit 2 is TypedValue.COMPLEX_UNIT_SP, so the selected label gets 16sp
                // and the other 14sp; the second case mirrors this one.
                timelineTab.setTextSize(2, 16);
                notificationTab.setTextSize(2, 14);
                timelineTab.setBackgroundResource(R.drawable.nav_on);
                notificationTab.setBackgroundResource(R.drawable.nav_off);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));

                break;
            case 1:

                timelineTab.setTextSize(2, 14);
                notificationTab.setTextSize(2, 16);
                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationTab.setBackgroundResource(R.drawable.nav_on);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));

                break;

        }

    }
}
