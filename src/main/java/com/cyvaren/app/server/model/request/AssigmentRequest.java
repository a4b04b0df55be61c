/*
 * Gson body for posting an assignment text with a file path; the class, department, arm and
 * subject ids are all sent as strings.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssigmentRequest implements Serializable {

    @SerializedName("file_path")
    public String file_path;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("department_id")
    public String departmentId;
    @SerializedName("division_arm_id")
    public String divisionArmId;
    @SerializedName("subject_id")
    public String subjectId;
    @SerializedName("assignment")
    public String assignment;

}
