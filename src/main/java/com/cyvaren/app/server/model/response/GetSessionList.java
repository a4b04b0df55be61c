/*
 * Holds a decoded list response: a numeric status code and a list of entries, each with an integer
 * id, a data string and a status string.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSessionList implements Serializable {
    @SerializedName("status_code")
    public int status_code;
    @SerializedName("data")
    public List<SessionData> data;

    /**
     * Static, so Gson can build entries without an enclosing GetSessionList instance.
     */
    public static class SessionData implements Serializable{
        @SerializedName("id")
        public int id;
        @SerializedName("data")
        public String data;

        @SerializedName("status")
        public String status;
    }
}
