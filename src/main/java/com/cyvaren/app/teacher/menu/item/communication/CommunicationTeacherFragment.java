/*
 * A ViewPager of CommunicationTeacherPagerAdapter pages sits under two text tabs. A tab tap moves
 * the pager, and a page change restyles the tabs through goToPage. onAttachFragment registers each
 * child page as a count listener. Their callbacks rebuild both tab titles from the unread totals
 * stored in SharedPreferenceManager, not from values passed in. The three view fields are set in
 * onCreateView and used later by the listeners and updateTabTitles.
 */
package com.cyvaren.app.teacher.menu.item.communication;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupMessagesCommunicationTeacherFragmentNormal;
import com.cyvaren.app.teacher.menu.item.communication.tabs.MessagesCommunicationTeacherFragmentNormal;

/**
 * Two tabs above a pager: the students' chat rooms and the groups. Each tab shows its unread
 * total as the pages report it.
 */
public class CommunicationTeacherFragment extends Fragment implements
        MessagesCommunicationTeacherFragmentNormal.OnPersonalChatCountListener,
        GroupMessagesCommunicationTeacherFragmentNormal.OnGroupChatCountListener {

    private TextView studentsTab;
    private TextView groupsTab;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communication_teacher_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) view.findViewById(R.id.screen_title)).setText(R.string.chat_communication_title);
        studentsTab = view.findViewById(R.id.notification_tab);
        groupsTab = view.findViewById(R.id.assigment_tab);
        viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager makes the pages children of this fragment, which is what lets
        // onAttachFragment see them and register this fragment as their listener.
        viewPager.setAdapter(new CommunicationTeacherPagerAdapter(getChildFragmentManager()));
        studentsTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        groupsTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the first tab is styled
        // here by hand.
        goToPage(0);
        updateTabTitles();
        return view;
    }

    /**
     * Every page the pager attaches, including pages restored after a configuration change,
     * reports its unread total here.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Only the two known page types get the listener; any other child is ignored.
        if (childFragment instanceof MessagesCommunicationTeacherFragmentNormal) {
            ((MessagesCommunicationTeacherFragmentNormal) childFragment).setListener(this);
        } else if (childFragment instanceof GroupMessagesCommunicationTeacherFragmentNormal) {
            ((GroupMessagesCommunicationTeacherFragmentNormal) childFragment).setListener(this);
        }
    }

    private void goToPage(int position) {
        // The selected tab gets the larger 16sp text, the "on" drawable and black text. The other
        // tab gets 14sp, the "off" drawable and white text.
        TextView on = position == 0 ? studentsTab : groupsTab;
        TextView off = position == 0 ? groupsTab : studentsTab;
        on.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        off.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        on.setBackgroundResource(R.drawable.small_teacher_tab_on);
        off.setBackgroundResource(R.drawable.small_teacher_tab_off);
        on.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        off.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    private void updateTabTitles() {
        // A page can report before onCreateView has set the tabs, for example when it is restored
        // early, or after this fragment has left its activity. Both cases return without touching
        // the views.
        if (studentsTab == null || getActivity() == null) {
            return;
        }
        SharedPreferenceManager spm = new SharedPreferenceManager(getActivity());
        studentsTab.setText(withCount(getString(R.string.chat_tab_students), spm.getTotalPersonalUnreadCount()));
        groupsTab.setText(withCount(getString(R.string.chat_tab_groups), spm.getTotalGroupUnreadCount()));
    }

    private static String withCount(String title, int count) {
        // For example, "Students" with 3 unread becomes "Students (3)", while a count of 0 or less
        // leaves the title bare.
        return count > 0 ? title + " (" + count + ")" : title;
    }

    @Override
    public void setPersonalChatCount() {
        updateTabTitles();
    }

    @Override
    public void onGroupChatCount() {
        updateTabTitles();
    }
}
