/*
 * Hosts the parent timeline screen, made up of a school header, a three-page pager for
 * notifications, assignments and attendance with a tab strip, and a logout popup. On creation it
 * requests the school profile and gets the Firebase instance token to register the device. The
 * profile is saved in SharedPreferenceManager, and both that response and onCreateView's cached
 * copy feed updateUI. onCreateView builds the pager, picks the start page from the push_type
 * argument and restyles three separate tab labels through goToPage when the page changes. When the
 * host BaseActivity reports its calendar tap target dismissed, a showcase walks the three tabs,
 * and the logout popup's yes button calls the logout endpoint before opening LoginActivity.
 */
package com.cyvaren.app.parent.timeline;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.timeline.tab.AssignmentFragment;
import com.cyvaren.app.parent.timeline.tab.AttendancetabFragment;
import com.cyvaren.app.parent.timeline.tab.NotificationFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the tap-target listener so the host activity can chain its own showcase into this
 * one; only the calendar callback does anything here.
 */
public class MainFragment extends Fragment implements BaseActivity.OnTaptargetDismissListner {

    /**
     * Tab labels restyled by goToPage; they are separate from the TabLayout tabs, which
     * setupWithViewPager fills from the pager adapter.
     */
    private TextView notificationTab;
    private TextView assigmentTab;
    private TextView attendanceTab;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private TimelinePagerAdapter myPagerAdapter;
    /**
     * Package-private and read by showShowcaseViewforAttendance, which needs its three tabs; it is
     * set in onCreateView, before onActivityCreated registers for the showcase callback.
     */
    TabLayout tabLayout;

