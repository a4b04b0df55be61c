/*
 * Gson-mapped transaction record holding a payment reference id, type, user name, key identifier
 * and student fee id under snake_case names.
 */
package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

public class TransactionRecord {
   @SerializedName("reference_id")
   public String reference_id;
   @SerializedName("type")
   public String  type;
   @SerializedName("user_name")
   public String user_name;
   @SerializedName("public_key")
   public String public_key;
   @SerializedName("student_fee_id")
   public int student_fee_id;
}
