/*
 * Holds the report-data reply decoded by Gson as seven top-level lists: report data per student,
 * students, subjects, classes, report data per subject, departments and continuous-assessment
 * entries, each bound to a JSON key by @SerializedName. The nested types only hold data, except
 * Student, which orders itself by name so a list of students can be sorted. Every type implements
 * Serializable, so the whole object graph can be passed on with Java serialization.
 */
package com.cyvaren.app.server.model.response.reportData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetReportDataResponseLatest implements Serializable {
    @SerializedName("student_report_data")
    public List<StudentReportDataItem> studentReportData = null;
    @SerializedName("students")
    public List<Student> students = null;
    @SerializedName("subjects")
    public List<Subject> subjects = null;
    @SerializedName("classes")
    public List<ClassesItem> classes = null;
    @SerializedName("subject_report_data")
    public List<SubjectReportDataItem> subjectReportData = null;
    @SerializedName("departments")
    public List<DepartmentsItem> departments = null;
    @SerializedName("ca")
    public List<Ca> caList = null;

    public static class CaScore implements Serializable {
        @SerializedName("ca_id")
        public Integer caId;
        @SerializedName("ca_score")
        public String score;
    }

    public static class SubjectReportDataItem implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("session")
        public String session;
        /**
         * StudentReportDataItem uses the same TermDataItem type, so student and subject report
         * data describe their terms in the same shape.
         */
        @SerializedName("term_data")
        public List<TermDataItem> termData = null;
    }

    public static class Ca implements Serializable {
        @SerializedName("ca")
        public String ca;
        @SerializedName("id")
        public int id;
        @SerializedName("value")
        public String value;
    }

    public static class TermDataItem implements Serializable {
        @SerializedName("term")
        public String term;
        @SerializedName("term_id")
        public int termId;
    }

    public static class ClassesItem implements Serializable {
        @SerializedName("class")
        public String classF;
        @SerializedName("id")
        public int id;
    }

    public static class StudentReportDataItem implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("session")
        public String session;
        @SerializedName("term_data")
        public List<TermDataItem> termData = null;
    }

    public static class Subject implements Serializable {
        @SerializedName("ca")
        public List<Ca> caList;
        @SerializedName("class")
        public String classF;
        @SerializedName("department")
        public String department;
        @SerializedName("id")
        public int id;
        @SerializedName("subject")
        public String subject;
        @SerializedName("total")
        public int total;
    }

    public static class Student implements Serializable, Comparable {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("ca_scores")
        public List<CaScore> caScores;
        @SerializedName("is_disabled")
        public boolean is_disabled;
        @SerializedName("is_score_entered")
        public boolean is_score_entered;
        @SerializedName("name")
        public String name;
        @SerializedName("student_id")
        public Integer studentId;
        @SerializedName("term_score")
        public Double termScore;

        public String score;

        @Override
        public int compareTo(Object o) {
            if (o instanceof Student) {
                Student s = (Student) o;
                return name.compareToIgnoreCase(s.name);
            }
            return 0;
        }
    }

    public static class DepartmentsItem implements Serializable {
        @SerializedName("department")
        public String department;
        @SerializedName("id")
        public int id;
    }
}
