/*
 * Carries one student's profile fields and lets a list of them be sorted by name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetStudentsResponse implements Serializable,Comparable {
    @SerializedName("name")
    public String name;
    @SerializedName("student_id")
    public String studentId;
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

    /**
     * Raw Comparable, so any object may be passed: another GetStudentsResponse compares by name
     * ignoring case, while anything else compares as 0, which a stable sort treats as equal and
     * leaves in its order.
     */
    @Override
    public int compareTo(Object object) {

        if (object instanceof GetStudentsResponse) {
            GetStudentsResponse otherObject = (GetStudentsResponse) object;

            return this.name.compareToIgnoreCase(otherObject.name);
        } else {
            return 0;
        }

    }
}
