/*
 * Gson target for one subject row offered for registration, with its id and its department and
 * class names.
 */
package com.cyvaren.app.server;

import com.google.gson.annotations.SerializedName;

public class GetSubjectsForRegResponse {
    @SerializedName("id")
    public Integer id;
    @SerializedName("subject_name")
    public String subjectMame;
    @SerializedName("department")
    public String departmentName;
    /**
     * "class" is a Java keyword, so this JSON key maps onto className.
     */
    @SerializedName("class")
    public String className;
}
