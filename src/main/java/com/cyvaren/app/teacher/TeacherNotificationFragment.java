/*
 * Builds a teacher home screen: a school header with badge, name and address, a four-tab pager and
 * a logout button. In onCreate it requests the school profile, saves it to shared preferences with
 * its teacher list emptied and fills the header from that stored copy; onCreateView also fills the
 * header from any copy already stored, so the header can appear before the request returns.
 * onCreate also fetches the Firebase instance token and registers it with the server. Logout goes
 * through a confirmation popup and then a server request that, on success, clears preferences and
 * starts LoginActivity in a fresh task. The fragment registers itself with its host activity as a
 * tap-target dismissal listener.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterFragmentTab;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mobiona.showcaseview.TapTarget;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherNotificationFragment extends Fragment implements BaseTeacherActivity.OnTaptargetDismissListner {
    private ViewPager viewPager;

    private TimelineTeacherPagerAdapter myPagerAdapter;
    private TabLayout tabContainer;
    private View mainContainer;
    /**
     * Created in onCreate and shared by the network callbacks and onCreateView.
     */
    SharedPreferenceManager sharedPreferenceManager;

    private CircleImageView schoolIcon;
    private TextView schoolName;
    private TextView schoolAddress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this manager is ready when onCreateView reads the
        // stored school info.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());

        getSchoolProfile();

        // Passing the activity ties the success listener to that activity's lifecycle, so it is
        // removed when the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("DevoloTest", "token received");
                // The token is sent with the common headers; any server answer is ignored and only
                // a transport failure is reported to the user.
                APIClient.getClient().create(ApiInterface.class).registerDevice(Constants.getHeaders(),newToken).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        if (getActivity() != null) {
                            // Prefixing "" turns a null exception message into the text "null"
                            // instead of passing null to makeText.
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a progress dialog, requests the school profile and, in the callback, hides the dialog
     * and branches on HTTP success, the no-connection flag, then the ok and logout flags of the
     * body.
     */
    public void getSchoolProfile() {
        //-----add dialog------------
        final ShowDialog dialog = new ShowDialog(getActivity());
        dialog.show(true);
        //-----add dialog------------

        APIClient.getClient().create(ApiInterface.class).getSchoolProfile(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Response<BaseResponse<GetSchoolProfileResponse>> response) {

                //-----dismiss dialog------------
                ShowDialog dialog = new ShowDialog(getActivity());
                // The dialog is hidden through a newly created ShowDialog here, whereas onFailure
                // uses the captured one.
                dialog.hide(true);
                //-----dismiss dialog------------

                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        //---------No Internet------------
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            //---------No Internet------------

                            if (response.body().isOk()) {

                                // school info
                                response.body().getData().setTeachers(new ArrayList<>());
                                // The teacher list is set to an empty list before saving, so the
                                // stored profile never carries teachers; the header then reads the
                                // stored copy back, showing exactly what was saved.
                                sharedPreferenceManager.saveSchoolInfo(response.body().getData());
                                updateUI(sharedPreferenceManager.getSchoolInfo());


                            } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                                Tools.showPopupSuccess(response.body(), getActivity());
                            } else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // Non-2xx answer: the error body is parsed as a BaseResponse, and malformed
                    // JSON is caught so nothing is shown rather than crashing.
                    Gson gson = new Gson();
                    BaseResponse errResponse = null;
                    try {
                        errResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errResponse = null;
                    }
                    if (errResponse != null) {
                        Toast.makeText(getActivity(), errResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Throwable t) {
                // Transport failure, such as no network or a timeout, hides the captured dialog
                // and shows the exception message.
                dialog.hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseTeacherActivity) getActivity()).registerOnTapTargetListner(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_teach_fragment, container, false);

        tabContainer = (TabLayout) v.findViewById(R.id.tab_container);
        mainContainer = v.findViewById(R.id.main_container);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);

        schoolIcon = (CircleImageView) v.findViewById(R.id.imageView8);
        schoolName = (TextView) v.findViewById(R.id.textView8);

        schoolAddress = (TextView) v.findViewById(R.id.class_field);

        // The adapter must be set before setupWithViewPager, because that call builds the tabs
        // from the adapter's pages and titles.
        setupViewPager(viewPager);

        // Fixed mode gives each of the four tabs an equal share of the width with no scrolling.
        tabContainer.setTabMode(TabLayout.MODE_FIXED);
        tabContainer.setupWithViewPager(viewPager);

        //-----click logout------------
        View logOut = v.findViewById(R.id.logout);
        logOut.setOnClickListener(view -> {
            showPopupLogout();
        });
        //-----click logout------------

        tabContainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the page at the same index, tab order
                // matching the order fragments were added.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A profile saved by an earlier request fills the header immediately; a fresh response
        // later overwrites it through updateUI.
        if (sharedPreferenceManager.getSchoolInfo() != null) {
            updateUI(sharedPreferenceManager.getSchoolInfo());
        }

        return v;
    }


    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        // Page order fixes tab positions: 0 Notification, 1 Profile, 2 Transfer Letter, 3 Chat;
        // each call creates new fragment instances.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new NotifTeacherFragment(), "Notification");
        adapter.addFragment(new GoToStaffProfile(), "Profile");
        adapter.addFragment(new TransferLetterFragmentTab(), "Transfer Letter");
        adapter.addFragment(new StaffChatFragment(), "Chat");

        viewPager.setAdapter(adapter);


    }


    private void goToPage(int position) {


    }


    /**
     * Picasso loads the badge asynchronously and crops it to a circle before setting it; data must
     * be non-null, since every field is read from it.
     */
    private void updateUI(GetSchoolProfileResponse data) {
        Picasso.get()
                .load(data.getSchoolBadge())
                .transform(new CircleTransform())
                .into(schoolIcon);
        schoolAddress.setText(data.getSchoolAddress());
        schoolName.setText(data.getSchoolName());
    }

    private void showPopupLogout() {
        // The popup fills the screen over a transparent background, so the inflated layout
        // provides the visible dialog; outside touches dismiss it.
        final PopupWindow popup = new PopupWindow(getActivity());
        popup.setAnimationStyle(R.style.MyAniam);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.logout_teacher_popup, null, false);
        popup.setContentView(view);

        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yes = (TextView) view.findViewById(R.id.yes_field);
        TextView no = (TextView) view.findViewById(R.id.no_field);

        yes.setOnClickListener(v -> {
            popup.dismiss();
            // Dismissing first keeps the popup from staying on screen while the logout request and
            // its progress dialog run.
            logout();
        });

        no.setOnClickListener(view1 -> {
            popup.dismiss();
        });

        // showAtLocation throws BadTokenException when the activity's window is no longer valid;
        // catching it skips the popup instead of crashing.
        try {
            popup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logout request behind a progress dialog; only an ok body clears local data and
     * returns to the login screen.
     */
    public void logout() {
        //-----add dialog------------
        final ShowDialog dialog = new ShowDialog(getActivity());
        dialog.show(true);
        //-----add dialog------------

        APIClient.getClient().create(ApiInterface.class).logout(Constants.getHeaders()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {

                //-----dismiss dialog------------
                ShowDialog dialog = new ShowDialog(getActivity());
                dialog.hide(true);
                //-----dismiss dialog------------


                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        //---------No Internet------------
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            //---------No Internet------------

                            if (response.body().isOk()) {
                                SharedPreferenceManager prefManager = new SharedPreferenceManager(getActivity());
                                // Preferences are cleared before navigating, so LoginActivity
                                // starts with no stored session.
                                prefManager.logOut();

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity of the
                                // current task, so Back cannot return to teacher screens after
                                // logout.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            } else if (response.body().isLogout()) {
                                // A body with the logout flag hands off to Tools.logout; a body
                                // that is neither ok nor logout only hides the dialog.
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse errResponse = null;
                    try {
                        errResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errResponse = null;
                    }
                    // Shows the parsed server message when the error body parses, otherwise the
                    // HTTP status message of the response.
                    Toast.makeText(getActivity(), errResponse != null ? errResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                dialog.hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showShowCaseview(){

    }

    /**
     * Builds a one-time tap target on the given view: desc is its main text, length becomes the
     * target radius, and code is passed to setOneTime with true.
     */
    public TapTarget getTapTargetForView(View v, int position, String desc, String code, int length) {
        return TapTarget.forView(v, desc)
                // All options below are optional
                .outerCircleColor(R.color.blue_light)      // Specify a color for the outer circle
                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)  // Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.colorPrimaryDark)            // If set, will dim behind the view with 30% opacity of the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .setOneTime(true, code)
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(length);
    }

    @Override
    public void onMenuTargetDismissed() {

    }

    @Override
    public void onNotificationTargetDismissed() {

    }

    @Override
    public void onCalendarTargetDismissed() {
        // Only the calendar dismissal triggers a follow-up here; the menu and notification
        // dismissals take no action.
        showShowCaseview();
    }
}
