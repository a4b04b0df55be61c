/*
 * Gson-mapped pairing of one class id with the ids of its selected divisions.
 */
package com.cyvaren.app.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassSection {

    @SerializedName("class_id")
    @Expose
    public int class_id;

    @SerializedName("divisions")
    @Expose
    public List<Integer> divisions;

}
