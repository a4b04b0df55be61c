/*
 * A Gson holder for an assignment upload reply: a message, the stored file path and a status code
 * that isOk and isLogout check.
 */
package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUploadAssignmentResponse implements Serializable {
    @SerializedName("message")
    public String message;
    @SerializedName("file_path")
    public String file_path;
    /**
     * The code starts at -1, so a reply without "status_code" makes both isOk and isLogout return
     * false.
     */
    @SerializedName("status_code")
    int statusCode = -1;

    /**
     * This returns true only for exactly 200, so 201, for example, counts as not ok.
     */
    public boolean isOk() {
        return statusCode == 200;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * This returns true for 401 or 403, and false for any other code, including the starting value
     * of -1.
     */
    public boolean isLogout() {
        return statusCode == 401 || statusCode == 403;
    }
}
