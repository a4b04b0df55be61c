/*
 * Gson body for one day's student attendance: a date and a list of per-student items.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentAttendanceRequest implements Serializable {
    @SerializedName("date")
    public String date;
    @SerializedName("attendance")
    public List<AttendanceItem> attendance = null;

    public static class AttendanceItem implements Serializable{
        @SerializedName("student_id")
        public String studentId;
        /**
         * The field is named present, but it is serialized under the "status" key.
         */
        @SerializedName("status")
        public String present;
        @SerializedName("type")
        public String type;

    }



}
