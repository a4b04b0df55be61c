/*
 * Gson body naming a group by id and name and listing its member ids as integers.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupRequest {

    @SerializedName("group_id")
    public String groupId;
    @SerializedName("name")
    public String name;
    @SerializedName("members")
    public List<Integer> members;
    
}
