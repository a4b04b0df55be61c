package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A fee of the school's fee list, shown as a breakdown only: its items, discount and tax.
 */
public class GetAllFeeResponse implements Serializable {

    /**
     * All of these are the server's text as sent, and may be null.
     */
    @SerializedName("session")
    public String session;
    @SerializedName("term")
    public String term;
    @SerializedName("school_type")
    public String schoolType;
    /**
     * The JSON key "class" is a Java keyword, so the field is named _class.
     */
    @SerializedName("class")
    public String _class;
    @SerializedName("description")
    public String description;
    @SerializedName("account_no")
    public String accountNo;
    @SerializedName("due_date")
    public String due_date;
    /**
     * 0 when missing. A fee of 5000 with discount 10 as "percentage" and tax 5 comes to 5000 - 500
     * = 4500, plus 225 tax, which is 4725.
     */
    @SerializedName("discount")
    public double discount;
    /**
     * "percentage", or anything else for a flat amount.
     */
    @SerializedName("discount_type")
    public String discount_type;
    /**
     * Tax in percent of the amount after discount.
     */
    @SerializedName("tax")
    public double tax;
    /**
     * Null when the key is missing.
     */
    @SerializedName("items")
    public List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    /**
     * One named line of the fee and its cost.
     */
    public static class Item implements Serializable {

        @SerializedName("item_name")
        public String itemName;
        /**
         * A double, so costs keep their fraction.
         */
        @SerializedName("cost")
        public double cost;

        public double getCost() {
            return cost;
        }
    }
}
