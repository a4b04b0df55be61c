package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class, section (arm) and department a teacher works with, and its display label. The ids are
 * ints because they are passed on as int Intent extras.
 */
public class GetTeacherBasicData implements Serializable {

    /**
     * The ids are primitives, so a missing id reads as 0.
     */
    @SerializedName("class_id")
    public int classId;
    @SerializedName("section_id")
    public int sectionId;
    @SerializedName("department_id")
    public int departmentId;
    /**
     * The key is one lowercase word, as the server sends it.
     */
    @SerializedName("classdepartmentsectiondata")
    public String classdepartmentsectiondata;
    /**
     * The attendance time slot ("AM" or "PM") picked on the device; not part of the reply.
     */
    public String type;

    public String getClassdepartmentsectiondata() {
        return classdepartmentsectiondata;
    }
}
