package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body that records a payment on a fee: the amount, "online" or "offline", the ids of the
 * fee items it covers, and for an offline payment the receipt image as Base64 text.
 */
public class Addfee {

    @SerializedName("paid_amount")
    public float paidAmount;
    @SerializedName("type")
    public String type;
    @SerializedName("attachment")
    public String attachment;
    /**
     * Starts empty, so callers may clear it before setting the ids.
     */
    @SerializedName("items")
    public List<Integer> items = new ArrayList<>();

    public void setItems(List<Integer> items) {
        this.items = items;
    }
}
