/*
 * Read-only model of a student's report tree: sessions hold terms, and terms hold CasItem entries.
 * Each level carries a result status and an id. The outer type adds subscription, exam and Eys
 * flags, and the class only exposes getters without setting any value itself.
 */
package com.cyvaren.app.server.model;

import java.io.Serializable;
import java.util.List;

public class GetStudentReportNewResponse implements Serializable {

    /**
     * Returned as stored; it is null if it was never set.
     */
    private List<SessionsItem> sessions;
    private boolean isSubscriptionActive;
    private String subscription_type;
    private boolean examExist;
    private boolean eysExist;
    private boolean isEysActive;

    public List<SessionsItem> getSessions() {
        return sessions;
    }

    public boolean isEysExist() {
        return eysExist;
    }

    public boolean isExamExist() {
        return examExist;
    }

    /**
     * Returns isEysActive; the method name is the is-prefix followed by the field name.
     */
    public boolean isIsEysActive() {
        return isEysActive;
    }

    public String getSubscriptionType() {
        return subscription_type;
    }

    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    public static class SessionsItem implements Serializable{
        private String result_status;
        private List<TermsItem> terms;
        private String session;
        /**
         * The paid state is kept as a String, not a boolean, so callers compare its text.
         */
        private String isSessionPaid;
        private int id;

        public String getIsSessionPaid() {
            return isSessionPaid;
        }

        public String getResultStatus() {
            return result_status;
        }

        public List<TermsItem> getTerms() {
            return terms;
        }

        public String getSession() {
            return session;
        }

        public int getId() {
            return id;
        }
    }




    public static class TermsItem implements Serializable{
        private String result_status;
        private List<CasItem> cas;
        private String term;
        private String isTermPaid;
        /**
         * The mid-term status is held apart from result_status.
         */
        private String mid_term_result_status;
        private int id;

        public String getMid_term_result_status() {
            return mid_term_result_status;
        }

        public String getIsTermPaid() {
            return isTermPaid;
        }

        public List<CasItem> getCas() {
            return cas;
        }

        public String getResultStatus() {
            return result_status;
        }

        public String getTerm() {
            return term;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Leaf level: value and ca are strings, so any score is held as text here.
     */
    public static class CasItem implements Serializable{
        private String value;
        private String ca;
        private String result_status;
        private int id;

        public String getResultStatus() {
            return result_status;
        }

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public String getCa() {
            return ca;
        }
    }
}
