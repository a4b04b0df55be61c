/*
 * Shows a student's profile. The header comes from the stored login user at once, and the three
 * tabbed pages come from the profile request, which sets a new pager adapter when it answers. Tab
 * clicks move the pager and page changes restyle the tabs, so the two stay in step. Edit starts
 * StudentProfileEditActivity for a result; a RESULT_OK reply re-reads the header from storage and
 * fetches the profile again.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Student profile screen: header from the stored login user, three pages (bio data, school
 * profile, parents) from the profile request; Edit opens the editor and a saved edit reloads.
 */
public class StudentProfileFragment extends Fragment {

    /**
     * Lets onActivityResult tell the editor's result apart from other results.
     */
    private static final int REQUEST_EDIT_PROFILE = 112;

    private ImageView userIcon;
    private TextView userName, classField, divisionField;
    private TextView bioDataTab, schoolTab, parentsTab;
    private ViewPager viewPager;
    private StudentProfilePagerAdapter myPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        bioDataTab = view.findViewById(R.id.timeline_tab);
        schoolTab = view.findViewById(R.id.notification_tab);
        parentsTab = view.findViewById(R.id.assigment_tab);
        viewPager = view.findViewById(R.id.view_pager);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        view.findViewById(R.id.edit_profile).setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), StudentProfileEditActivity.class), REQUEST_EDIT_PROFILE));

        // Tab indices match the adapter's order: 0 bio data, 1 school profile, 2 parents.
        bioDataTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        schoolTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        parentsTab.setOnClickListener(v -> viewPager.setCurrentItem(2));
        // Swipes reach the tabs through this listener; a tab click moves the pager with
        // setCurrentItem, and the page change then restyles the tabs here.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }
        });

        // Header from storage first, tabs styled for page 0, then the request; the pager has no
        // pages until that request answers.
        setProfileData();
        goToPage(0);
        getStudentProfile();
        return view;
    }

    /**
     * Fills the header from the stored login user, so it shows before the request returns.
     */
    private void setProfileData() {
        LoginResponse user = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", user.getFullName()));
        classField.setText(String.format("Class: %s", user.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", user.getDivisionArm()));
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.get().load(user.getAvatar()).transform(new CircleTransform()).into(userIcon);
        }
    }

    private void updateUI(GetProfileResponse result) {
        // A new adapter each load, so the pages show the fresh result.
        myPagerAdapter = new StudentProfilePagerAdapter(getActivity(), getChildFragmentManager(), result);
        viewPager.setAdapter(myPagerAdapter);
        // Tabs go back to page 0 so they match the new adapter's first page.
        goToPage(0);
    }

    /**
     * Highlights the chosen tab (nav_on, black, 16sp) and dims the other two.
     */
    private void goToPage(int position) {
        // A position outside 0 to 2 dims all three tabs.
        TextView[] tabs = {bioDataTab, schoolTab, parentsTab};
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == position;
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, on ? 16 : 14);
            tabs[i].setBackgroundResource(on ? R.drawable.nav_on : R.drawable.nav_off);
            tabs[i].setTextColor(ContextCompat.getColor(getActivity(), on ? android.R.color.black : R.color.navigation_disable));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the editor with back, leaves the screen as it is.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            // The editor has already stored the new name and address in the login user.
            setProfileData();
            getStudentProfile();
        }
    }

    private void getStudentProfile() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient()
                .create(ApiInterface.class)
                .getProfil(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<GetProfileResponse>> call, @NonNull Response<BaseResponse<GetProfileResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // The view is needed too, because updateUI sets a new adapter on
                        // viewPager.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    updateUI(response.body().getData());
                                } else if (response.body().isLogout()) {
                                    // A logout reply that carries a school name shows
                                    // Tools.showPopupSuccess instead; without one the user is
                                    // logged out.
                                    if (response.body().getSchool_name() != null) {
                                        Tools.showPopupSuccess(response.body(), getActivity());
                                    } else {
                                        Tools.logout(getActivity());
                                    }
                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Unlike the editor, this screen shows nothing when the error body
                            // does not parse.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException ignored) {
                            }
                            if (baseResponse != null) {
                                Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<GetProfileResponse>> call, @NonNull Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        // Shows the text null when the throwable has no message.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
