/*
 * Builds the suggestions screen. A header is filled from the saved user profile, and a two-tab
 * pager holds the suggestion form at page 0 and the mailbox at page 1. A saved suggestion count
 * drives an unread badge, which reaches 0 whenever the mailbox page is opened by tab, by swipe or
 * by a suggestion_reply push. The page indexes used by the tab listener, the push handling and the
 * page listener all depend on the order in which setupViewPager adds the two fragments.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class SuggestionFragment extends Fragment {
    private TextView notificationTab;
    private TextView classField;
    TimelinePagerAdapter myPagerAdapter;
    TabLayout tabLayout;
    private LinearLayout  notificationtablin;
    private SharedPreferenceManager preferenceManager;
    private TextView timelineTab, userName, unreadMailbox, divisionField;
    private ImageView userIcon;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.suggestion_fragment, container, false);

        // The back button goes through the activity's back handling rather than just closing this
        // fragment.
        root.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());
        preferenceManager = new SharedPreferenceManager(getActivity());
      userIcon = root.findViewById(R.id.user_image);
        tabLayout = root.findViewById(R.id.tabLayout);
       notificationtablin = root.findViewById(R.id.notification_tab_lin);
        userName = root.findViewById(R.id.user_name_field);
        classField = root.findViewById(R.id.class_field);
        divisionField = root.findViewById(R.id.division_field);
        unreadMailbox = root.findViewById(R.id.mailbox_unread);
        SharedPreferenceManager sharedPreferences = new SharedPreferenceManager(getActivity());
        // The header reads the logged-in user's saved profile. getUserInfo() must hold data here,
        // or the header fields cannot be filled.
        LoginResponse result = sharedPreferences.getUserInfo().getData();
        userName.setText(String.format("%s", result.getFullName()));
        Picasso.get().load(result.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", result.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", result.getDivisionArm()));

        timelineTab = root.findViewById(R.id.timeline_tab);
        notificationTab = root.findViewById(R.id.notification_tab);
        viewPager = root.findViewById(R.id.view_pager);
        // The pager's adapter must be set before setupWithViewPager, because the tabs take their
        // titles from that adapter.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 just switches the page. Any other tab switches only when the pager is not
                // already on page 1. It first hides the soft keyboard, then refreshes the adapter
                // and clears the suggestion count.
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(tab.getPosition());

                } else if (viewPager.getCurrentItem() != 1) {
                    if (getActivity() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hiding the keyboard needs a focused view for its window token. With no
                        // focus, or no input manager, this step is skipped.
                        if (inputManager != null && getActivity().getCurrentFocus() != null)
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    viewPager.setCurrentItem(tab.getPosition());
                    myPagerAdapter.notifyDataSetChanged();
                    preferenceManager.setSuggestionCount(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The badge starts hidden and shows only for a positive count. For example, a count of 3
        // shows "3" on the light badge background.
        unreadMailbox.setVisibility(View.GONE);
        if(preferenceManager.getSuggestionCount()>0){
            unreadMailbox.setVisibility(View.VISIBLE);
            unreadMailbox.setText(String.valueOf(preferenceManager.getSuggestionCount()));
            unreadMailbox.setBackgroundResource(R.drawable.unread_msg_parent);
        }


        // A push_type extra on the launching intent picks the opening page. "suggestion_reply"
        // opens the mailbox and clears the count, and any other value opens the form. With no
        // extra, the pager keeps its default page.
        String type = getActivity().getIntent().getStringExtra("push_type");
        if(type!=null)
        {
            if(type.equals("suggestion_reply")){
                viewPager.setCurrentItem(1);
                preferenceManager.setSuggestionCount(0);}
            else  viewPager.setCurrentItem(0);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageSelected(int position) {
                                                  // Reaching page 1 by swiping also refreshes the
                                                  // adapter and clears a positive suggestion count,
                                                  // just as tapping the tab does.
                                                  if(position ==1){
                                                      myPagerAdapter.notifyDataSetChanged();
                                                      viewPager.setCurrentItem(position);
                                                      if(preferenceManager.getSuggestionCount()>0){
                                                          preferenceManager.setSuggestionCount(0);
                                                      }
                                                  }
                                              }

                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }
                                          }
        );


        return root;
    }
    /**
     * The order of addFragment sets the page indexes: the form at 0 and the mailbox at 1. Calling
     * addFragment in a different order would change them.
     */
    private void setupViewPager(ViewPager viewPager) {


         myPagerAdapter = new TimelinePagerAdapter(getChildFragmentManager());
        myPagerAdapter.addFragment(new SuggestionTab1Fragment(), "Suggest/Complain");
        myPagerAdapter.addFragment(new MailBoxFragment(), "Mailbox");
        viewPager.setAdapter(myPagerAdapter);
    }


    /**
     * Restyles the two tab labels for the given page. The chosen label gets 16sp black text and
     * the nav_on background, and the other gets 14sp grey text and nav_off. The badge is re-shown
     * for a positive count, on a light background for page 0 and a dark one for page 1. Any other
     * position changes nothing.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                unreadMailbox.setVisibility(View.GONE);
                if(preferenceManager.getSuggestionCount()>0){
                    unreadMailbox.setVisibility(View.VISIBLE);
                    unreadMailbox.setText(String.valueOf(preferenceManager.getSuggestionCount()));
                    unreadMailbox.setBackgroundResource(R.drawable.unread_msg_parent);
                }
                timelineTab.setBackgroundResource(R.drawable.nav_on);
                notificationtablin.setBackgroundResource(R.drawable.nav_off);
               timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;
            case 1:
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                unreadMailbox.setVisibility(View.GONE);
                if(preferenceManager.getSuggestionCount()>0){
                    unreadMailbox.setVisibility(View.VISIBLE);
                    unreadMailbox.setText(String.valueOf(preferenceManager.getSuggestionCount()));
                    unreadMailbox.setBackgroundResource(R.drawable.unread_parent_dark);
                }
                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationtablin.setBackgroundResource(R.drawable.nav_on);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;

        }
    }


}
