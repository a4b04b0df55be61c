/*
 * A plain Gson holder for one attendance record: date, time, status and attendance type as
 * strings, plus the teacher's name and avatar, which read the "teacher_name" and "teacher_avatar"
 * keys.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

public class GetAttendanceResponse {
    @SerializedName("date")
    public String date;
    @SerializedName("teacher_name")
    public String teacherName;
    @SerializedName("teacher_avatar")
    public String avatar;
    @SerializedName("time")
    public String time;
    @SerializedName("status")
    public String status;
    @SerializedName("attendance_type")
    public String attendance_type;
}
