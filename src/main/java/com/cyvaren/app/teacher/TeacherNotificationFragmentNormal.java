/*
 * Shows the teacher home screen: a header with the school's badge, name and address above a
 * three-page pager (notifications, attendance, chat) whose custom text tabs are restyled to mark
 * the current page. On creation it fetches the school profile and registers the device's Firebase
 * token with the server. The profile is fetched again on every resume, saved to
 * SharedPreferenceManager and drawn from that saved copy, so the header shows cached data first
 * and refreshed data once the call returns. A logout popup sends a logout request and, on success,
 * clears local data and restarts at the login screen. When the host activity reports its calendar
 * prompt dismissed, a showcase sequence highlights two tabs.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.cyvaren.app.teacher.menu.item.attendance.tabs.AttendanceTabStaffFragment;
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
 * Receives showcase-dismissal callbacks from BaseTeacherActivity once onActivityCreated registers
 * it; only the calendar callback does anything here.
 */
public class TeacherNotificationFragmentNormal extends Fragment implements BaseTeacherActivity.OnTaptargetDismissListner {
    /**
     * These three TextViews are the visible tabs that goToPage restyles; they sit beside the
     * TabLayout and are not driven by it.
     */
    private TextView notificationTab;
    private TextView attendanceTab;
    private TextView messagesTab;
    private ImageView schoolIcon;
    private TextView schoolName;
    private TextView schoolAddress;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private TimelineTeacherPagerAdapterNormal myPagerAdapter;
    /**
     * Anchor view for the logout popup in showPopupLogout.
     */
    private View mainContainer;
    TabLayout tabLayout;
    /**
     * Created in onCreate, which runs before onCreateView reads the cached school info from it and
     * before any profile response saves into it.
     */
    SharedPreferenceManager sharedPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before getSchoolProfile is started, because its callback saves the profile
        // through this manager.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // onResume also calls getSchoolProfile, so a fresh start issues two profile requests.
        getSchoolProfile();

        // The success listener is bound to the activity, so the play-services task drops it when
        // that activity stops; failure to get a token is not handled.
        FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String deviceToken = instanceIdResult.getToken();
                                Log.e("DevoloTest", "token: " + deviceToken);
                                ApiInterface service = APIClient.getClient().create(ApiInterface.class);
                                // The registration result is ignored on success; only a network
                                // failure is surfaced, as a toast.
                                Call<BaseResponse> call = service.registerDevice(Constants.getHeaders(), deviceToken);
                                call.enqueue(new Callback<BaseResponse>() {
                                    @Override
                                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                    }
                                    @Override
                                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                                        // The fragment may be detached by the time the call fails,
                                        // and a toast needs a context.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume keeps the header current after returning from other screens.
        getSchoolProfile();
    }

