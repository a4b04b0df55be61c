package com.cyvaren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.stub.StubServer;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.database.DatabaseReference;
import com.suprema.BioMiniFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.paystack.android.PaystackSdk;

/**
 * Base of the job tests: starts the stub school server in-process on a free port, points the app
 * at it through the server setting, and drives the app from its launcher activity the way the
 * system would (starting each activity the app starts, running the main looper while the app's
 * background work and HTTP calls complete).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final String STUDENT = "student", STUDENT_PASSWORD = "Student@123";
    public static final String TEACHER = "teacher", TEACHER_PASSWORD = "Teacher@123";
    public static final String PRINCIPAL = "principal", PRINCIPAL_PASSWORD = "Principal@123";

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(APIClient.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // The system would end the test's screens; ending them stops what they listen to.
        for (ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the app itself
            }
        }
        STARTED.clear();
        DatabaseReference.stopAllListenersForTest();
        forgetWorkManager();
        server.stop();
        System.clearProperty(APIClient.SERVER_PROPERTY);
        AppUpdateManagerFactory.setUpdateAvailableForTest(false);
        PaystackSdk.setTestChargeSucceeds(false);
        BioMiniFactory.setNextCapture(null);
        forgetFileProviderRoots();
    }

    /**
     * WorkManager is one per process; each test's application sets up its own.
     */
    private static void forgetWorkManager() {
        try {
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * FileProvider keeps the storage roots it first read in a static cache, but each test has its
     * own storage folders: the next test's files would be outside the cached roots.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the launcher activity and follows it past the splash delay to the screen it opens.
     */
    public static Activity launch() {
        STARTED.add(Robolectric.buildActivity(SplashActivity.class).setup());
        return nextActivity();
    }

    /**
     * Waits for the app to start an activity, then creates and shows it as the system would.
     */
    public static Activity nextActivity() {
        return start(nextStartedIntent());
    }

    /**
     * Waits for the app to start one of its own activities (skipping system intents such as the
     * permission request) and returns the intent.
     */
    public static Intent nextStartedIntent() {
        Intent[] started = new Intent[1];
        waitUntil("an activity to start", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /**
     * Creates, starts and resumes the activity an intent names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            T activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs in from the launcher through the login screen; returns the home screen it opens.
     */
    public static Activity login(String user, String password, boolean staff) {
        Activity login = launch();
        if (staff) {
            click(login, R.id.teacher_btn);
        }
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, password);
        click(login, R.id.sign_in_btn);
        return nextActivity();
    }

    public static Activity loginStudent() {
        return login(STUDENT, STUDENT_PASSWORD, false);
    }

    public static Activity loginTeacher() {
        return login(TEACHER, TEACHER_PASSWORD, true);
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        assertNotNull("no EditText " + id, edit);
        edit.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The text of every shown TextView under a view, in layout order.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
