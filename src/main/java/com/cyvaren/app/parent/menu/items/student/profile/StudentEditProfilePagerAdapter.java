/*
 * Supplies the pages of the student profile edit screen to a ViewPager and relays a page's next
 * click to the hosting screen. It serves a single page, an EditBioDataFragment built from the bio
 * data and parent list of the edit page response. The adapter registers itself as that fragment's
 * click listener and forwards each click to an OnPagerAdapterListener set through
 * setOnPagerAdapterListener.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;

import java.util.ArrayList;

public class StudentEditProfilePagerAdapter extends FragmentStatePagerAdapter implements EditBioDataFragment.EditBiodataClickedListener {

    /**
     * Callbacks the host implements; this adapter calls only onBiodataNextClicked.
     */
    public interface OnPagerAdapterListener {
        void onBiodataNextClicked();

        void onParentBackClicked();

        void onParentSaveClicked();
    }

    private final Context context;
    private final GetEditProfilepageResponse result;

    private OnPagerAdapterListener pagerAdapterListener;

    public StudentEditProfilePagerAdapter(final Context context,
                                          final FragmentManager fragmentManager,
                                          final GetEditProfilepageResponse result) {
        super(fragmentManager);

        this.context = context;
        this.result = result;
    }

    /**
     * A count of 1 means the pager only ever requests position 0.
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * POSITION_NONE makes the pager drop and recreate its pages on notifyDataSetChanged, so they
     * are rebuilt from result.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                EditBioDataFragment editBioDataFragment = new EditBioDataFragment();
                // Passes the adapter as listener together with the response data; the cast fails
                // at runtime unless getParents returns an ArrayList.
                editBioDataFragment.setNextbiodatalistener(this, result.bioData, (ArrayList) result.getParents());
                return editBioDataFragment;
            case 1:
                return null;
        }
        return null;
    }

    @Override
    public void onNextbiodataclicked() {
        // When no listener is set yet, the click is dropped.
        if (pagerAdapterListener != null) {
            pagerAdapterListener.onBiodataNextClicked();
        }
    }

    public void setOnPagerAdapterListener(final OnPagerAdapterListener pagerAdapterListener) {
        this.pagerAdapterListener = pagerAdapterListener;
    }
}
