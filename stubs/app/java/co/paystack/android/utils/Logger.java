// Stand-in for the Paystack Android SDK (co.paystack.android.utils): its debug logger.
package co.paystack.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Paystack";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
