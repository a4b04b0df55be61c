/*
 * Holds two Gson-mapped strings from the keys session_term_status and session_term_data.
 * getSessionId and setSessionId read and write sessionstatus, while getsessionTermdata and
 * setTermId read and write sessiontermdata.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

    public class SessionTermstatus implements Serializable {
    @SerializedName("session_term_status")
    public String sessionstatus;

    @SerializedName("session_term_data")
    public String sessiontermdata;


    public String getSessionId() {
        return sessionstatus;
    }

    public void setSessionId(String sessiontermstatus) {
        this.sessionstatus = sessiontermstatus;
    }

    public String getsessionTermdata() {
        return sessiontermdata;
    }

    public void setTermId(String termId) {
        this.sessiontermdata = termId;
    }

}
