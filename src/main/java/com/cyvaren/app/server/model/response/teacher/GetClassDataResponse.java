/*
 * A Gson holder for the class data a teacher works with: students (reusing GetStudentsResponse),
 * CA definitions, sessions, terms, subjects, classes and departments. It also holds plain string
 * lists for domains, ratings and p_skills, and groups of teacher comment phrases. Its nested types
 * are non-static inner classes, so each instance is tied to an enclosing GetClassDataResponse, and
 * code outside the class must create one through an outer instance.
 */
package com.cyvaren.app.server.model.response.teacher;

import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetClassDataResponse implements Serializable {
    @SerializedName("students")
    public List<GetStudentsResponse> students;
    @SerializedName("ca")
    public List<Ca> caList;
    @SerializedName("sessions")
    public List<Session> sessions;
    @SerializedName("terms")
    public List<Term> terms;
    @SerializedName("subjects")
    public List<Subject> subjects;
    @SerializedName("classes")
    public List<Classes> classes;
    @SerializedName("departments")
    public List<Department> departments;
    @SerializedName("domains")
    public List<String> domains;
    @SerializedName("ratings")
    public List<String> ratings;
    @SerializedName("p_skills")
    public List<String> psychometricSkils;

    public class Subject implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("subject")
        public String subject;
        @SerializedName("total")
        public Integer total;
        @SerializedName("class")
        public String className;
        @SerializedName("department")
        public String department;
        public int score;
    }

    public class Department implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("department")
        public String department;
    }

    public class Classes implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("class")
        public String className;
    }

    public class Session implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("session")
        public String session;
    }

    public class Ca implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("ca")
        public String ca;
        /**
         * value is a string, as in the Ca type of the report-data reply, which reads the same
         * three keys.
         */
        @SerializedName("value")
        public String value;
    }

    public class Term implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("term")
        public String term;
    }

    /**
     * This field is declared after the inner classes, but Gson binds fields by their annotation,
     * not by their position, so the placement does not matter.
     */
    @SerializedName("teacher_comments")
    public Comments teacherComments;

    public class Comments implements Serializable {
        /**
         * These keys are capitalised and some contain spaces, such as "Work Habits". Gson matches
         * them exactly, so each string must equal the server's key, including case and spacing.
         */
        @SerializedName("Character")
        public List<String> characters;
        @SerializedName("Work Habits")
        public List<String> workhabits;
        @SerializedName("Behavior")
        public List<String> behaviors;
        @SerializedName("Attitude")
        public List<String> attitudes;
        @SerializedName("Participation")
        public List<String> participations;
        @SerializedName("Time Management")
        public List<String> timeManagements;
        @SerializedName("Group Work")
        public List<String> groupWorks;
        @SerializedName("Interests and Talents")
        public List<String> interest;
        @SerializedName("Social Skills")
        public List<String> socialSkills;
    }
}
