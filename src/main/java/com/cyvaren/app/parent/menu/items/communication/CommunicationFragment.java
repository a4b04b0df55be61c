package com.cyvaren.app.parent.menu.items.communication;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.communication.tab.MessagesCommunicationFragment;

/**
 * Two tabs above a pager: the staff the student can chat with, and the student's groups.
 */
public class CommunicationFragment extends Fragment {

    private TextView messagesTab;
    private TextView groupsTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communication_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) view.findViewById(R.id.screen_title)).setText(R.string.chat_communication_title);
        messagesTab = view.findViewById(R.id.notification_tab);
        groupsTab = view.findViewById(R.id.assigment_tab);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MessagesCommunicationFragment.newInstance(position == 1);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        messagesTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        groupsTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }
        });
        goToPage(0);
        return view;
    }

    private void goToPage(int position) {
        TextView on = position == 0 ? messagesTab : groupsTab;
        TextView off = position == 0 ? groupsTab : messagesTab;
        on.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        off.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        on.setBackgroundResource(R.drawable.nav_on);
        off.setBackgroundResource(R.drawable.nav_off);
        on.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        off.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
    }
}
