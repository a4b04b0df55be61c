package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the registration fee lookup, which comes without the BaseResponse envelope: a status
 * code, a message, and the fee data. Status code 1 is set on the device when no reply arrived.
 */
public class GetRegistrationFee implements Serializable {

    /**
     * A reply without status_code parses as 0.
     */
    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("message")
    public String message;
    /**
     * Null when the reply carries no data object.
     */
    @SerializedName("data")
    public Data data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Whether registration fees are "active" for the school, and the fee to pay with its title
     * and description.
     */
    public static class Data implements Serializable {

        @SerializedName("status")
        public String status;
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        /**
         * Text, as the reply sends it; it has to be parsed before any arithmetic.
         */
        @SerializedName("fee")
        public String fee;

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getFee() {
            return fee;
        }
    }
}
