/*
 * Gson model of a state with its nested Lga entries, each pointing back to its state through
 * stateId; lga stays null if the key is absent.
 */
package com.cyvaren.app.server.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StateData {

    @SerializedName("id")
    public Integer id;
    @SerializedName("state_name")
    public String stateName;
    @SerializedName("lga")
    public List<Lga> lga = null;
    
    public static class Lga {

        @SerializedName("id")
        public Integer id;
        @SerializedName("state_id")
        public Integer stateId;
        @SerializedName("lga_name")
        public String lgaName;

    }



}