    /**
     * Header views written by updateUI; they stay null until onCreateView runs.
     */
    private ImageView schoolIcon;
    private TextView schoolName;
    private TextView schoolAddress;
    /**
     * Created in onCreate from the host activity and used both to save the fetched school profile
     * and to read the cached one.
     */
    SharedPreferenceManager sharedPreferenceManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before getSchoolProfile, whose success callback writes through it.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());

        // Starts the profile request as soon as the fragment is created; the result is saved and
        // shown through updateUI.
        getSchoolProfile();

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                // Runs only when the instance-id task succeeds; a failed task has
                                // no listener here, so no device registration is attempted then.
                                String token = instanceIdResult.getToken();
                                Log.e("DevoloTest", "token: " + token);

                                // Sends the token with the shared headers from Constants; the
                                // response is only logged by its HTTP message, and a failure only
                                // raises a toast.
                                APIClient.getClient()
                                        .create(ApiInterface.class)
                                        .registerDevice(Constants.getHeaders(), token)
                                        .enqueue(new Callback<BaseResponse>() {
                                            @Override
                                            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                                                Log.e("Token", response.message());
                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                                                // getActivity() returns null once the fragment is
                                                // detached, so the toast is skipped in that case.
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        });
    }

    /**
     * Requests the school profile asynchronously between ShowDialog show and hide calls; the
     * result goes only to preferences and the header, and nothing is returned to the caller.
     */
    public void getSchoolProfile() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient()
                .create(ApiInterface.class)
                .getSchoolProfile(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Response<BaseResponse<GetSchoolProfileResponse>> response) {
                        // Hidden first so every outcome of the response, including the error-body
                        // path, ends the dialog.
                        new ShowDialog(getActivity()).hide(true);
                        // isSuccessful covers HTTP 2xx codes; inside it the body's own flags pick
                        // the branch, and a body with none of isNoConnection, isOk or isLogout set
                        // does nothing.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // The teacher list is replaced with an empty list before
                                    // saving, so the stored profile carries no teachers from this
                                    // response.
                                    response.body().getData().setTeachers(new ArrayList<>());
                                    sharedPreferenceManager.saveSchoolInfo(response.body().getData());
                                    // Reads back the stored copy rather than the response object,
                                    // so the header shows what was saved.
                                    updateUI(sharedPreferenceManager.getSchoolInfo());
                                } else if (response.body().isLogout()) {
                                    // A body flagged as logout hands off to Tools.logout instead
                                    // of calling this class's server logout.
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            try {
                                // On non-2xx codes the error body is parsed with Gson as a
                                // BaseResponse so its message can be toasted; only
                                // JsonParseException is caught, and a null parse result shows
                                // nothing.
                                BaseResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                                if (errorResponse != null) {
                                    Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Throwable t) {
                        // Network or conversion failures also hide the dialog; appending an empty
                        // string means a null message still yields the text "null".
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        notificationTab = view.findViewById(R.id.notification_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        attendanceTab = view.findViewById(R.id.attendance_tab);
        tabContainer = view.findViewById(R.id.tab_container);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabLayout);

        // School info
        schoolIcon = view.findViewById(R.id.imageView8);
        // imageView8, textView8 and class_field hold the badge, name and address that updateUI
        // fills.
        schoolName = view.findViewById(R.id.textView8);
        schoolAddress = view.findViewById(R.id.class_field);

        //Set up pageViewer
        setupViewPager(viewPager);
        // Fixed mode spreads the three pages across the strip; setupWithViewPager then creates one
        // tab per adapter page and keeps tab and page selection in step.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Also moves the pager when a tab is selected; leaving or reselecting a tab needs no
        // action.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The logout button only opens a confirmation popup; the server call waits for the yes
        // button.
        view.findViewById(R.id.logout).setOnClickListener(v -> showPopupLogout());

        // Arguments may carry a push_type string that chooses the first page: for example
        // "gate_attendance" selects page 2, Attendance, while an unknown or empty value falls back
        // to page 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String push_type = bundle.getString("push_type");

            // TextUtils.isEmpty also rejects null, so equals is never called on a null push_type.
            if (!TextUtils.isEmpty(push_type) && push_type.equals("assignment")) {
                viewPager.setCurrentItem(1);
            } else if (!TextUtils.isEmpty(push_type) && push_type.equals("student_attendance")) {
                viewPager.setCurrentItem(2);
            } else if (!TextUtils.isEmpty(push_type) && push_type.equals("gate_attendance")) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            viewPager.setCurrentItem(0);
        }

        // Registered after the start page is set, so goToPage runs on later page changes and not
        // for that initial choice.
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

        // Fills the header from the last saved profile, so the view shows it without waiting for a
        // new response.
        if (sharedPreferenceManager.getSchoolInfo() != null) {
            updateUI(sharedPreferenceManager.getSchoolInfo());
        }

        return view;
    }

    /**
     * Adapter order fixes the page indexes used elsewhere: 0 Notification, 1 Assignment, 2
     * Attendance, matching goToPage, the push_type mapping and the showcase targets; the child
     * fragment manager scopes the pages to this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());

        adapter.addFragment(new NotificationFragment(), "Notification");
        adapter.addFragment(new AssignmentFragment(), "Assignment");
        adapter.addFragment(new AttendancetabFragment(), "Attendance");
        // Setting the adapter before setupWithViewPager is called lets the TabLayout build its
        // tabs from these three titles.
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows three targets in tab order, each with its own one-time id and radius, 70 dp for the
     * first and 60 dp for the others; getTabAt needs all three tabs to exist, which holds once
     * setupWithViewPager has run.
     */
    private void showShowcaseViewforAttendance() {
        TapTargetSequence sequence = new TapTargetSequence(getActivity())
                .targets(
                        getTapTargetForView(tabLayout.getTabAt(0).view, 1, "Read announcements sent by the school.",
                                "student_notification_tab_icon", 70),
                        getTapTargetForView(tabLayout.getTabAt(1).view, 2, "Follow up on your ward\u2019s homework.",
                                "student_assignment_tab_icon", 60),
                        getTapTargetForView(tabLayout.getTabAt(2).view, 3, "Know when your ward is in school or out of school, when in class and out of class, you can also check both class and gate attendance record of your ward.",
                                "student_attendance_tab_icon", 60)
                );
        sequence.start();
    }

    /**
     * Builds one styled tap target around the given view; id is the key passed to setOneTime and
     * targetRadius sets the circle size.
     */
    public TapTarget getTapTargetForView(View view, int count, String description, String id, int targetRadius) {
        return TapTarget.forView(view, description)
                .outerCircleColor(R.color.orange_color)
                .outerCircleAlpha(0.96F)          // Specify the alpha amount for the outer circle
                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)      // Specify the color of the title text
                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)  // Specify the color of the description text
                .textColor(R.color.white)            // Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                .dimColor(R.color.colorPrimaryDark)            // If set, will dim behind the view with the given color
                .drawShadow(true)                   // Whether to draw a drop shadow or not
                .setOneTime(true, id)
                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                .tintTarget(true)                   // Whether to tint the target view's color
                .transparentTarget(true)            // Specify whether the target is transparent (displays the content underneath)
                .targetRadius(targetRadius);                  // Specify the target radius (in dp)
    }

    /**
     * Needs the header views from onCreateView; Picasso loads the badge asynchronously, applies
     * CircleTransform and sets the image on schoolIcon, while name and address are set directly.
     */
    private void updateUI(GetSchoolProfileResponse schoolProfileResponse) {
        //School badge
        Picasso.get()
                .load(schoolProfileResponse.getSchoolBadge())
                .transform(new CircleTransform())
                .into(schoolIcon);

        schoolAddress.setText(schoolProfileResponse.getSchoolAddress());
        schoolName.setText(schoolProfileResponse.getSchoolName());

    }


    /**
     * Highlights the label for the given page index: the chosen one gets 16 sp, the nav_on
     * background and black text, the other two get 14 sp, nav_off and the navigation_disable
     * color. For example position 1 enlarges assigmentTab only, and any index other than 0, 1 or 2
     * changes nothing.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                notificationTab.setBackgroundResource(R.drawable.nav_on);
                assigmentTab.setBackgroundResource(R.drawable.nav_off);
                attendanceTab.setBackgroundResource(R.drawable.nav_off);

                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 1:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                notificationTab.setBackgroundResource(R.drawable.nav_off);
                assigmentTab.setBackgroundResource(R.drawable.nav_on);
                attendanceTab.setBackgroundResource(R.drawable.nav_off);

                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 2:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                assigmentTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                notificationTab.setBackgroundResource(R.drawable.nav_off);
                assigmentTab.setBackgroundResource(R.drawable.nav_off);
                attendanceTab.setBackgroundResource(R.drawable.nav_on);

                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }

    /**
     * Builds a new full-screen popup on each tap, with a transparent background so the inflated
     * layout provides the visible content.
     */
    private void showPopupLogout() {
        PopupWindow mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setAnimationStyle(R.style.MyAniam);
        View popupView;
        popupView = LayoutInflater.from(getActivity()).inflate(R.layout.logout_popup, null, false);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yesField = popupView.findViewById(R.id.yes_field);
        TextView noField = popupView.findViewById(R.id.no_field);

        // Dismissed before logout so the popup is gone before the request starts and before any
        // screen change it causes.
        yesField.setOnClickListener((v) -> {
            mPopupWindow.dismiss();
            logout();
        });

        noField.setOnClickListener((v) -> mPopupWindow.dismiss());

        // showAtLocation throws BadTokenException when the window token is no longer valid, for
        // example while the activity is finishing; the popup is then simply not shown.
        try {
            mPopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the server logout and clears local state only after an ok body; a network failure or
     * error response leaves local state unchanged apart from a toast.
     */
    public void logout() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient()
                .create(ApiInterface.class)
                .logout(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {

                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // A local SharedPreferenceManager is built here from the
                                    // activity, and logOut runs before LoginActivity starts.
                                    SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
                                    sharedPreferenceManager.logOut();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK finishes the existing task's
                                    // activities, so Back cannot return to this screen after
                                    // logout.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                            }
                        } else {
                            try {
                                BaseResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                                if (errorResponse != null) {
                                    Toast.makeText(getActivity(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Nothing follows the menu or notification targets; only the calendar target leads into this
     * fragment's sequence.
     */
    @Override
    public void onMenuTargetDismissed() {
    }

    @Override
    public void onNotificationTargetDismissed() {

    }

    @Override
    public void onCalendarTargetDismissed() {
        // The tab showcase starts only after the host activity's calendar target is dismissed,
        // chaining the two sequences.
        showShowcaseViewforAttendance();
    }

    /**
     * Registers after the view exists, so the showcase callback finds tabLayout set; the cast
     * requires the host activity to be a BaseActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).registerOnTapTargetListner(this);
    }
}
