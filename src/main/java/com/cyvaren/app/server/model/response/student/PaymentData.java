/*
 * A Gson holder for a payment summary: outstanding and paid amounts, payment, offline and online
 * status fields and a PDF link, all kept as strings. Each field except online_status has a getter
 * and a setter, and online_status is read through its public field.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

public class PaymentData {

    @SerializedName("outstanding_amount ")
    public String outstanding_amount;
     @SerializedName("payment_status ")
    public String payment_status;

    @SerializedName("offline_status_text ")
    public String offline_status_text;

    @SerializedName("pdf_link")
    public String pdf_link;
    @SerializedName("paid_amount ")
    public String paid_amount;
    /**
     * Gson matches keys case-sensitively, so this key must keep its mixed case to be filled.
     */
    @SerializedName("offline_Paystatus_key")
    public String offline_Paystatus_key;
    @SerializedName("online_status")
    public String online_status;

    public String getPdf_link() {
        return pdf_link;
    }

    public void setPdf_link(String pdf_link) {
        this.pdf_link = pdf_link;
    }

    public String getOutstanding_amount() {
        return outstanding_amount;
    }

    public void setOutstanding_amount(String outstanding_amount) {
        this.outstanding_amount = outstanding_amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getOffline_Paystatus_key() {
        return offline_Paystatus_key;
    }

    public void setOffline_Paystatus_key(String offline_Paystatus_key) {
        this.offline_Paystatus_key = offline_Paystatus_key;
    }

    public String getOffline_status_text() {
        return offline_status_text;
    }

    public void setOffline_status_text(String offline_status_text) {
        this.offline_status_text = offline_status_text;
    }


}
