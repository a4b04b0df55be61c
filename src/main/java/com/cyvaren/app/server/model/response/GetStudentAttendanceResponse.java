/*
 * Carries one student's attendance record as plain public fields filled from JSON keys; date and
 * time arrive as separate strings and are not parsed here.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetStudentAttendanceResponse implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("student_id")
    public String studentId;
    /**
     * The JSON key is class, a Java keyword, so the field takes another name.
     */
    @SerializedName("class")
    public String className;
    @SerializedName("section")
    public String section;
    @SerializedName("department")
    public String department;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("status")
    public String status;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("attendance_type")
    public String attendance_type;
}
