/*
 * A plain Gson holder for one gate attendance row, all strings. teacherName is bound to the "name"
 * key and studentclass to the "class" key, so the field names and the JSON keys differ.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

public class GetGateAttendance {


    @SerializedName("date")
    public String date;
    @SerializedName("name")
    public String teacherName;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("time")
    public String time;
    @SerializedName("status")
    public String status;
    @SerializedName("section")
    public String section;
    @SerializedName("class")
    public String studentclass;
    @SerializedName("department")
    public String department;


}
