/*
 * Request body for storing a paid subscription; Gson writes each field under the snake_case name
 * in its SerializedName annotation. PayFee.storeSubscription fills it with the key identifier,
 * payment type, Paystack reference and amount. It then adds either a session id with an empty
 * term_id, or a terms list with the first term's session id.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoreSubscription {
@SerializedName("public_key")
    private String publicKey;
@SerializedName("amount")
    private String amount;
@SerializedName("payment_type")
    private String paymentType;
@SerializedName("reference_id")
    private String referenceId;
@SerializedName("terms")
   private ArrayList<TermsItem> terms;
@SerializedName("session_id")
   private String sessionId;
@SerializedName("term_id")
   public String  term_id;

    //All getter and setters
    public String getPublicKey() {
        return publicKey;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public List<TermsItem> getTerms() {
        return terms;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaymentType(String payment_type) {
        this.paymentType = payment_type;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setTerms(ArrayList<TermsItem> terms) {
        this.terms = terms;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
