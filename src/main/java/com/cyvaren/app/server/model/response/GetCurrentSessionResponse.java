/*
 * Holds a status string, the current session and term names, and an id from JSON, with getter and
 * setter pairs for each. The id field has two accessor pairs, getId/setId and
 * getIdentifier/setIdentifier. Both pairs read and write the same value, so a change made through
 * either is seen by both. No field is checked or converted; each is stored exactly as given, null
 * included.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCurrentSessionResponse implements Serializable {

    @SerializedName("status")
    public String status;
    @SerializedName("current_session_name")
    public String current_session_name;
    @SerializedName("current_term_name")
    public String current_term_name;
    @SerializedName("id")
    public String id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the same id field that getId returns.
     */
    public String getIdentifier() {
        return id;
    }

    /**
     * Writes the same id field as setId, replacing whatever either setter stored before.
     */
    public void setIdentifier(String id) {
        this.id = id;
    }

    public String getCurrent_session_name() {
        return current_session_name;
    }

    public void setCurrent_session_name(String current_session_name) {
        this.current_session_name = current_session_name;
    }

    public String getCurrent_term_name() {
        return current_term_name;
    }

    public void setCurrent_term_name(String current_term_name) {
        this.current_term_name = current_term_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
