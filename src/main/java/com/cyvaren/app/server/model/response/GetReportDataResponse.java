/*
 * Parses a bundle of students, subjects, sessions, terms and ca entries from JSON, and the class
 * is marked deprecated. Each student carries a list of CaScore items that point to a ca entry by
 * caId. Each subject carries its own list of Ca entries. Students sort by name ignoring case.
 * Student and Subject also have unannotated score fields, and Subject an unannotated
 * is_score_entered flag, which nothing in this file sets.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class GetReportDataResponse implements Serializable {

    /**
     * All five lists start as null and stay null when the JSON lacks their key, so check them for
     * null before iterating.
     */
    @SerializedName("students")
    public List<Student> students = null;
    @SerializedName("subjects")
    public List<Subject> subjects = null;
    @SerializedName("sessions")
    public List<Session> sessions = null;
    @SerializedName("terms")
    public List<Term> terms = null;
    @SerializedName("ca")
    public List<Ca> ca = null;

    /**
     * This is static, unlike the other nested classes, so it can be created without an enclosing
     * response. ca_score arrives as a string, not a number.
     */
    public static class CaScore implements Serializable {
        @SerializedName("ca_id")
        public Integer caId;
        @SerializedName("ca_score")
        public String score;
    }

    /**
     * Shared shape for the top-level ca list and each Subject's caList; both id and value come
     * from the JSON, with value kept as a string.
     */
    public class Ca implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("ca")
        public String ca;
        @SerializedName("value")
        public String value;
    }

    public class Term implements Serializable {
        @SerializedName("id")
        public Integer id;

        @SerializedName("term")
        public String term;

    }

    public class Session implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("session")
        public String session;

    }

    /**
     * Per-student score data. The two booleans default to false when absent, while termScore is a
     * Double and stays null.
     */
    public class Student implements Serializable, Comparable {
        @SerializedName("student_id")
        public Integer studentId;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("is_score_entered")
        public boolean is_score_entered;
        @SerializedName("is_disabled")
        public boolean is_disabled;
        @SerializedName("term_score")
        public Double termScore;
        @SerializedName("ca_scores")
        public List<CaScore> caScores;

        /**
         * Carries no SerializedName annotation, unlike the fields above, and is a String here,
         * while Subject.score is an int.
         */
        public String score;

        /**
         * Compares names ignoring case; any argument that is not a Student counts as equal, and a
         * null name throws.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof Student) {
                Student s = (Student) o;
                return name.compareToIgnoreCase(s.name);
            }
            return 0;
        }
    }

    public class Subject implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("subject")
        public String subject;
        @SerializedName("total")
        public Integer total;
        @SerializedName("class")
        public String classF;
        @SerializedName("department")
        public String department;
        /**
         * Each subject's own ca list, separate from the top-level ca list.
         */
        @SerializedName("ca")
        public List<Ca> caList;
        /**
         * These two fields have no SerializedName annotation, and they default to false and 0.
         */
        public boolean is_score_entered;
        public int score;
    }
}