    /**
     * Shows a progress dialog and enqueues the profile request; the callback hides the dialog and
     * then saves and shows the profile, shows a popup, logs out or toasts an error, depending on
     * the response.
     */
    public void getSchoolProfile() {
        new ShowDialog(getActivity()).show(true);

        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolProfileResponse>> call = service.getSchoolProfile(Constants.getHeaders());

        call.enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolProfileResponse>> call, Response<BaseResponse<GetSchoolProfileResponse>> response) {
                // When the fragment has no activity the callback returns before any view or
                // preference work.
                if (getActivity() == null) {
                    return;
                }
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    // A missing body or a no-connection flag leaves things as they are, so the
                    // header keeps any cached profile.
                    if (response.body() == null || response.body().isNoConnection()) {

                    } else {
                        if (response.body().isOk()) {
                            // The teachers list is replaced with an empty one before saving, so
                            // the stored profile never carries teacher entries.
                            response.body().getData().setTeachers(new ArrayList<>());
                            sharedPreferenceManager.saveSchoolInfo(response.body().getData());
                            // The header is drawn from the value read back from preferences, not
                            // from the response object itself.
                            updateUI(sharedPreferenceManager.getSchoolInfo());
                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    // For HTTP errors the error body is parsed as a BaseResponse to get the
                    // server's message; if parsing throws, the trace is printed and no toast
                    // appears.
                    Gson gson = new Gson();
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (baseResponse != null) {
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolProfileResponse>> call, Throwable t) {
                // The dialog is hidden before the activity check here, the reverse of the order in
                // onResponse.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast assumes the host is a BaseTeacherActivity; any other host throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((BaseTeacherActivity) getActivity()).registerOnTapTargetListner(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds the header and tab views, wires the pager to the TabLayout
        // and the custom tabs, and shows any cached profile.
        View v = inflater.inflate(R.layout.main_teach_fragment_normal, container, false);
        notificationTab = v.findViewById(R.id.notification_tab);
        attendanceTab = v.findViewById(R.id.assigment_tab);
        messagesTab = v.findViewById(R.id.messages_tab);
        tabContainer = v.findViewById(R.id.tab_container);
        mainContainer = v.findViewById(R.id.main_container);
        viewPager = v.findViewById(R.id.view_pager);
        tabLayout = v.findViewById(R.id.tabLayout);
        schoolIcon = v.findViewById(R.id.imageView8);
        schoolName = v.findViewById(R.id.textView8);
        schoolAddress = v.findViewById(R.id.class_field);

        // The adapter is set before setupWithViewPager so the TabLayout can take its tab titles
        // from the adapter.
        setupViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step when a TabLayout tab is tapped.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Opens the confirmation popup; no request is sent until the user confirms.
        v.findViewById(R.id.logout).setOnClickListener(v1 -> showPopupLogout());

        // Styles the first tab directly, because the page-change listener added below reports only
        // later page selections.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each page swipe restyles the custom tabs so the highlighted one matches the page
                // index.
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Shows the cached profile at once; on a first run with nothing saved the header stays
        // blank until the profile request returns.
        if (sharedPreferenceManager.getSchoolInfo() != null) {
            updateUI(sharedPreferenceManager.getSchoolInfo());
        }

        return v;
    }

    /**
     * The order of addFragment sets page indices 0, 1 and 2, which goToPage maps to the
     * notification, attendance and chat tabs, so reordering here requires reordering there.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new NotifTeacherFragment(), "Notification");
        adapter.addFragment(new AttendanceTabStaffFragment(), "Attendance");
        adapter.addFragment(new StaffChatFragment(), "Chat");

        viewPager.setAdapter(adapter);
    }

    /**
     * Runs a two-step guided tour, notification tab first and then attendance tab; the chat tab
     * gets no prompt.
     */
    private void showShowCaseview() {
        new TapTargetSequence(getActivity())
                .targets(
                        getTapTargetForView(notificationTab, 1, "Read announcements sent by the school.", "teacher_notification_tab_icon", 70),
                        getTapTargetForView(attendanceTab, 1, "Track Class & Gate Attendance History of students.", "teacher_attendance_icon_icon", 70)
                )
                .start();
    }

    /**
     * Picasso loads the badge asynchronously and crops it to a circle, while the text fields
     * update at once.
     */
    private void updateUI(GetSchoolProfileResponse scool) {
        Picasso.get().load(scool.getSchoolBadge()).transform(new CircleTransform()).into(schoolIcon);
        schoolAddress.setText(scool.getSchoolAddress());
        schoolName.setText(scool.getSchoolName());
    }

    /**
     * Highlights one of the three custom tabs: the chosen one gets the enabled size, the on
     * background and black text, the other two the disabled size, off background and white. For
     * example, position 2 enables messagesTab and disables the other two. Positions outside 0 to 2
     * leave the styling unchanged.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX
                // to avoid scaling it a second time.
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));

                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;

            case 1:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));

                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;

            case 2:
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                notificationTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                attendanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                attendanceTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                attendanceTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                messagesTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                messagesTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                messagesTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }

    /**
     * Builds a full-screen popup from the logout layout; confirming dismisses it and calls logout,
     * declining only dismisses it.
     */
    private void showPopupLogout() {

        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.logout_teacher_popup, null, false);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // The transparent background leaves all visuals to the inflated layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView yesField = view.findViewById(R.id.yes_field);
        TextView noField = view.findViewById(R.id.no_field);

        yesField.setOnClickListener(v -> {
            popupWindow.dismiss();
            logout();
        });
        noField.setOnClickListener(v -> popupWindow.dismiss());

        try {
            // If the window token is no longer valid, for example while the activity is finishing,
            // the exception is caught and the popup is simply not shown.
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logout request behind a progress dialog; only an ok body clears local data and
     * opens the login screen, and a body with only the logout flag hands off to Tools.logout.
     */
    public void logout() {
        new ShowDialog(getActivity()).show(true);


        ApiInterface service2 = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = service2.logout(Constants.getHeaders());


        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    // A missing body or a no-connection flag does nothing further, so the user
                    // stays signed in on this screen.
                    if (response.body() == null || response.body().isNoConnection()) {
                    } else  {
                        if (response.body().isOk()) {
                            // This local manager shadows the field; both are built from the same
                            // activity.
                            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
                            sharedPreferenceManager.logOut();
                            Intent parentSelectionIntent = new Intent(getActivity(), LoginActivity.class);
                            // Clearing the task removes the teacher screens, so pressing back from
                            // the login screen cannot return to them.
                            parentSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(parentSelectionIntent);
                        } else if (response.body().isLogout()) {
                           Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Mirrors the error handling in getSchoolProfile: the server's message is
                    // toasted when the error body parses, otherwise nothing is shown.
                    Gson gson = new Gson();
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (baseResponse != null) {
                        Toast.makeText(getActivity(), baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a styled prompt circling the given view with the description text; the id string is
     * the key passed to setOneTime and radius sets the target circle size.
     */
    public TapTarget getTapTargetForView(View v, int title, String description, String id, int radius) {
        return TapTarget.forView(v, description)
                  // Specify the color of the outer circle
                .outerCircleColor(R.color.blue_light)
                // Specify the alpha amount for the outer circle
                .outerCircleAlpha(0.96f)
                  // Specify the color of the target circle
                .targetCircleColor(R.color.white)
                  // Specify the title text size
                .titleTextSize(20)
                // Specify the title text color
                .titleTextColor(R.color.white)
                  // Specify the description text size
                .descriptionTextSize(10)
                  // Specify the description text color
                .descriptionTextColor(R.color.white)
                  // Specify a color for both the title and description text
                .textColor(R.color.white)
                  // Specify a typeface for the text
                .textTypeface(Typeface.SANS_SERIF)
                  // Specify the color of the dim layer
                .dimColor(R.color.colorPrimaryDark)
                  // Whether to draw a drop shadow
                .drawShadow(true)
                  // Specify whether to only show prompt once
                .setOneTime(true, id)
                  // Whether tapping outside the outer circle dismisses the view
                .cancelable(false)
                  // Whether to tint the target view's color
                .tintTarget(true)
                .transparentTarget(true)
                .targetRadius(radius);// Specify the target radius
    }

    /**
     * Starts this fragment's tour only after the host's calendar prompt is dismissed, so the two
     * tours do not overlap; the other two callbacks are no-ops.
     */
    @Override
    public void onCalendarTargetDismissed() {
        showShowCaseview();
    }

    @Override
    public void onNotificationTargetDismissed() {

    }

    @Override
    public void onMenuTargetDismissed() {

    }
}
