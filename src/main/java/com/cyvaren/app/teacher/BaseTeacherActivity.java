/*
 * Base screen for the teacher side. It hosts a fragment container with a bottom navigation bar and
 * three menu containers that swap in the notification, menu and calendar fragments, while
 * subclasses pick the first fragment, the menu position and whether the bar shows. On creation it
 * loads the current session term status from the server into two text views. It also subscribes to
 * an RxBus stream, so each ON_START lifecycle event re-checks the device clock and refreshes
 * whether the signed-in teacher is a class teacher. A connectivity receiver, registered between
 * onResume and onPause, toggles an offline banner, and a clock gap reported by the application
 * opens a dialog that ends the process.
 */
package com.cyvaren.app.teacher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.teacher.calendar.CalendarTeacherFragment;
import com.cyvaren.app.teacher.menu.MainTeacherFragment;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.truetime.RxBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

import io.reactivex.disposables.Disposable;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseTeacherActivity extends AppCompatActivity {

    /**
     * Bottom bar found in onCreate; setMenuVisibility only works after onCreate has assigned it,
     * because before that navigation is null.
     */
    BottomNavigationView navigation;

    public void setMenuVisibility(int visibility) {
        navigation.setVisibility(visibility);
    }

    /**
     * Each known item replaces the container's fragment with a new instance without adding to the
     * back stack, so tab switches do not pile up Back history. Returning true tells
     * BottomNavigationView to show the item as selected; any other id returns false and the
     * selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_shop:
                    TeacherNotificationFragmentNormal nextFrag = new TeacherNotificationFragmentNormal();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, nextFrag)
                            .commit();
                    return true;
                case R.id.navigation_gifts:
                    MainTeacherFragment classNoFragment = new MainTeacherFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, classNoFragment)
                            .commit();
                    return true;

                case R.id.navigation_cart:
                    CalendarTeacherFragment calendarTeacherFragment = new CalendarTeacherFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, calendarTeacherFragment)
                            .commit();
                    return true;
            }
            return false;
        }
    };

    private View profileContainer;
    private View settingList;
    private View supportList;
    private RelativeLayout instructionContainer;
    private RelativeLayout setupContainer;
    private RelativeLayout notifContainer;
    /**
     * Supplies the fragment shown first; onCreate shows it only on a fresh start, not when the
     * activity is recreated with saved state.
     */
    public abstract Fragment getCurrentFragment();
    public abstract String getCurrentName();
    private View ordersList;
    private View menuContainer;
    /**
     * Offline banner, made visible by onConnetionStatusChange when no network is connected and
     * hidden otherwise.
     */
    private RelativeLayout relativeLayoutConnection;
    /**
     * Single listener set through registerOnTapTargetListner; a later registration replaces the
     * earlier one.
     */
    private OnTaptargetDismissListner onTaptargetDismissListner;
    private TextView sessonDatatext;
    private TextView sessonStatustext;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so banner updates happen only while the
        // activity is in the foreground.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * Subscription to the RxBus stream, created in onCreate and disposed in onDestroy so events
     * stop reaching a destroyed activity.
     */
    private Disposable lifecycleDisposable;


    @Override
    protected void onDestroy() {
        lifecycleDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Unlike onPause, this tolerates a receiver that is not registered: Android throws
     * IllegalArgumentException in that case, which is caught and logged here.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; each pause removes the receiver that the next
        // resume adds back.
        unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    /**
     * Created in onCreate before onResume registers it, so it is set by the time registration
     * happens.
     */
    private BroadcastReceiver mNetworkReceiver;
    private static final String TAG = "Devolo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_teacher_activity);

        // Stores the application context in shared static state on Constants, for code that has no
        // activity at hand.
        Constants.context=getApplicationContext();
        menuContainer = findViewById(R.id.relativeLayout2);
        sessonDatatext = findViewById(R.id.sessonsdatatext);
        sessonStatustext = findViewById(R.id.sessonstatustext);
        navigation = findViewById(R.id.navigation);
        relativeLayoutConnection = findViewById(R.id.relativelayout_connection);
        // Visibility comes from the overridable menuVisibility, which returns VISIBLE by default.
        navigation.setVisibility(menuVisibility());
        mNetworkReceiver = new NetwrokChangeBroadCastReceiver();
        // Must follow setContentView, since initMenu looks up views in the inflated layout and
        // wires the three containers' clicks.
        initMenu();
        // Starts the term-status request at once; the views it fills were looked up just above, so
        // the async callback finds them assigned.
        setCurrentTermStatus();

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setItemIconTintList(null);

        // With saved state the FragmentManager restores the previous fragments, so showing the
        // first fragment again is skipped. saveHistoryForFirstFragment decides whether that first
        // transaction joins the back stack.
        if (getCurrentFragment() != null && savedInstanceState == null) {
            getFragment(getCurrentFragment(), saveHistoryForFirstFragment());
        }

        // Status bar and navigation bar colours can only be set from API 21 upward.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
        }

        // Subscribes last, after the views and the receiver exist, because an event can open a
        // dialog and start a request.
        subscribeForLifecycleEvent();
    }

    /**
     * Shows the loading dialog, sends the term-status request asynchronously with the shared
     * headers, and hides the dialog in both callbacks. A successful body leads to one of three
     * outcomes: the no-connection flag gives a "No Internet" toast, isOk fills the two session
     * views, and anything else logs the user out. A null body does nothing.
     */
    private void setCurrentTermStatus() {
        new ShowDialog(BaseTeacherActivity.this).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<SessionTermstatus>> call = apiService.getCurrentsessiontermStatus(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<SessionTermstatus>>() {
            @Override
            public void onResponse(Call<BaseResponse<SessionTermstatus>> call, Response<BaseResponse<SessionTermstatus>> response) {
                new ShowDialog(BaseTeacherActivity.this).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(BaseTeacherActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                updateSessionStatusView(response.body().getData());

                            } else {
                                Tools.logout(BaseTeacherActivity.this);
                            }
                        }
                    }
                } else {
                    // For a non-2xx response, the error body is parsed as a BaseResponse and its
                    // message is toasted. If the JSON cannot be parsed, errorBody stays null and
                    // nothing is shown.
                    Gson gson = new Gson();
                    BaseResponse errorBody = null;
                    try {
                        errorBody = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (errorBody != null) {
                        Toast.makeText(BaseTeacherActivity.this, errorBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<SessionTermstatus>> call, Throwable t) {
                new ShowDialog(BaseTeacherActivity.this).hide(true);
                // Prefixing "" turns a null message into the text "null" rather than passing null
                // to the toast.
                Toast.makeText(BaseTeacherActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The two fields go straight into the text views found in onCreate.
     */
    private void updateSessionStatusView(SessionTermstatus data) {
        sessonStatustext.setText(data.sessionstatus);
        sessonDatatext.setText(data.sessiontermdata);
    }

    /**
     * Runs only when the activity is a TeacherNotificationActivity. It highlights the
     * notification, menu and calendar containers in that order, and when the sequence finishes it
     * tells the registered listener, if any, through onCalendarTargetDismissed. Individual steps
     * and cancellation do nothing.
     */
    private void showShowcaseView() {
        if (this instanceof TeacherNotificationActivity) {
            new TapTargetSequence(this)
                    .targets(
                            getTapTargetForView(notifContainer, 1,
                                    "you can view school announcements and track student class and gate attendance from here.", "teacher_notification_icon"),
                            getTapTargetForView(instructionContainer, 2,
                                    "The menu page is furnished with various components of the school information system.", "teacher_menu_icon"),
                            getTapTargetForView(setupContainer, 3,
                                    "Check the school calendar to know all the activities for each term.", "teacher_calendar_icon")
                    ).listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {
                            if (onTaptargetDismissListner != null) {
                                onTaptargetDismissListner.onCalendarTargetDismissed();
                            }
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }
                    }).start();
        }
    }

    /**
     * Events of other types are ignored. An ON_START event both checks the clock and reloads
     * school data, while a Date event only re-checks the clock.
     */
    private void subscribeForLifecycleEvent() {
        lifecycleDisposable = RxBus.getInstance()
                .toObserverable()
                .subscribe(event -> {
                    if (event instanceof Lifecycle.Event) {
                        if (event.equals(Lifecycle.Event.ON_START)) {
                            //app is in foreground
                            checkForTimeGap();
                            getSchoolData();

                        }
                    } else if (event instanceof Date) {
                        checkForTimeGap();
                    }


                });
    }

    /**
     * CyvaRenApp decides whether the device clock differs from world time. When it does, the
     * dialog blocks the app.
     */
    private void checkForTimeGap() {
        if (((CyvaRenApp) getApplication()).isTimeGapExist()) {
            showTimegapDialog();
        }
    }

    /**
     * Reads the stored login before the request, so the comparison uses the teacher who was signed
     * in when the call started. On an ok body it scans classTeachers for an id equal to the login
     * id and stores true on the first match, or false if there is none; for example, ids 7 and 12
     * with login id 12 store true. A not-ok body with isLogout and a school name shows a popup
     * built from that body; otherwise the user is logged out.
     */
    private void getSchoolData() {
        final SharedPreferenceManager preferenceManager = new SharedPreferenceManager(this);
        final LoginResponse loginResponse = preferenceManager.getUserInfo().getData();
        new ShowDialog(BaseTeacherActivity.this).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolDataResponse>> call = apiService.getSchoolData(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<GetSchoolDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolDataResponse>> call, Response<BaseResponse<GetSchoolDataResponse>> response) {
                new ShowDialog(BaseTeacherActivity.this).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(BaseTeacherActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                boolean isClasstreacher = false;
                                for (GetSchoolDataResponse.ClassTeacher classTeacher : response.body().getData().classTeachers) {
                                    if (classTeacher.id.equals(loginResponse.getId())) {
                                        isClasstreacher = true;
                                        break;
                                    }
                                }
                                preferenceManager.setIsClassteacher(isClasstreacher);
                            } else {
                                if (response.body().isLogout() && response.body().getSchool_name()!= null) {
                                    Tools.showPopupSuccess(response.body(), BaseTeacherActivity.this);

                                } else {
                                    Tools.logout(BaseTeacherActivity.this);
                                }

                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse errorBody = null;
                    try {
                        errorBody = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (errorBody != null) {
                        Toast.makeText(BaseTeacherActivity.this, errorBody.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolDataResponse>> call, Throwable t) {
                new ShowDialog(BaseTeacherActivity.this).hide(true);
                Toast.makeText(BaseTeacherActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Filters on CONNECTIVITY_ACTION, so only connectivity broadcasts reach
     * onConnetionStatusChange.
     */
    class NetwrokChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                onConnetionStatusChange();
            }
        }
    }

    /**
     * The three containers open the same fragments as the bottom bar items (notifications, menu
     * and calendar), each replaced without back-stack history.
     */
    private void initMenu() {
        instructionContainer = findViewById(R.id.artists_container);
        setupContainer = findViewById(R.id.invite_container);
        notifContainer = findViewById(R.id.notif_container);
        notifContainer.setOnClickListener(v -> {
            TeacherNotificationFragmentNormal nextFrag = new TeacherNotificationFragmentNormal();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, nextFrag)
                    .commit();
        });

        instructionContainer.setOnClickListener(v -> {
            MainTeacherFragment classNoFragment = new MainTeacherFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, classNoFragment)
                    .commit();
        });

        setupContainer.setOnClickListener(v -> {
            CalendarTeacherFragment calendarTeacherFragment = new CalendarTeacherFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, calendarTeacherFragment)
                    .commit();
        });

        checkCurrentMenuPosition();
    }


    /**
     * Positions 0, 1 and 2 mark the main, instruction or setup item active and the other two
     * inactive; any other value matches no case and changes nothing.
     */
    private void checkCurrentMenuPosition() {
        switch (getCurrentMenuPosition()) {
            case 0:
                updateMainItem(true);
                updateInstructionItem(false);
                updateSetupItem(false);
                break;
            case 1:
                updateMainItem(false);
                updateInstructionItem(true);
                updateSetupItem(false);
                break;
            case 2:
                updateMainItem(false);
                updateInstructionItem(false);
                updateSetupItem(true);
                break;
        }

    }

    private void updateMainItem(boolean isActive) {
    }

    private void updateInstructionItem(boolean isActive) {
    }

    private void updateSetupItem(boolean isActive) {
    }

    /**
     * Read once, while initMenu runs during onCreate.
     */
    public abstract int getCurrentMenuPosition();


    /**
     * Callbacks for the showcase sequence, registered through registerOnTapTargetListner.
     */
    public interface OnTaptargetDismissListner {
        void onMenuTargetDismissed();

        void onNotificationTargetDismissed();

        void onCalendarTargetDismissed();
    }

    /**
     * Shows the given fragment in fragment_container. The replace transaction is added to the back
     * stack without a name, so Back restores the previous fragment.
     */
    public void getFragment(Fragment fragemntClass) {

        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);

        if (currentFragment == null) {
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragemntClass)
                    .commit();

            currentFragment = fragemntClass;
        }

        if (currentFragment != null) {
            manager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragemntClass)
                    .commit();
            return;
        }

    }

    /**
     * By default the first fragment goes into the back stack; a subclass can return false so it is
     * shown without history.
     */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }

    /**
     * Default visibility of the bottom bar in onCreate; a subclass can return GONE or INVISIBLE to
     * hide it.
     */
    public int menuVisibility() {
        return View.VISIBLE;
    }

    /**
     * Same as the single-argument form, but sets bundle as the fragment's arguments before each
     * commit, so the fragment can read them with getArguments.
     */
    public void getFragment(Fragment fragment, Bundle bundle) {

        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);

        if (currentFragment == null) {
            fragment.setArguments(bundle);
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();

            currentFragment = fragment;
        }

        if (currentFragment != null) {
            fragment.setArguments(bundle);
            manager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return;
        }

    }

    /**
     * save chooses whether the replace goes on the back stack: true lets Back return to the
     * previous fragment, while false swaps it with no history, as onCreate does when
     * saveHistoryForFirstFragment returns false.
     */
    public void getFragment(Fragment fragemntClass, boolean save) {

        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);
        if (currentFragment == null) {
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragemntClass)
                    .commit();

            currentFragment = fragemntClass;
        }

        if (currentFragment != null) {
            if (save) {
                manager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, fragemntClass)
                        .commit();
            } else {
                manager.beginTransaction()
                        .replace(R.id.fragment_container, fragemntClass)
                        .commit();
            }

            return;
        }

    }

    /**
     * Combines the bundle and save variants: the arguments are set before the commit, and save
     * picks between a back-stack replace and a plain replace.
     */
    public void getFragment(Fragment fragment, Bundle bundle, boolean save) {

        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);

        if (currentFragment == null) {
            fragment.setArguments(bundle);
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();

            currentFragment = fragment;
        }

        if (currentFragment != null) {
            fragment.setArguments(bundle);
            if (save) {
                manager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            } else {
                manager.beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
            return;
        }

    }

    /**
     * Formats the application's reported time difference with getDelayTimeString and shows it in a
     * dialog whose only button ends the whole process with System.exit(0), so the user has to fix
     * the clock and relaunch.
     */
    protected void showTimegapDialog() {
        String message = String.format("Your device clock is off world clock by %s\n\nPlease set correct time on your device and then launch the app again."
                , getDelayTimeString(((CyvaRenApp) getApplication()).getTimeDiffInMili()));
        new AlertDialog.Builder(this)
                .setTitle("Device Clock Mismatch")
                .setMessage(message)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                })
                .create().show();
    }

    /**
     * Splits ms into seconds and minutes, hours below a day and, in mili, whole days (ms /
     * 86,400,000); mili is then folded into hours and only non-zero parts are joined. Math.abs
     * drops the sign, so a clock that is ahead and one that is behind read the same. Example:
     * 3,725,000 gives sec 5, min 2, hr 1, mili 0, so "1 hour,2 min,5 seconds"; 90,061,000 gives hr
     * 1 plus 24, so "25 hour,1 min,1 seconds". Anything under one second, including 0, returns an
     * empty string.
     */
    public static String getDelayTimeString(long ms) {

        long sec = Math.abs(ms / 1000 % 60);
        long min = Math.abs(ms / (60 * 1000) % 60);
        long hr = Math.abs(ms / (60 * 60 * 1000) % 24);
        long mili = Math.abs(ms / (24 * 60 * 60 * 1000));
        if (mili > 0) {
            hr += mili * 24;
        }
        StringBuilder stringBuilder = new StringBuilder();

        if (hr > 0) {
            stringBuilder.append(String.format("%d hour", hr));
            stringBuilder.append(",");
        }

        if (min > 0) {
            stringBuilder.append(String.format("%d min", min));
            stringBuilder.append(",");
        }

        if (sec > 0) {
            stringBuilder.append(String.format("%d seconds", sec));
        }
        return stringBuilder.toString();
    }

    /**
     * A NullPointerException, for instance when the service lookup yields null, is logged and
     * reported as offline.
     */
    private boolean isOnline(Context context) {
        try {
            ConnectivityManager
                    cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // null when there is no active network
            return (netInfo != null && netInfo.isConnected());
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs from the receiver on the main thread; it shows the banner when offline and hides it
     * when a network is connected.
     */
    private void onConnetionStatusChange() {
        if (isOnline(BaseTeacherActivity.this)) {
            relativeLayoutConnection.setVisibility(View.GONE);

        }
        else {
            relativeLayoutConnection.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Passing null clears the listener; onSequenceFinish checks for null before calling it.
     */
    public void registerOnTapTargetListner(OnTaptargetDismissListner onTaptargetDismissListner) {
        this.onTaptargetDismissListner = onTaptargetDismissListner;
    }
    /**
     * Builds one showcase highlight around targetView with msg as its text, using white text and a
     * white target circle on a light-blue outer circle, sans-serif type and a radius of 60. The id
     * is passed to setOneTime together with true.
     */
    public TapTarget getTapTargetForView(View targetView, int num, String msg, String id) {
        return TapTarget.forView(targetView, msg)
                .outerCircleColor(R.color.blue_light)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .descriptionTextSize(10)
                .descriptionTextColor(R.color.white)
                .textColor(R.color.white)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.colorPrimaryDark)
                .drawShadow(true)
                .setOneTime(true, id)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(true)
                .targetRadius(60);
    }
}
