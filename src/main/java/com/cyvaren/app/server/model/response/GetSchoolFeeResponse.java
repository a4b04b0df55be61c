package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One school fee of the logged-in student for a session and term: its line items and the
 * student's own payment record (studentFee, of which the screens read the first entry).
 */
public class GetSchoolFeeResponse implements Serializable {

    /**
     * A primitive, so a reply without id parses as 0.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("term_id")
    public String termId;
    @SerializedName("school_type")
    public String schoolType;
    /**
     * Named classField because class is a Java keyword; the annotation keeps the real key.
     */
    @SerializedName("class")
    public String classField;
    @SerializedName("description")
    public String description;
    @SerializedName("account_no")
    public String accountNo;
    @SerializedName("due_date")
    public String due_date;
    /**
     * How the school takes this fee: "online", "offline", or anything else for both.
     */
    @SerializedName("payment_type")
    public String payment_type;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("items")
    public List<Item> items;
    /**
     * Null or empty means there is no first entry to read, so a screen has no payment record to
     * show.
     */
    @SerializedName("student_fee")
    public List<StudentFee> studentFee;

    public int getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTermId() {
        return termId;
    }

    public String getDescription() {
        return description;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<StudentFee> getStudentFee() {
        return studentFee;
    }

    /**
     * One line of the fee and its cost. status is "not_paid" while the item is still open.
     */
    public static class Item implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("item_name")
        public String itemName;
        /**
         * A missing cost parses as 0.
         */
        @SerializedName("cost")
        public double cost;
        @SerializedName("status")
        public String status;

        public String getItemName() {
            return itemName;
        }

        public double getCost() {
            return cost;
        }
    }

    /**
     * The student's payment state for the fee, with the amounts and discount and tax settings the
     * fee popup works from, and the link to the receipt PDF.
     */
    public static class StudentFee implements Serializable {

        @SerializedName("student_fee_id")
        public int student_fee_id;
        @SerializedName("payment_type")
        public String payment_type;
        /**
         * One of "not_paid", "full_payment_awaiting", "half_payment_awaiting", "partly_paid" or
         * "fully_paid".
         */
        @SerializedName("offline_paystatus_key")
        public String offline_paystatus_key;
        @SerializedName("offline_status_text")
        public String offline_status_text;
        /**
         * "paid" or "not_paid".
         */
        @SerializedName("online_status")
        public String online_status;
        /**
         * Boxed, so a missing amount stays null rather than 0; unboxing that null throws
         * NullPointerException.
         */
        @SerializedName("outstanding_amount")
        public Double outstandingAmount;
        /**
         * Boxed like outstandingAmount and null when absent.
         */
        @SerializedName("total_amount")
        public Double total_amount;
        /**
         * Primitive: a missing discount reads as 0, which means no discount.
         */
        @SerializedName("school_fee_discount")
        public double school_fee_discount;
        /**
         * "percentage", or anything else for a flat amount.
         */
        @SerializedName("school_fee_discount_type")
        public String school_fee_discount_type;
        @SerializedName("student_fee_discount")
        public double student_fee_discount;
        @SerializedName("student_fee_discount_type")
        public String student_fee_discount_type;
        /**
         * Tax in percent of the amount after discounts.
         */
        @SerializedName("school_fee_tax")
        public double school_fee_tax;
        @SerializedName("school_discount_text")
        public String school_discount_text;
        @SerializedName("student_discount_text")
        public String student_discount_text;
        /**
         * Display text only; the figure is school_fee_tax. For example, 7.5 on 9000 left after
         * discounts adds 675.
         */
        @SerializedName("school_tax_text")
        public String school_tax_text;
        @SerializedName("pdf_link")
        public String pdfLink;

        /**
         * May return null; check it before unboxing.
         */
        public Double getOutstandingAmount() {
            return outstandingAmount;
        }
    }
}
