/*
 * Gson body naming the department ids and class ids whose subjects are wanted; either list stays
 * null until it is set.
 */
package com.cyvaren.app.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestSubjectBasedOn {
    @SerializedName("departments")
    public List<Integer> departments = null;
    @SerializedName("classes")
    public List<Integer> classes = null;

}
