package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

/**
 * Envelope of every back-end reply: the status code, a message, and the data of the request.
 * statusCode starts at -1 so a reply without status_code is neither ok nor logout; the code sets
 * 1 itself when no usable reply arrived.
 */
public class BaseResponse<T> {

    @SerializedName("data")
    public T data;
    @SerializedName("message")
    public String message;
    /**
     * The -1 default stays only because Gson builds the object through the implicit no-argument
     * constructor.
     */
    @SerializedName("status_code")
    public int status_code = -1;
    /**
     * Link to the next page of a paged list; empty on the last page.
     */
    @SerializedName("next")
    public String next;
    @SerializedName("type")
    public String type;
    @SerializedName("school_name")
    public String school_name;
    @SerializedName("school_phone")
    public String school_phone;
    @SerializedName("transfer_letter")
    public String transfer_letter;
    /**
     * These flags read false when their keys are missing.
     */
    @SerializedName("subscription_paid")
    public boolean subscription_paid;
    @SerializedName("is_subscription_active")
    public boolean is_subscription_active;
    @SerializedName("payment_status")
    public String payment_status;
    @SerializedName("paid_session_terms")
    public boolean paid_session_terms;
    @SerializedName("sub_type")
    public String sub_type;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return status_code;
    }

    /**
     * Used to mark a reply as offline (1) when no usable body came back.
     */
    public void setStatusCode(int statusCode) {
        this.status_code = statusCode;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getTransfer_letter() {
        return transfer_letter;
    }

    /**
     * This compares the status_code in the body, not the HTTP status of the reply.
     */
    public boolean isOk() {
        return status_code == HttpURLConnection.HTTP_OK;
    }

    /**
     * Both 401 and 403 are treated as a logged-out session.
     */
    public boolean isLogout() {
        return status_code == HttpURLConnection.HTTP_UNAUTHORIZED
                || status_code == HttpURLConnection.HTTP_FORBIDDEN;
    }

    /**
     * Status code 1 is set on the device when no usable reply arrived.
     */
    public boolean isNoConnection() {
        return status_code == 1;
    }
}
