/*
 * Gson-mapped reply with an attendance time slot, time bound and message, each read from the JSON
 * key of the same name.
 */
package com.cyvaren.app.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAttendanceStatusResponse implements Serializable{

    @SerializedName("time_slot")
    public String time_slot;

    @SerializedName("time_bound")
    public String time_bound;

    @SerializedName("message")
    public String message;

    /**
     * This getter is private, so callers outside the class read the public message field directly.
     */
    private String getMessage() {
        return message;
    }
}
