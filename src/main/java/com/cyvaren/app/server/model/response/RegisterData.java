/*
 * Wraps a list of countries, each with an integer id and a name; an absent countries key leaves
 * the list null.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisterData {

    @SerializedName("countries")
    public List<Country> countries = null;

    public static class Country {

        @SerializedName("id")
        public Integer id;
        @SerializedName("country_name")
        public String countryName;

       
    }

}
