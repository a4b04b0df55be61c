/*
 * Describes which report data exists for a student: flags, payment records and a nested tree of
 * sessions. Each session holds its terms and its ca entries, and every node carries an id, a name
 * and a result status. Gson fills the fields from the keys in the @SerializedName annotations;
 * absent lists stay null and absent flags stay false.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetStudentReportResponse implements Serializable {

    @SerializedName("isEysActive")
    public boolean isEysActive;
    @SerializedName("paidData")
    public List<PaidData> paidData;
    @SerializedName("sessions")
    public List<Session> sessions = null;
    @SerializedName("eysExist")
    public boolean eysExist;
    @SerializedName("examExist")
    public boolean examExist;

    /**
     * An inner class, so each instance is tied to an enclosing GetStudentReportResponse; its
     * fields are private and reached only through the getters and setters. Amounts and ids stay
     * strings as sent.
     */
    public class PaidData implements Serializable {
        @SerializedName("session_id")
        private String sessionId;

        @SerializedName("term_id")
        private String termId;

        @SerializedName("paid_amount")
        private String paid_amount;

        public String getTermId() {
            return termId;
        }

        public void setTermId(String termId) {
            this.termId = termId;
        }

        public String getPaid_amount() {
            return paid_amount;
        }

        public void setPaid_amount(String paid_amount) {
            this.paid_amount = paid_amount;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class Session implements Serializable {

        @Expose
        @SerializedName("id")
        public Integer id;
        @Expose
        @SerializedName("session")
        public String name;
        @Expose
        @SerializedName("result_status")
        public String result_status;
        @Expose
        @SerializedName("terms")
        public List<Term> terms = null;

        @SerializedName("ca")
        public List<Ca> ca = null;

        public static class Ca implements Serializable {

            @SerializedName("id")
            public Integer id;
            @SerializedName("ca")
            public String name;

            @Expose
            @SerializedName("result_status")
            public String result_status;

        }



        public static class Term implements Serializable {

            @Expose
            @SerializedName("id")
            public Integer id;
            @Expose
            @SerializedName("term")
            public String name;
            @Expose
            @SerializedName("result_status")
            public String result_status;

        }

    }

}
