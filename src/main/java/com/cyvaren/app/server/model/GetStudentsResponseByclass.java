/*
 * Gson target for one student in a class listing; student_id is kept as a String, and the JSON key
 * "class" maps to className.
 */
package com.cyvaren.app.server.model;

import com.google.gson.annotations.SerializedName;

public class GetStudentsResponseByclass {
    @SerializedName("student_id")
    public String studentId;
    @SerializedName("status")
    public String status;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("name")
    public String name;
    @SerializedName("class")
    public String className;
    @SerializedName("section")
    public String section;
    @SerializedName("department")
    public String department;

}
