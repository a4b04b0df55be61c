/*
 * Supplies the three edit pages (bio data, school, next of kin) and relays their navigation
 * buttons to one listener. getItem builds a new page for positions 0 to 2 from the profile passed
 * to the constructor and makes the adapter itself each page's listener. Every relay method
 * forwards to the OnPagerAdapterListener set by setListener, which the edit fragment sets before
 * attaching the adapter. Callbacks arriving while no listener is set are dropped by the null
 * checks.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

public class StaffEditProfilePagerAdapter extends FragmentStatePagerAdapter implements StaffNextOfKinEditFragment.OnStaffKinClickListener, StaffSchoolProfileEditFragment.OnSchoolProfileCtnClickListener, StaffBioDataEditFragment.OnBiodataNextClickListener {
    private final Context context;
    private final GetTeacherProfileResponse result;
    private OnPagerAdapterListener listener;

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter's data
        // set changes, rather than keep existing fragments.
        return POSITION_NONE;
    }


    public StaffEditProfilePagerAdapter(Context context, FragmentManager supportFragmentManager, GetTeacherProfileResponse result) {
        super(supportFragmentManager);
        this.context = context;
        this.result = result;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null; the count of 3 keeps the pager from asking for
        // them.
        switch (position) {
            case 0:
                StaffBioDataEditFragment staffBioDataEditFragment = new StaffBioDataEditFragment();
                staffBioDataEditFragment.setOnBioDataClickListener(this);
                staffBioDataEditFragment.setBioData(result.getBioData());
                return staffBioDataEditFragment;

            case 1:
                StaffSchoolProfileEditFragment staffSchoolProfileFragment = new StaffSchoolProfileEditFragment();
                staffSchoolProfileFragment.setSchool(result.getSchool());
                staffSchoolProfileFragment.setOnSchoolProfileListener(this);
                return staffSchoolProfileFragment;

            case 2:
                StaffNextOfKinEditFragment staffNextOfKinFragment = new StaffNextOfKinEditFragment();
                staffNextOfKinFragment.setNextOfKin(result.getNextOfKin());
                staffNextOfKinFragment.setListener(this);
                return staffNextOfKinFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public void onKinPreviousClicked() {
        if (listener != null)
            listener.onKinPreviousClicked();
    }

    @Override
    public void onKinNextClicked() {
        if (listener != null)
            listener.onKinNextClicked();
    }

    @Override
    public void onSchoolPreviousClicked() {
        if (listener != null)
            listener.onSchoolPreviousClicked();
    }

    @Override
    public void onSchoolNextClicked() {
        if (listener != null)
            listener.onSchoolNextClicked();
    }

    @Override
    public void onBiodataNextClicked() {
        if (listener != null)
            listener.onBiodataNextClicked();
    }


    /**
     * Implemented by StaffEditProfileFragment, which turns these events into page changes and, for
     * onKinNextClicked, the profile upload.
     */
    public interface OnPagerAdapterListener {
        void onKinPreviousClicked();

        void onKinNextClicked();

        void onSchoolPreviousClicked();

        void onSchoolNextClicked();

        void onBiodataNextClicked();
    }


    public void setListener(OnPagerAdapterListener listener) {
        this.listener = listener;
    }
}
