package com.cyvaren.app.tools;

import co.paystack.android.PaystackSdk;

/**
 * Sets up outside SDKs before use: the card-payment SDK is given the public key that the next
 * charge is made with.
 */
public class Bootstrap {

    public static void setPaystackKey(String publicKey) {
        // The key is global to the SDK and applies to every charge after this call.
        PaystackSdk.setPublicKey(publicKey);
    }
}
