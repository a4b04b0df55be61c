package com.cyvaren.app.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvaren.app.ProgressHUD;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a callback's work on a background thread, one job at a time in the order given, and hands
 * its result to the callback on the main thread. A progress HUD can cover the screen meanwhile.
 */
public class AsyncTools {

    /**
     * A single thread, so jobs run one at a time in the order given; a slow job delays every later
     * one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface AsyncCallBack {
        /**
         * Runs off the main thread; the returned text goes to onPostExecute.
         */
        String doInBackgroundCallback();

        /**
         * Runs on the main thread with what doInBackgroundCallback returned.
         */
        void onPostExecute(String result);
    }

    /**
     * The HUD is shown only when showProgress is set and context is a live activity, and it is
     * hidden before onPostExecute runs. A background exception is delivered as "error", the value
     * callers treat as failure.
     */
    public static void apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        ProgressHUD progressHUD = null;
        // A finishing activity cannot show a new dialog window, so the HUD is skipped.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressHUD = ProgressHUD.show(context, "", false, null);
        }
        final ProgressHUD hud = progressHUD;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String result;
            try {
                result = callBack.doInBackgroundCallback();
            } catch (RuntimeException e) {
                e.printStackTrace();
                result = "error";
            }
            final String finalResult = result;
            // Posted to the main looper, so the HUD and callback may touch views.
            mainHandler.post(() -> {
                if (hud != null) {
                    hud.hideDialog();
                }
                callBack.onPostExecute(finalResult);
            });
        });
    }
}
