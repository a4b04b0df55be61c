/*
 * Gson fills these fields from the profile reply by their @SerializedName keys, so a rename must
 * keep the key and not the Java name in step with the server. A key missing from the reply leaves
 * its field null. The three parts are separate nested types. Each implements Serializable so the
 * whole object graph can be serialized together, and a nested type added without it would make
 * that serialization throw NotSerializableException.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in student's profile: bio data, school profile and parents, one page each.
 */
public class GetProfileResponse implements Serializable {

    /**
     * Null when the reply has no "bio_data" key, so readers check it before using BioData's
     * getters.
     */
    @SerializedName("bio_data")
    public BioData bioData;
    @SerializedName("school_profile")
    public SchoolProfile schoolProfile;
    /**
     * One entry per parent or guardian, in reply order. The list is null when the key is absent
     * and empty when the server sends [].
     */
    @SerializedName("parents")
    public List<Parents> parents;

    public BioData getBioData() {
        return bioData;
    }

    public SchoolProfile getSchoolProfile() {
        return schoolProfile;
    }

    public List<Parents> getParents() {
        return parents;
    }

    /**
     * The student's personal data, the class teacher, and the link to the profile PDF. age is
     * text, as shown.
     */
    public static class BioData implements Serializable {

        /**
         * Kept as the text the server sends and never parsed here, so no date format is enforced.
         */
        @SerializedName("dob")
        public String dob;
        @SerializedName("age")
        public String age;
        @SerializedName("religion")
        public String religion;
        @SerializedName("address")
        public String address;
        /**
         * A country name; "Non Nigerian" hides the state and LGA rows.
         */
        @SerializedName("country")
        public String country;
        @SerializedName("state_of_origin")
        public String stateOfOrigin;
        @SerializedName("lga")
        public String lga;
        @SerializedName("nin")
        public String nin;
        /**
         * No getter exists, so this public field is read directly; the same holds for profile_link
         * below.
         */
        @SerializedName("blood_group")
        public String blood_group;
        @SerializedName("class_teacher")
        public String classTeacher;
        @SerializedName("teacher_avatar")
        public String teacherAvatar;
        @SerializedName("profile_link")
        public String profile_link;

        public String getDob() {
            return dob;
        }

        public String getReligion() {
            return religion;
        }

        public String getAddress() {
            return address;
        }

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }

        public String getClassTeacher() {
            return classTeacher;
        }
    }

    /**
     * Where the student is placed in the school.
     */
    public static class SchoolProfile implements Serializable {

        /**
         * All five placement values are plain strings exactly as sent, with no ids or lookups
         * behind them.
         */
        @SerializedName("admission_no")
        public String admissionNo;
        @SerializedName("school_type")
        public String schoolType;
        @SerializedName("department")
        public String department;
        @SerializedName("club")
        public String club;
        @SerializedName("team")
        public String team;

        public String getAdmissionNo() {
            return admissionNo;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getDepartment() {
            return department;
        }

        public String getClub() {
            return club;
        }

        public String getTeam() {
            return team;
        }
    }

    /**
     * A parent or guardian; relation is "father", "mother" or "guardian".
     */
    public static class Parents implements Serializable {

        /**
         * Compared as text, so a relation outside the three named values matches none of them.
         */
        @SerializedName("relation")
        public String relation;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("email")
        public String email;
        @SerializedName("phone")
        public String phone;
        @SerializedName("address")
        public String address;

        public String getRelation() {
            return relation;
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
