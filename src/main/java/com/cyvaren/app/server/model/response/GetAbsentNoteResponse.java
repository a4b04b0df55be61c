/*
 * Holds one absence note parsed from JSON. Every field, both dates included, keeps the raw string
 * the server sends, so no date parsing or checking happens here.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAbsentNoteResponse implements Serializable {

    @SerializedName("name")
    public String name;
    /**
     * The JSON key "class" is a Java keyword, so its value is stored in classname instead.
     */
    @SerializedName("class")
    public String classname;
    @SerializedName("section")
    public String section;
    @SerializedName("date_absent")
    public String dateAbsent;
    @SerializedName("leave_reason")
    public String leaveReason;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("date_resumption")
    public String dateResumption;

}
