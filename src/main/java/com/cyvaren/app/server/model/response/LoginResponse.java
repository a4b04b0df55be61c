package com.cyvaren.app.server.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user (student or staff) with the API token that later requests carry. It is kept
 * in SharedPreferenceManager as JSON, so the setters update the stored copy after a profile edit.
 * A staff member's role is staff_type: "teaching" (also spelled "teacher"), "principal",
 * "vp_academic", "vp_admin", "exam_officer", "security", and others.
 */
public class LoginResponse {

    /**
     * Boxed and null when the key is missing; unboxing getId() then throws.
     */
    @SerializedName("id")
    public Integer id;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("api_token")
    public String apiToken;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("middle_name")
    public String middleName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("address")
    public String address;
    @SerializedName("country")
    public String country;
    /**
     * The student's class and division (arm) names; empty for staff.
     */
    @SerializedName("class")
    public String classField;
    @SerializedName("division_arm")
    public String divisionArm;
    /**
     * Id of the current session, as text.
     */
    @SerializedName("session_id")
    public String session_id;
    @SerializedName("staff_type")
    public String staffType;
    @SerializedName("user_type")
    public String userType;
    /**
     * A reply without this key reads as false.
     */
    @SerializedName("is_class_teacher")
    public boolean is_class_teacher;

    public Integer getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * This and the other setters change only this object.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First, middle and last name joined by single spaces, leaving out the empty ones.
     */
    public String getFullName() {
        // Example: "A", null, "C" gives "A C"; all three null or empty gives "".
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (!TextUtils.isEmpty(part)) {
                // A space goes only between parts, so there is no leading, trailing or double
                // space.
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getClassField() {
        return classField;
    }

    public String getDivisionArm() {
        return divisionArm;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getUserType() {
        return userType;
    }

    public boolean is_class_teacher() {
        return is_class_teacher;
    }

    /**
     * The literal comes first in equals, so a null staffType gives false here and in the other
     * role checks instead of throwing.
     */
    public boolean isTeacher() {
        // Both spellings count, so neither may be dropped.
        return "teaching".equals(staffType) || "teacher".equals(staffType);
    }

    public boolean isPrincipal() {
        return "principal".equals(staffType);
    }

    /**
     * True for both vice principals, academic and administration.
     */
    public boolean isVicePrincipal() {
        return "vp_academic".equals(staffType) || "vp_admin".equals(staffType);
    }

    public boolean isExamOfficer() {
        return "exam_officer".equals(staffType);
    }

    public boolean isSecurity() {
        return "security".equals(staffType);
    }
}
