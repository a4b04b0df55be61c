package com.cyvaren.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Click listener that tells a single tap from a double tap: a tap is reported as single only once
 * the double-tap interval has passed without a second tap; a second tap inside it is reported as
 * a double tap instead.
 */
public class OnSingleClickListener implements View.OnClickListener {

    /**
     * Longest gap between two taps that still makes them a double tap.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 300;

    public interface DoubleClickListener {
        void onSingleClick(View v);

        void onDoubleClick(View v);
    }

    private final DoubleClickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingleClick;

    public OnSingleClickListener(DoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A pending single click means this tap came within 300 ms of the previous one.
        if (pendingSingleClick != null) {
            // Cancelled so the first tap is not also reported as a single click.
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            listener.onDoubleClick(v);
        } else {
            pendingSingleClick = () -> {
                // Cleared first, so the tap after any reported click starts a new pair.
                pendingSingleClick = null;
                listener.onSingleClick(v);
            };
            handler.postDelayed(pendingSingleClick, DOUBLE_CLICK_INTERVAL);
        }
    }
}
