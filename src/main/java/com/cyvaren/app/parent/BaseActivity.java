/*
 * Shared base for the parent-side screens: it inflates a common layout with a bottom navigation
 * bar, a session/term banner and an offline banner, and lets each subclass supply its starting
 * fragment, menu position and bar visibility through abstract and overridable hooks. onCreate
 * wires these in a fixed order: views are looked up, the term status is requested from the server,
 * a guided tour runs on MainActivity, and the first fragment is placed unless state is being
 * restored. A network receiver, registered from onResume to onPause, toggles the offline banner.
 * An RxBus subscription, held until onDestroy, re-checks the app's clock gap and blocks use with a
 * dialog when one exists. The getFragment overloads are the common way content is swapped inside
 * the single fragment container.
 */
package com.cyvaren.app.parent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.auth.teacher.RegistrationTeacherActivity;
import com.cyvaren.app.parent.calendar.CalendarFragment;
import com.cyvaren.app.parent.menu.MenuFragment;
import com.cyvaren.app.parent.menu.items.communication.GroupChatActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.menu.items.report.StudentReportActivity;
import com.cyvaren.app.parent.menu.items.suggestion.SuggestionActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.parent.timeline.MainFragment;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.truetime.RxBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

import io.reactivex.disposables.Disposable;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "Devolo";
    private RelativeLayout mainContainer, instructionContainer, setupContainer;
    private RelativeLayout showhodeview;
    BroadcastReceiver loginResponseReceiver;
    private View profileContainer, ordersList, settingList, supportList;
    private View menuContainer;
    private TextView sessonDatatext, sessonStatustext;
    private SharedPreferenceManager preferenceManager;
    private Disposable lifecycleDisposable;

    private OnTaptargetDismissListner onTaptargetDismissListner;

    BottomNavigationView navigation;
    private RelativeLayout relativeLayoutConnection;
    private BroadcastReceiver mNetworkReceiver;

    /**
     * Each bottom tab builds a fresh fragment and replaces whatever is in the container, with no
     * back-stack entry, so Back from a tab does not return to the previous tab. Returning true
     * marks the tapped item as selected; an id outside the three cases returns false and the
     * selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_shop:
                    MainFragment mainFragment = new MainFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment).commit();
                    return true;
                case R.id.navigation_gifts:
                    MenuFragment menuFragment = new MenuFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, menuFragment).commit();
                    return true;
                case R.id.navigation_cart:
                    CalendarFragment calendarFragment = new CalendarFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, calendarFragment).commit();
                    return true;
            }
            return false;
        }
    };


    /**
     * Takes the View visibility constants (VISIBLE, INVISIBLE, GONE) and applies them straight to
     * the bottom bar, so it can be hidden or shown after onCreate has applied menuVisibility().
     */
    public void setMenuVisibility(int visibility) {
        navigation.setVisibility(visibility);
    }

    public abstract String getCurrentName();

    /**
     * Read once by checkCurrentMenuPosition during onCreate; only 0, 1 and 2 match a case there,
     * so any other value changes nothing.
     */
    public abstract int getCurrentMenuPosition();

    /**
     * Called during onCreate; a null result means no fragment is placed in the container at
     * creation.
     */
    public abstract Fragment getCurrentFragment();

    /**
     * Hook read once in onCreate to set the bottom bar's starting visibility; subclasses override
     * it to start with the bar hidden.
     */
    public int menuVisibility() {
        return View.VISIBLE;
    }

    /**
     * Passed as the addToBackStack flag for the first fragment. It only matters when the container
     * already holds a fragment, because an empty container always gets a plain add with no
     * back-stack entry.
     */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering here delivers the current
        // state at once and the offline banner is refreshed every time the activity resumes.
        IntentFilter networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mNetworkReceiver, networkIntentFilter);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        this.unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the RxBus subscription made in onCreate so the bus stops calling back into a
        // destroyed activity.
        lifecycleDisposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        // The application context is stored rather than this activity, so the static field does
        // not keep the activity alive after it is destroyed.
        Constants.context = this.getApplicationContext();
        menuContainer = findViewById(R.id.relativeLayout2);
        sessonDatatext = findViewById(R.id.sessonsdatatext);
        sessonStatustext = findViewById(R.id.sessonstatustext);
        navigation = findViewById(R.id.navigation);
        relativeLayoutConnection = findViewById(R.id.relativelayout_connection);
        // Set bottom Navigation menu visibility
        navigation.setVisibility(menuVisibility());
        // NetWork change listner broadcast init
        mNetworkReceiver = new NetwrokChangeBroadCastReceiver();
        // initMenu must run before setCurrentTermStatus, because it assigns showhodeview, which
        // that method shows or hides right away.
        initMenu();
        showShowcaseView();
        setCurrentTermStatus();
        if (((CyvaRenApp) getApplication()).isTimeGapExist()) {
            showTimegapDialog();
        }

        preferenceManager = new SharedPreferenceManager(this);

        // When savedInstanceState is present, the FragmentManager restores the old fragments
        // itself, so adding the first fragment again would stack a duplicate in the container.
        if (getCurrentFragment() != null && savedInstanceState == null) {
            getFragment(getCurrentFragment(), saveHistoryForFirstFragment());
        }
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Clearing the tint list makes the bar draw each icon with its own colors instead of a
        // shared selected/unselected tint.
        navigation.setItemIconTintList(null);
        subscribeForLifecycleEvent();
    }

    /**
     * Shorthand for opening a screen that needs no extras.
     */
    private void startActivity(Class act) {
        Intent push = new Intent(this, act);
        startActivity(push);
    }

    /**
     * Reads the "push_type" extra of the launching intent. For each known type it resets the
     * matching unread counter before opening the target screen, and chat types forward the "room"
     * extra unchanged. preferenceManager is dereferenced for every known type, so this must run
     * only after onCreate has created it. An empty, null or unknown type opens nothing.
     */
    private void navigateIfFromPush() {
        // handle background push here
        String type = getIntent().getStringExtra("push_type");
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "medical":
                    preferenceManager.setMedicalMessageCount(0);
                    Intent push = new Intent(this, MedicalChatActivity.class);
                    push.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(push);
                    break;
                case "daily":
                    preferenceManager.setUnreadChatCount(0);
                    Intent push2 = new Intent(this, CommunicationChatActivity.class);
                    push2.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(push2);
                    break;
                case "group":
                    preferenceManager.setUnreadChatCount(0);
                    Intent push3 = new Intent(this, GroupChatActivity.class);
                    push3.putExtra("room", getIntent().getSerializableExtra("room"));
                    startActivity(push3);
                    break;
                case "suggestion_reply":
                    preferenceManager.setSuggestionCount(0);
                    Intent push7 = new Intent(this, SuggestionActivity.class);
                    push7.putExtra("push_type", type);
                    startActivity(push7);
                    break;
                case "event":
                // Both spellings of the event type lead to the same screen and reset the same
                // counter.
                case "School Event":
                    preferenceManager.setEventCount(0);
                    startActivity(EventActivity.class);
                    break;
                case "document":
                    preferenceManager.setDocumentCount(0);
                    startActivity(DocumentActivity.class);
                    break;
                case "report":
                    preferenceManager.setReportCount(0);
                    startActivity(StudentReportActivity.class);
                    break;
            }
        }
    }

    /**
     * Registration screens skip the request and hide the term banner. Every other screen shows a
     * progress dialog and asks the server for the current session and term. The callback calls
     * hide(true) on a ShowDialog before handling the result, in both the response and the failure
     * path.
     */
    private void setCurrentTermStatus() {
        if (this instanceof RegistrationStudentActivity || this instanceof RegistrationTeacherActivity) {
            showhodeview.setVisibility(View.GONE);
        } else {
            showhodeview.setVisibility(View.VISIBLE);
            ShowDialog progDialog = new ShowDialog(this);

            progDialog.show(true);
            APIClient.getClient().create(ApiInterface.class).getCurrentsessiontermStatus(Constants.getHeaders()).enqueue(new Callback<BaseResponse<SessionTermstatus>>() {
                @Override
                public void onResponse(@NonNull Call<BaseResponse<SessionTermstatus>> call, @NonNull Response<BaseResponse<SessionTermstatus>> response) {
                    new ShowDialog(BaseActivity.this).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // A successful body is checked in three steps: a no-connection flag
                            // only shows a toast; isOk fills the banner; any other answer logs the
                            // user out through Tools.logout.
                            if (response.body().isNoConnection()) {
                                Toast.makeText(BaseActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                            } else {
                                if (response.body().isOk()) {
                                    SessionTermstatus termstatus = response.body().getData();
                                    updateSessionStatusView(termstatus);
                                } else {
                                    Tools.logout(BaseActivity.this);
                                }
                            }
                        }
                    } else {
                        // For a non-2xx reply the error body is parsed with Gson as a BaseResponse
                        // to show its message. RuntimeException, which covers Gson parse errors,
                        // is caught so a malformed error body only prints a stack trace.
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                            if (baseResponse != null) {
                                Toast.makeText(BaseActivity.this, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResponse<SessionTermstatus>> call, @NonNull Throwable t) {
                    new ShowDialog(BaseActivity.this).hide(true);
                    // The empty-string prefix turns a null message into the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(BaseActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Copies the two server strings straight into the banner's text views.
     */
    private void updateSessionStatusView(SessionTermstatus termstatus) {
        sessonStatustext.setText(termstatus.sessionstatus);
        sessonDatatext.setText(termstatus.sessiontermdata);
    }

    /**
     * The tour runs only on MainActivity. It steps through the feed, menu and calendar containers
     * in that order, and each target carries its own one-time key. When the whole sequence
     * finishes, only onCalendarTargetDismissed is called on the registered listener, and only if
     * one has been registered; steps and cancellation do nothing.
     */
    private void showShowcaseView() {
        if (this instanceof MainActivity) {
            new TapTargetSequence(this)
                    .targets(
                            getTapTargetForView(mainContainer, 1,
                                    "You can view school announcements, assignments and track your ward\u2019s class and gate attendance from here.",
                                    "student_notification_icon"),
                            getTapTargetForView(instructionContainer, 2,
                                    "The menu page is furnished with various components of the school information system, navigate your way around it.",
                                    "student_menu_icon"),
                            getTapTargetForView(setupContainer, 3,
                                    "Check the school calendar to know all the activities for each term.",
                                    "student_calendar_icon"))
                    .listener(new TapTargetSequence.Listener() {
                        // This listener will tell us when interesting(tm) events happen in regards
                        // to the sequence
                        @Override
                        public void onSequenceFinish() {
                            if (onTaptargetDismissListner != null)
                                onTaptargetDismissListner.onCalendarTargetDismissed();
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
     * Lets subclasses drop the network receiver early. The IllegalArgumentException Android throws
     * when the receiver is not registered is caught, so calling this when onPause has already
     * unregistered it does not crash.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void checkForTimeGap() {
        if (((CyvaRenApp) getApplication()).isTimeGapExist()) {
            showTimegapDialog();
        }
    }

    /**
     * Only two kinds of bus events trigger a clock-gap check: a Lifecycle.Event equal to ON_START,
     * and any Date. Other lifecycle events and other object types are ignored.
     */
    private void subscribeForLifecycleEvent() {
        lifecycleDisposable = RxBus.getInstance().toObserverable()
                .subscribe(o -> {
                    if (o instanceof Lifecycle.Event) {
                        if (o.equals(Lifecycle.Event.ON_START)) {
                            checkForTimeGap();
                        }
                    } else if (o instanceof Date) {
                        checkForTimeGap();
                    }
                });
    }

    /**
     * Caches the three tour target containers and the term banner, then applies the subclass's
     * menu position.
     */
    private void initMenu() {
        mainContainer = findViewById(R.id.activity_container);
        showhodeview = findViewById(R.id.relativeLayout3);
        instructionContainer = findViewById(R.id.artists_container);
        setupContainer = findViewById(R.id.invite_container);
        checkCurrentMenuPosition();
    }

    /**
     * Exactly one of the three items is marked active for positions 0 to 2; for example, position
     * 1 passes false, true, false to the main, instruction and setup updates.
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

    /**
     * If the container is empty, the given fragment is added first. Otherwise it is added on top
     * with a back-stack entry.
     */
    public void getFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (newFragment == null) {
            newFragment = fragment;
            fragmentManager.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        } else
            fragmentManager.beginTransaction()
                    .addToBackStack(null).add(R.id.fragment_container, fragment).commit();
    }

    /**
     * Unlike the one-argument form, this one replaces the current fragment and always records a
     * back-stack entry. The bundle is set as the arguments before the transaction in both
     * branches.
     */
    public void getFragment(Fragment fragment, Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (newFragment == null) {
            newFragment = fragment;
            newFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        } else {
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * On an empty container the fragment is added with no back-stack entry, whatever the flag
     * says. Otherwise it replaces the current one, and the flag decides whether Back can return to
     * it; for example, false drops the previous fragment from the history.
     */
    public void getFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (newFragment == null) {
            newFragment = fragment;
            fragmentManager.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        } else {
            if (addToBackStack) {
                fragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.fragment_container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        }
    }

    /**
     * Combines the two forms above: the bundle is always set as arguments first, then the same
     * empty-container and back-stack rules apply.
     */
    public void getFragment(Fragment fragment, Bundle bundle, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (newFragment == null) {
            newFragment = fragment;
            newFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fragment_container, newFragment).commit();
        } else {
            fragment.setArguments(bundle);
            if (addToBackStack) {
                fragmentManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.fragment_container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        }
    }


    private void updateSetupItem(boolean isActive) {
    }

    private void updateInstructionItem(boolean isActive) {
    }

    private void updateMainItem(boolean isActive) {
    }


    /**
     * The dialog cannot be cancelled, and its only button exits the process with System.exit(0).
     * Once a gap is found, the user cannot continue in the app. The gap in milliseconds comes from
     * the application object and is formatted by getDelayTimeString.
     */
    protected void showTimegapDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Device Clock Mismatch")
                .setMessage(String.format("Your device clock is off world clock by %s\n\nPlease set correct time on your device and then launch the app again.", getDelayTimeString(((CyvaRenApp) getApplication()).getTimeDiffInMili())))
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int arg) {
                        pDialog.dismiss();
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Each unit is taken from the raw millisecond count with integer division and modulo, then
     * made positive with Math.abs, so a clock behind and a clock ahead read the same. Trace for
     * 93,784,000 ms: seconds 4, minutes 3, hours 2, days 1, so hours become 26 and the text is "26
     * hour,3 min,4 seconds". A zero delay yields an empty string, and a delay of exactly 3,600,000
     * ms yields "1 hour," with its trailing comma.
     */
    public static String getDelayTimeString(long delay) {
        long seconds = Math.abs((delay / 1000) % 60);
        long minute = Math.abs((delay / (60 * 1000)) % 60);
        long hour = Math.abs((delay / (60 * 60 * 1000)) % 24);
        long days = Math.abs(delay / (24 * 60 * 60 * 1000));
        // Whole days are counted into the hours, so a gap of 26 hours shows as "26 hour".
        if (days > 0) hour += days * 24;
        // Zero units are skipped; hours and minutes are each followed by a comma, seconds are not.
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(String.format("%d hour", hour));
            sb.append(",");
        }

        if (minute > 0) {
            sb.append(String.format("%d min", minute));
            sb.append(",");
        }

        if (seconds > 0) {
            sb.append(String.format("%d seconds", seconds));
        }
        return sb.toString();
    }

    /**
     * Inner class, so it reaches the enclosing activity's banner. It reacts only to the
     * connectivity action and re-reads the live network state rather than trusting the intent's
     * extras.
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
     * Called when the network changes; shows the connection banner while offline.
     */
    private void onConnetionStatusChange() {
        // The banner is hidden when a connected network is found and shown otherwise, including
        // when isOnline fails and returns false.
        if (isOnline(this)) {
            relativeLayoutConnection.setVisibility(View.GONE);
        } else {
            relativeLayoutConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     * A NullPointerException, such as a missing system service, is also reported as offline.
     */
    private boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            return activeInfo != null && activeInfo.isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one tour step around the given view with the shared colors, sizes and behavior.
     * cancelable(false) means only the target itself moves the sequence on. onetimerId is passed
     * to setOneTime with true, so each step needs its own key string, as the three calls in
     * showShowcaseView use.
     */
    public TapTarget getTapTargetForView(View targetView, int id, String desc, String onetimerId) {
        return TapTarget.forView(targetView, desc)
                .outerCircleColor(R.color.orange_color).outerCircleAlpha(0.96f)// Specify a color for the outer circle
                .targetCircleColor(R.color.white)// Specify a color for the target circle
                .titleTextSize(20) // Specify the size (in sp) of the title text
                .titleTextColor(R.color.white)// Specify the color of the title text
                .descriptionTextSize(10)// Specify the size (in sp) of the description text
                .descriptionTextColor(R.color.white)// Specify the color of the description text
                .textColor(R.color.white)// Specify a color for both the title and description text
                .textTypeface(Typeface.SANS_SERIF)// Specify a custom text type
                .dimColor(R.color.colorPrimaryDark)// If set, will dim behind the view with 30% opacity of the given color
                .drawShadow(true)// Whether to draw a drop shadow or not
                .setOneTime(true, onetimerId)
                .cancelable(false)// Whether tapping outside the outer circle dismisses the view
                .tintTarget(true) // Whether to tint the target view's color
                .transparentTarget(true)// Specify whether the target is transparent (displays the content underneath)
                .targetRadius(60);
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null clears it, which the
     * finish callback checks for.
     */
    public void registerOnTapTargetListner(OnTaptargetDismissListner onTaptargetDismissListner) {
        this.onTaptargetDismissListner = onTaptargetDismissListner;
    }

    /**
     * Three dismissal callbacks for the tour's targets; within this class only
     * onCalendarTargetDismissed is ever called, at the end of the sequence.
     */
    public interface OnTaptargetDismissListner {
        void onNotificationTargetDismissed();

        void onMenuTargetDismissed();

        void onCalendarTargetDismissed();

    }
}
