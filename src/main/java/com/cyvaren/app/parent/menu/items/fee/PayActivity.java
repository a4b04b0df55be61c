/*
 * Hosts the PayFee screen inside BaseActivity with the side menu hidden, and holds static payment
 * state shared across the fee screens. currency is prefixed to every amount the fee adapters
 * display.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

public class PayActivity extends BaseActivity {
    public static boolean onlinepayFlag=false, isTermActive;
    public static int session = 0;
    public static double payableFee = 0;
    public static String currency = "";

    @Override
    public Fragment getCurrentFragment() {
        // Returns a new PayFee each time it is called.
        return new PayFee();
    }

    @Override
    public String getCurrentName() {
        return PayActivity.class.getSimpleName();
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }

    @Override
    public int getCurrentMenuPosition() {
        return 1;
    }

    @Override
    public int menuVisibility() {
        // Hides the menu while this screen is shown.
        return View.GONE;
    }
}
