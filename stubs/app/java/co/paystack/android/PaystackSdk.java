// Stand-in for the Paystack Android SDK (co.paystack.android), a card-payment (billing) service
// that is not connected here. The payment check stays in force: a charge is always answered
// unpaid through onError, unless a test's own call to setTestChargeSucceeds(true) makes a valid
// charge succeed with a fresh random reference. Nothing in the app calls that method.
package co.paystack.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import co.paystack.android.model.Charge;

public class PaystackSdk {
    private static volatile boolean testChargeSucceeds = false;
    private static volatile String publicKey;

    private PaystackSdk() {
    }

    /**
     * Test hook: lets later valid charges succeed (true) or be answered unpaid (false, the default).
     */
    public static void setTestChargeSucceeds(boolean succeeds) {
        testChargeSucceeds = succeeds;
    }

    /**
     * The merchant key the next charges are made with.
     */
    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /**
     * Answers on the main thread: onError without a public key, or for a charge without a valid
     * card, an amount or an email, and for every other charge too unless the test hook is set, then
     * onSuccess.
     */
    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback transactionCallback) {
        final Throwable error;
        if (publicKey == null || publicKey.trim().isEmpty()) {
            error = new IllegalStateException("No public key set");
        } else if (charge.getCard() == null || !charge.getCard().isValid()) {
            error = new IllegalArgumentException("Invalid card details");
        } else if (charge.getAmount() <= 0) {
            error = new IllegalArgumentException("Invalid amount");
        } else if (charge.getEmail() == null || charge.getEmail().trim().isEmpty()) {
            error = new IllegalArgumentException("Email is required");
        } else if (!testChargeSucceeds) {
            error = new IllegalStateException("Card not charged: no card payment service is connected");
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                transactionCallback.onSuccess(new Transaction(UUID.randomUUID().toString().replace("-", "")));
            } else {
                transactionCallback.onError(error, new Transaction(null));
            }
        });
    }
}
