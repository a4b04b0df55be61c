/*
 * Splash screen that first asks the Play in-app update service whether an immediate update is
 * available and, if so, launches that flow. Otherwise, when the lookup fails, or on devices below
 * Lollipop, it waits three seconds in a background task and then routes the user by the login and
 * role flags in SharedPreferenceManager. Each route starts its screen with a cleared task, so back
 * cannot return here. A cancelled or failed update flow finishes the activity instead.
 */
package com.cyvaren.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.security.VerifyUserActivity;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;

public class SplashActivity extends AppCompatActivity {
    /**
     * Ties the update flow's result back to onActivityResult.
     */
    private static final int REQUEST_APP_UPDATE = 34;
    private AppUpdateManager appUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context rather than the activity, so the shared static does not
        // keep this screen alive after it finishes.
        Constants.context = getApplicationContext();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.loading_activity);
        appUpdateManager = AppUpdateManagerFactory.create(this);

        //checking for app update
        updateApp();
    }

    private void moveToMain() {
        SharedPreferenceManager manager = new SharedPreferenceManager(this);

        // A logged-in user who is not a student is treated as staff, and among staff only the
        // security flag selects the scanner screen.
        if (manager.isLoggedIn()) {
            if (manager.isStudent()) { //if student
                Intent intent = new Intent(this, MainActivity.class); //move to student main activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, manager.isSecurity() ? VerifyUserActivity.class : TeacherNotificationActivityNormal.class); //move to staff notification activity, or the gate scanner for security staff
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else { //if user not logged in
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_UPDATE) {
            // Any result other than OK, such as the user leaving the immediate update, closes the
            // splash without routing, because routing happens only through SplashTask.
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    public void updateApp() {
        // In-app updates are only attempted from Lollipop up, and older devices go straight to the
        // delay-and-route path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                // Both checks must pass, so an available update that allows only a flexible
                // install falls through to normal startup.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // Hands control to the Play update screen, whose outcome returns through
                        // onActivityResult with REQUEST_APP_UPDATE. If launching throws, the
                        // exception is only logged.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    new SplashTask().execute();
                }
            });

            // The failure is observed on a second getAppUpdateInfo request, and a failed lookup
            // still lets startup continue.
            appUpdateManager.getAppUpdateInfo().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@androidx.annotation.NonNull Exception e) {
                    e.printStackTrace();
                    new SplashTask().execute();
                }
            });
        } else {
            new SplashTask().execute();
        }
    }

    /**
     * Sleeps off the UI thread, then routes on the UI thread in onPostExecute, keeping the splash
     * layout visible for about three seconds.
     */
    private class SplashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            moveToMain();
        }
    }




    private void show_Handler() {
        //handler for splash screen appearence on with some delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToMain(); //loading main activity
            }
        }, 3000);
    }
}
