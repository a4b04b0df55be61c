// Stand-in for the Play Core in-app update API (com.google.android.play.core.appupdate), which
// Maven Central does not serve and which asks the app store. There is no store here: the answer
// is "no update available" unless a test's own call to setUpdateAvailableForTest(true) says
// otherwise. Nothing in the app calls that method.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    private static volatile boolean updateAvailableForTest = false;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }

    /**
     * Test hook: makes later update checks report that an update is available (or not).
     */
    public static void setUpdateAvailableForTest(boolean available) {
        updateAvailableForTest = available;
    }

    static boolean isUpdateAvailableForTest() {
        return updateAvailableForTest;
    }
}
