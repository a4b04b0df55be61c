/*
 * Gson model for the current term and session reply: session_id and term_id map onto two public
 * int fields, which stay 0 when a key is absent, with plain getters and setters.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentTermSessionResponse implements Serializable {

    @SerializedName("session_id")
    public int sessionId;
    @SerializedName("term_id")
    public int termId;


    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }
}
