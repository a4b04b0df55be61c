/*
 * Gson body posting subject scores for one student, ca, session and term; each Subject carries its
 * id, score and a disabled flag.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddReportRequest implements Serializable {

    @SerializedName("student_id")
    public String studentId;
    @SerializedName("ca_id")
    public Integer caId;
    @SerializedName("session_id")
    public Integer sessionId;
    @SerializedName("term_id")
    public Integer termId;
    @SerializedName("subjects")
    public List<Subject> subjects = null;
    @SerializedName("type")
    public String type;


    public static class Subject implements Serializable{
        @SerializedName("subject_id")
        public Integer subjectId;
        /**
         * The score is a boxed Double, so an unset score is null, and Gson by default leaves it
         * out of the JSON.
         */
        @SerializedName("score")
        public Double score;
        @SerializedName("is_disabled")
        public boolean is_disabled;

    }



}
