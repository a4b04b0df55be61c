/*
 * Holds one timetable slot for a class and section, parsed from JSON. The date, day and times stay
 * raw strings. Only date has an accessor; the other fields are read directly.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetClassTimetableResponse implements Serializable {

    /**
     * "class" is a Java keyword, so the value goes into className.
     */
    @SerializedName("class")
    public String className;
    @SerializedName("section")
    public String section;
    @SerializedName("date")
    public String date;
    @SerializedName("day")
    public String day;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("subject")
    public String subject;
    @SerializedName("description")
    public String description;
    @SerializedName("teacher")
    public String teacher;
    @SerializedName("teacher_avatar")
    public String teacherAvatar;

    public String getDate() {
        return date;
    }
}
