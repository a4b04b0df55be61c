package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in student's current profile values that prefill the edit form: bio data with the
 * country, state and LGA ids, and the parents with their names split into parts.
 */
public class GetEditProfilepageResponse implements Serializable {

    /**
     * Null when the key is missing.
     */
    @SerializedName("bio_data")
    public BioData bioData;
    /**
     * At most one entry is expected for each relation. The list may be null.
     */
    @SerializedName("parents")
    public List<Parents> parents;

    public List<Parents> getParents() {
        return parents;
    }

    /**
     * The student's own editable data. The ids are Integer so a missing one stays null.
     */
    public static class BioData implements Serializable {

        @SerializedName("student_first_name")
        public String studentFirstName;
        @SerializedName("student_middle_name")
        public String studentMiddleName;
        @SerializedName("student_last_name")
        public String studentLastName;
        @SerializedName("student_phone_number")
        public String studentPhoneNumber;
        @SerializedName("student_gender")
        public String studentGender;
        /**
         * The key is spelled as the server sends it.
         */
        @SerializedName("emailaddress")
        public String emailaddress;
        /**
         * Kept as the server's text; not parsed here.
         */
        @SerializedName("dob")
        public String dob;
        @SerializedName("religion")
        public String religion;
        @SerializedName("address")
        public String address;
        /**
         * Kept as text, so leading zeros survive.
         */
        @SerializedName("nin")
        public String nin;
        @SerializedName("blood_group")
        public String blood_group;
        /**
         * A country name; exactly "Non Nigerian" hides the state and LGA fields.
         */
        @SerializedName("country")
        public String country;
        @SerializedName("state_of_origin")
        public String stateOfOrigin;
        @SerializedName("lga")
        public String lga;
        /**
         * These ids select entries in the form's lists; the names next to them are for display.
         */
        @SerializedName("country_id")
        public Integer countryId;
        @SerializedName("state_id")
        public Integer stateId;
        @SerializedName("lga_id")
        public Integer lgaId;

        public String getDob() {
            return dob;
        }

        public String getReligion() {
            return religion;
        }

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }
    }

    /**
     * A parent or guardian; relation is "father", "mother" or "guardian".
     */
    public static class Parents implements Serializable {

        @SerializedName("relation")
        public String relation;
        /**
         * The name comes in three parts, and any of them may be null.
         */
        @SerializedName("parentfirstname")
        public String parentfirstname;
        @SerializedName("parentmiddlename")
        public String parentmiddlename;
        @SerializedName("parentlastname")
        public String parentlastname;
        @SerializedName("email")
        public String email;
        @SerializedName("phone")
        public String phone;
        @SerializedName("address")
        public String address;

        public String getRelation() {
            return relation;
        }

        public String getParentfirstname() {
            return parentfirstname;
        }

        public String getParentmiddlename() {
            return parentmiddlename;
        }

        public String getParentlastname() {
            return parentlastname;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
