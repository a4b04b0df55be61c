/*
 * Holds a report result: an optional PDF link, per-subject term percentages, the grade scale and a
 * disabled flag. Wrapper-typed numbers stay null when their key is missing, while disabled then
 * defaults to false.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetStudentReportResultResponse implements Serializable {

    @SerializedName("pdf_link")
    public String pdfLink;
    @SerializedName("result")
    public List<Result> result = null;
    @SerializedName("grades")
    public List<Grade> grades = null;

    @SerializedName("disabled")
    public boolean disabled;

    public static class Grade implements Serializable {

        @SerializedName("grade")
        public String grade;
        @SerializedName("lowest_score")
        public Integer lowestScore;
        @SerializedName("highest_score")
        public Integer highestScore;
        /**
         * Declared as Number, so it takes both whole and decimal JSON values; callers pick
         * intValue or doubleValue themselves.
         */
        @SerializedName("points")
        public Number points;
        @SerializedName("remarks")
        public String remarks;
        @SerializedName("c_gpa")
        public Double cGpa;


        
    }

    public static class Result implements Serializable {

        @SerializedName("subject")
        public String subject;
        @SerializedName("term")
        public String term;
        @SerializedName("percentage")
        public Double percentage;

    }

}
