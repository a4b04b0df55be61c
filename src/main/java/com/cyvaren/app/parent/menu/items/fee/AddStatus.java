/*
 * Gson maps the JSON keys status, amount and student_fee_id onto these public fields.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

public class AddStatus {

    @SerializedName("status")
    public String status;
    @SerializedName("amount")
    public int amount;
    @SerializedName("student_fee_id")
    public int student_fee_id;


}
