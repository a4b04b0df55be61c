/*
 * Holds one timetable slot from JSON with date, day, start and end time, subject, description and
 * teacher details, all kept as unparsed strings. Unlike the class timetable response it has no
 * class or section fields, and only date has an accessor.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetContinuesAssessmentTimetableResponse implements Serializable {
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
