package com.cyvaren.app.server.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the fee currency lookup, without the BaseResponse envelope: a status code, a message,
 * and the currency symbol as data.
 */
public class FeeSymbol {

    /**
     * A plain int that reads 0 when the key is missing, unlike BaseResponse's -1.
     */
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("message")
    public String message;
    /**
     * The symbol itself, not a nested object.
     */
    @SerializedName("data")
    public String data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
