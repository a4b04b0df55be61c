/*
 * Wraps a list of report file paths for each student, session and term, together with a message
 * and a numeric status code. The status code drives two checks through the HttpURLConnection
 * constants: isOk is true for 200, and isLogout is true for 401 or 403. The list is private and
 * reached only through getData and setData.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;
import java.util.List;

public class GetEyeReportresponse {

    @SerializedName("data")
    private List<Data2> data;
    @SerializedName("message")
    public String message;

    /**
     * Starts at -1, which matches neither check, so a response whose code is never assigned reads
     * as neither OK nor logout.
     */
    @SerializedName("status_code")
    int statusCode = -1;
    public List<Data2> getData() {
        return data;
    }

    public void setData(List<Data2> data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOk() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Both 401 and 403 count here, and any other code, such as 500, makes this and isOk both
     * false.
     */
    public boolean isLogout() {
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || statusCode == HttpURLConnection.HTTP_FORBIDDEN;
    }


    /**
     * This is an inner, non-static class, so each instance belongs to an enclosing response. Ids
     * are plain ints, so an absent id reads as 0, while the two file paths stay null when absent.
     */
    public class Data2 {
        @SerializedName("student_id")
        public int student_id;
        @SerializedName("session_id")
        public int session_id;
        @SerializedName("term_id")
        public int term_id;
        @SerializedName("mid_term_file_path")
        public String mid_term_file_path;
        @SerializedName("termly_file_path")
        public String termly_file_path;
    }
}
