/*
 * Holds a school's profile from JSON: name, pictures, contact details, opening and closing times,
 * a staff list, one admin and a list of typed phone numbers. A staff member's raw user_type code
 * becomes a display label through Teacher.getDisplayUserType. getPriorityforUserType then turns
 * that label into a rank from 11 down to 1, with 0 for anything else. The two switches must agree
 * on label text, because a label spelled differently in one of them ranks 0. Most top-level fields
 * have plain getters and setters, while otherPhone, schoolAdmin and schoolPhones are read
 * directly.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSchoolProfileResponse implements Serializable {

    @SerializedName("school_name")
    public String schoolName;
    @SerializedName("school_picture")
    public String schoolPicture;
    @SerializedName("school_badge")
    public String schoolBadge;
    @SerializedName("school_website")
    public String schoolWebsite;
    @SerializedName("school_address")
    public String schoolAddress;
    @SerializedName("school_message")
    public String schoolMessage;
    @SerializedName("school_email")
    public String schoolEmail;
    @SerializedName("opening_time")
    public String openingTime;
    @SerializedName("closing_time")
    public String closingTime;
    @SerializedName("phone")
    public String phone;
    @SerializedName("other_phone")
    public String otherPhone;
    /**
     * The three nested members start as null and stay null when the JSON omits them, so check
     * before use.
     */
    @SerializedName("teachers")
    public List<Teacher> teachers = null;
    /**
     * These two keys are camelCase in the JSON, unlike the snake_case keys above, so the
     * annotation text must keep that spelling.
     */
    @SerializedName("schoolAdmin")
    public SchoolAdmin schoolAdmin = null;
    @SerializedName("schoolPhones")
    public List<SchoolPhone> schoolPhones = null;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolPicture() {
        return schoolPicture;
    }

    public void setSchoolPicture(String schoolPicture) {
        this.schoolPicture = schoolPicture;
    }

    public String getSchoolBadge() {
        return schoolBadge;
    }

    public void setSchoolBadge(String schoolBadge) {
        this.schoolBadge = schoolBadge;
    }

    public String getSchoolWebsite() {
        return schoolWebsite;
    }

    public void setSchoolWebsite(String schoolWebsite) {
        this.schoolWebsite = schoolWebsite;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getSchoolMessage() {
        return schoolMessage;
    }

    public void setSchoolMessage(String schoolMessage) {
        this.schoolMessage = schoolMessage;
    }

    public String getSchoolEmail() {
        return schoolEmail;
    }

    public void setSchoolEmail(String schoolEmail) {
        this.schoolEmail = schoolEmail;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    /**
     * One phone number with its type label; it has read-only accessors.
     */
    public class SchoolPhone implements Serializable {

        @SerializedName("type")
        public String type;
        @SerializedName("phone")
        public String phone;

        public String getPhone() {
            return phone;
        }

        public String getType() {
            return type;

        }
    }

    /**
     * The single admin entry, with read-only getters. Its phone key is phone_no, the same as
     * Teacher uses.
     */
    public class SchoolAdmin implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("designation")
        public String designation;
        @SerializedName("phone_no")
        public String phone_no;

        public String getDesignation() {
            return designation;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhone_no() {
            return phone_no;
        }
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }

    /**
     * Expects the labels produced by getDisplayUserType, not raw codes. For example, raw
     * "vp_academic" becomes "VICE PRINCIPAL ACADEMIC", which ranks 9. Passing the raw code
     * "teacher" directly matches no case and ranks 0. The match is exact and case-sensitive. A
     * null argument throws, because a switch on a null String does.
     */
    public static int getPriorityforUserType(String userType) {
        // Stays 0 when no case matches, which includes "OTHERS", the label getDisplayUserType
        // gives for unknown codes.
        int priority = 0;
        switch (userType) {
            case "PRINCIPAL":
                priority = 11;
                break;
            case "VICE PRINCIPAL ADMINISTRATION":
                priority = 10;
                break;
            case "VICE PRINCIPAL ACADEMIC":
                priority = 9;
                break;
            case "EXAM OFFICER":
                priority = 8;
                break;
            case "TEACHERS":
                priority = 7;
                break;
            case "MEDICAL STAFF":
                priority = 6;
                break;
            case "FINANCE":
                priority = 5;
                break;
            case "ADMINISTRATIVE":
                priority = 4;
                break;
            case "SECURITY":
                priority = 3;
                break;
            case "DRIVER":
                priority = 2;
                break;
            // This label is mixed case, unlike the others, and must match getDisplayUserType's
            // output character for character.
            case "Guidance & Counselling":
                priority = 1;
                break;
        }
        return priority;
    }

    /**
     * One staff member. userType holds the raw code from the JSON, and getDisplayUserType turns it
     * into a label.
     */
    public class Teacher implements Serializable {

        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("designation")
        public String designation;
        /**
         * Raw code such as "teacher" or "vp_admin", matched by getDisplayUserType.
         */
        @SerializedName("user_type")
        public String userType;
        @SerializedName("academic_type")
        public String academicType;
        @SerializedName("phone_no")
        public String phoneNo;

        public String getDesignation() {
            return designation;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getAcademicType() {
            return academicType;
        }

        public void setAcademicType(String academicType) {
            this.academicType = academicType;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        /**
         * Maps the raw code to its label by exact, case-sensitive match, so "Teacher" gives
         * "OTHERS". For example, "medical" gives "MEDICAL STAFF", which getPriorityforUserType
         * ranks 6. A null userType throws.
         */
        public String getDisplayUserType() {
            // This local shadows the field and starts at "OTHERS"; the switch reads the raw code
            // through this.userType.
            String userType = "OTHERS";
            switch (this.userType) {
                case "principal":
                    userType = "PRINCIPAL";
                    break;
                case "vp_admin":
                    userType = "VICE PRINCIPAL ADMINISTRATION";
                    break;
                case "vp_academic":
                    userType = "VICE PRINCIPAL ACADEMIC";
                    break;
                case "exam_officer":
                    userType = "EXAM OFFICER";
                    break;
                case "teacher":
                    userType = "TEACHERS";
                    break;
                case "medical":
                    userType = "MEDICAL STAFF";
                    break;
                case "finance":
                    userType = "FINANCE";
                    break;
                case "adminstrator":
                    userType = "ADMINISTRATIVE";
                    break;
                case "security":
                    userType = "SECURITY";
                    break;
                case "driver":
                    userType = "DRIVER";
                    break;
                // This code is already a label, so it passes through unchanged and ranks 1.
                case "Guidance & Counselling":
                    userType = "Guidance & Counselling";
                    break;

            }
            return userType;
        }
    }

}
