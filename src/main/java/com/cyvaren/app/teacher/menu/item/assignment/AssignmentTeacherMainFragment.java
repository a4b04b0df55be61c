/*
 * Shows the signed-in teacher's name, avatar and two type labels above a two-page pager holding an
 * assignment page and a history page, with two TextView tabs restyled to mark the current page.
 * onCreateView wires everything: profile data comes from the stored login response, setupViewPager
 * fills the adapter, and the TabLayout listener and the page-change listener move the pager and
 * call goToPage. Touches intercepted on the main container hide the soft keyboard through
 * onTouchDeteced. goToPage styles the tab views directly, so it can only run after they are bound.
 */
package com.cyvaren.app.teacher.menu.item.assignment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.TouchLayout;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

public class AssignmentTeacherMainFragment extends Fragment {

    private TouchLayout mainContainer;
    private InputMethodManager inputMethodManager;
    private TextView assignmentTab,assignmentHistoryTab;
    private ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Kept as a field so both listeners can call notifyDataSetChanged on it whenever the history
     * page becomes current.
     */
    private TimelinePagerAdapter pagerAdapter;
    private TextView userName,stuffType,academicType;
    private ImageView userIcon;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_assignment_teacher_main, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        mainContainer = view.findViewById(R.id.main_container);
        assignmentTab = view.findViewById(R.id.assignment_tab);
        assignmentHistoryTab = view.findViewById(R.id.assignment_history_tab);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);
        userName = view.findViewById(R.id.user_name_field);
        userIcon = view.findViewById(R.id.user_image);
        stuffType = view.findViewById(R.id.class_field);
        academicType = view.findViewById(R.id.division_field);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // Profile fields come from the login response cached in preferences; String.format with %s
        // writes a null full name as the text null rather than failing.
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s",loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        stuffType.setText(loginResponse.getStaffType());
        academicType.setText(loginResponse.getUserType());
        // Looked up once here and reused by onTouchDeteced for every intercepted touch.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        mainContainer.setOnInterceptTouchEventListener(new TouchListener());
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 0 always moves to the assignment page; any other position moves to page
                // 1 and notifies the adapter only when the pager is not already there, so tapping
                // History while it shows does not notify again.
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);

                } else {
                    if (viewPager.getCurrentItem() != 1) {
                        viewPager.setCurrentItem(1);
                        pagerAdapter.notifyDataSetChanged();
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
        // Applies the first-page styling up front; the page listener added next only restyles on
        // later page changes.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from a swipe or a tab, restyles the two tabs;
                // reaching page 1 also notifies the adapter, for example swiping from 0 to 1 calls
                // goToPage(1) and then notifyDataSetChanged.
                goToPage(position);
                if (position == 1) {

                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TimelinePagerAdapter(getChildFragmentManager());
        // Pages are added in the order that goToPage and the listeners assume: position 0 is the
        // assignment page and position 1 the history page.
        pagerAdapter.addFragment(new AssignmentTeacherFragment(), "Assignment");
        pagerAdapter.addFragment(new AssignmentHistoryFragment(), "History");
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Gives the current page's tab the enable_tab size, on background and black text, and sets the
     * other tab to disable_tab size, off background and white text; positions other than 0 and 1
     * change nothing.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                assignmentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                assignmentTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                assignmentTab.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.black));

                assignmentHistoryTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                assignmentHistoryTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                assignmentHistoryTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));


                break;
            case 1:
                assignmentHistoryTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                assignmentHistoryTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                assignmentHistoryTab.setTextColor(ContextCompat.getColor(getActivity(),android.R.color.black));

                assignmentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                assignmentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                assignmentTab.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

                break;

        }
    }

    /**
     * Forwards each touch the container intercepts to onTouchDeteced and returns false from the
     * callback for every event.
     */
    private class TouchListener implements TouchLayout.OnInterceptTouchEventListener {
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {

            onTouchDeteced(event);
            return false;
        }
    }

    /**
     * Hides the keyboard only when the activity has a focused view and the manager was obtained;
     * with no focused view there is no window token to pass.
     */
    private void onTouchDeteced(MotionEvent motionEvent) {
        View view = (getActivity()).getCurrentFocus();
        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
