/*
 * Request body for the staff profile update, turned into JSON by Gson under the snake_case keys
 * given in each SerializedName. The edit fragment creates one per view, keeps it in a static field
 * on the activity, and passes it to updateProfile when the next-of-kin page is submitted. @Expose
 * only takes effect when the Gson instance is built to exclude fields that lack it.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import com.cyvaren.app.auth.ClassSection;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StaffEditProfileModel {
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("country_id")
    @Expose
    public Integer countryId;
    @SerializedName("state_id")
    @Expose
    public Integer stateId;
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;
    @SerializedName("kin_relation")
    @Expose
    public String kinRelation;
    @SerializedName("kin_address")
    @Expose
    public String kinAddress;
    @SerializedName("kin_email")
    @Expose
    public String kinEmail;
    @SerializedName("kin_phone_no")
    @Expose
    public String kinPhoneNo;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("middle_name")
    @Expose
    public String middleName;
    @SerializedName("kin_last_name")
    @Expose
    public String kinLastName;
    @SerializedName("kin_first_name")
    @Expose
    public String kinFirstName;
    @SerializedName("kin_middle_name")
    @Expose
    public String kinMiddleName;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("lga_id")
    @Expose
    public Integer lgaId;
    @SerializedName("religion")
    @Expose
    public String religion;

    @SerializedName("classes_sections")
    @Expose
    public List<ClassSection> classSections = null;

    @SerializedName("staff_type")
    @Expose
    public String staffType;

    @SerializedName("doj")
    @Expose
    public String dateofjoing;

    @SerializedName("nin")
    @Expose
    public String nin;

    @SerializedName("subjects")
    @Expose
    public List<Integer> subjects = null;

    @SerializedName("departments")
    @Expose
    public List<Integer> departments = null;

    @SerializedName("marital_status")
    @Expose
    public String maritalStatus;

    @SerializedName("academic_type")
    @Expose
    public String academicType;
    @SerializedName("employment_status")
    @Expose
    public String employmentstatus;
    @SerializedName("designation")
    @Expose
    public String designation;

    @SerializedName("staff_id")
    @Expose
    public String staffId;
}
