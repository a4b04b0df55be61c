/*
 * Shows the logged-in staff member's profile: a header filled from the user data held by
 * SharedPreferenceManager, and a three-page ViewPager filled from the server's profile reply.
 * onCreate starts the profile request. On a successful reply, updateUI builds a new
 * StaffProfilePagerAdapter and profileResponse keeps the data for the edit screen. goToPage keeps
 * the three tab labels in step with the pager; it runs from updateUI, at view creation and on
 * every page change, and tab clicks reach it through setCurrentItem. Returning RESULT_OK from the
 * edit screen triggers a second fetch, which also writes the new bio data into the stored user
 * info and refreshes the header.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileActivity;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaffProfileFragment extends Fragment {

    private ImageView userIcon;
    private TextView userName;
    private TextView userCountrie;
    private TextView userAddress;
    private TextView timelineTab;
    private TextView notificationTab;
    private TextView assigmentTab;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private StaffProfilePagerAdapter myPagerAdapter;
    private RelativeLayout relativeLayout;
    /**
     * Request code checked in onActivityResult to pick out the edit screen's result from any
     * others.
     */
    private static final int REQUEST_EDIT_PROFILE = 111;
    /**
     * Stays null until the first successful profile reply; the edit button passes whatever it
     * holds at click time as the "teacher_profile" extra.
     */
    private GetTeacherProfileResponse profileResponse;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists. Its callback runs later through enqueue, and
        // the updateUI it calls relies on viewPager, which onCreateView assigns.
        getStaffProfile(false);
    }

    private void updateUI(GetTeacherProfileResponse result) {
        // A fresh adapter is built for every successful reply, including the refetch after an
        // edit, so all three pages are rebuilt from the new result; goToPage(0) then matches the
        // tab highlight to the first page.
        myPagerAdapter = new StaffProfilePagerAdapter(getActivity(), getChildFragmentManager(), result);
        viewPager.setAdapter(myPagerAdapter);
        goToPage(0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_teacher_fragment, container, false);
        // The back button hands off to the activity's own back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> getActivity().onBackPressed());
        view.findViewById(R.id.camera).setVisibility(View.GONE);
        userIcon = view.findViewById(R.id.imageView8);
        userName = view.findViewById(R.id.textView8);
        userCountrie = view.findViewById(R.id.class_field);
        userAddress = view.findViewById(R.id.textView31);

        relativeLayout = view.findViewById(R.id.relative_camera);
        relativeLayout.setVisibility(View.GONE);
        view.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StaffEditProfileActivity.class);
                intent.putExtra("teacher_profile", profileResponse);
                startActivityForResult(intent, REQUEST_EDIT_PROFILE);

            }
        });

        // setProfileData only touches userIcon, userName, userCountrie and userAddress, so it can
        // run before the tab views below are looked up.
        setProfileData();

        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);


        viewPager = view.findViewById(R.id.view_pager);
        // Tab indexes match the adapter pages: 0 is bio data, 1 the school record and 2 the next
        // of kin. When the page actually changes, setCurrentItem fires onPageSelected, which
        // restyles the tabs.
        timelineTab.setOnClickListener(view1 -> viewPager.setCurrentItem(0));
        notificationTab.setOnClickListener(view1 -> viewPager.setCurrentItem(1));
        assigmentTab.setOnClickListener(view1 -> viewPager.setCurrentItem(2));

        // Must run after the three tab views are assigned, because goToPage restyles all of them.
        goToPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                goToPage(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * Reads the stored login data rather than the fetched profile, so the header shows what was
     * saved at login or by saveUserData. Picasso loads the avatar URL, applies CircleTransform and
     * puts the result into userIcon.
     */
    private void setProfileData() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        BaseResponse<LoginResponse> userData = sharedPreferenceManager.getUserInfo();
        LoginResponse result = userData.getData();
        Picasso.get().load(result.getAvatar())
                .transform(new CircleTransform())
                .into(userIcon);
        userName.setText(String.format("%s", result.getFullName()));
        // userCountrie shows the user type, not a country.
        userCountrie.setText(result.getUserType());
        userAddress.setText(result.getAddress());
    }

    /**
     * Highlights the selected tab with bg_yellow_line and white text, and gives the other two a
     * transparent background and navigation_disable text. For example, position 1 highlights
     * notificationTab only. A position outside 0 to 2 changes nothing.
     */
    private void goToPage(int postion) {
        switch (postion) {
            case 0: {
                timelineTab.setBackgroundResource(R.drawable.bg_yellow_line);
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                assigmentTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));

                break;
            }
            case 1: {
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundResource(R.drawable.bg_yellow_line);
                assigmentTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;
            }
            case 2: {
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                assigmentTab.setBackgroundResource(R.drawable.bg_yellow_line);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the edit screen refetches, passing true so the reply also
        // updates the stored user data; any other result leaves the screen as it is.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            getStaffProfile(true);
        }
    }

    private void getStaffProfile(boolean isEdited) {
        // A new ShowDialog is built for show and again for hide; onFailure also calls hide.
        new ShowDialog(getActivity()).show(true);
        // enqueue returns at once, and Retrofit later runs exactly one of onResponse or onFailure
        // on the main thread.
        APIClient.getClient()
                .create(ApiInterface.class)
                .getProfile(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetTeacherProfileResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<GetTeacherProfileResponse>> call, @NonNull Response<BaseResponse<GetTeacherProfileResponse>> response) {
                        // getActivity() is null if the fragment is detached before the reply
                        // arrives; such a reply only takes the dialog down.
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        // Cases are tried in order. A non-2xx status shows an error message, and a
                        // 2xx reply with no body does nothing beyond hiding the dialog. A body is
                        // then checked for no-connection, then ok, then logout, and any other
                        // status logs the user out.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // updateUI runs before profileResponse is set, but both
                                    // receive the same getData() result, so the order does not
                                    // change what is shown.
                                    updateUI(response.body().getData());
                                    profileResponse = response.body().getData();
                                    if (isEdited) {
                                        saveUserData(profileResponse.getBioData());
                                    }
                                } else if (response.body().isLogout()) {
                                    // On a logout status, a reply that carries a school name shows
                                    // the popup from Tools.showPopupSuccess instead of logging out
                                    // directly.
                                    if (response.body().getSchool_name() != null) {
                                        Tools.showPopupSuccess(response.body(), getActivity());
                                    } else {
                                        Tools.logout(getActivity());
                                    }
                                } else {
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            // Reads the error body as a BaseResponse to show its message; a body
                            // that is empty or not JSON shows the HTTP status message.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = (new Gson()).fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<GetTeacherProfileResponse>> call, @NonNull Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) return;
                        // Prefixing "" turns a null t.getMessage() into the text "null", so
                        // makeText always receives a string.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Copies the edited bio data into the stored LoginResponse and saves it, so the header, which
     * reads only stored data, reflects the edit; the setProfileData call at the end redraws the
     * header at once. A blank middle name keeps the stored one, while address, country, avatar,
     * first and last name and email are overwritten with whatever the bio data holds.
     */
    private void saveUserData(GetTeacherProfileResponse.BioData bioData) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        BaseResponse<LoginResponse> userData = sharedPreferenceManager.getUserInfo();
        LoginResponse loginResponse = userData.getData();
        loginResponse.setAddress(bioData.address);
        loginResponse.setCountry(bioData.country);
        loginResponse.setAvatar(bioData.avatar);
        loginResponse.setFirstName(bioData.firstName);
        if (!TextUtils.isEmpty(bioData.middleName)) {
            loginResponse.setMiddleName(bioData.middleName);
        }
        loginResponse.setLastName(bioData.lastName);
        loginResponse.setEmail(bioData.email);
        userData.setData(loginResponse);
        sharedPreferenceManager.setUserInfo(userData);
        setProfileData();
    }
}
