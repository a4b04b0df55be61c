/*
 * Holds a staff registration form. Annotated fields map to snake_case JSON keys through
 * SerializedName. Unannotated fields hold display strings, an image string and the chosen location
 * and class objects. With a Gson built to require @Expose, those unannotated fields stay out of
 * the JSON. The class has no methods, so callers fill the public fields directly before the object
 * is serialized.
 */
package com.cyvaren.app.auth;

import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.RegisterData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationStaffModel {
    @SerializedName("first_name")
    @Expose
    public String firstName;

    @SerializedName("last_name")
    @Expose
    public String lastName;
    @SerializedName("middle_name")
    @Expose
    public String middleName;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("gender")
    @Expose
    public String gender;

    @SerializedName("dob")
    @Expose
    public String dob;
    /**
     * Defaults to "single" unless the form sets another value, so a value is sent even when the
     * user picks nothing.
     */
    @SerializedName("marital_status")
    @Expose
    public String maritalStatus = "single";
    @SerializedName("designation")
    @Expose
    public String designation;
    /**
     * The id lists start null, and Gson leaves null fields out of its output by default, so
     * unselected lists are omitted rather than sent as empty arrays.
     */
    @SerializedName("classes")
    @Expose
    public List<Integer> classes = null;
    @SerializedName("departments")
    @Expose
    public List<Integer> departments = null;
    @SerializedName("divisions")
    @Expose
    public List<Integer> divisions = null;
    @SerializedName("subjects")
    @Expose
    public List<Integer> subjects = null;
    @SerializedName("employment_status")
    @Expose
    public String employmentStatus;
    @SerializedName("staff_type")
    @Expose
    public String staffType;
    /**
     * Boxed Integer, so an unchosen location can stay null and be omitted instead of being sent as
     * 0.
     */
    @SerializedName("country_id")
    @Expose
    public Integer countryId;
    @SerializedName("state_id")
    @Expose
    public Integer stateId;
    @SerializedName("lga_id")
    @Expose
    public Integer lgaId;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("kin_relation")
    @Expose
    public String kinRelation;

    @SerializedName("kin_phone_no")
    @Expose
    public String kinPhoneNo;
    @SerializedName("kin_email")
    @Expose
    public String kinEmail;
    @SerializedName("kin_address")
    @Expose
    public String kinAddress;
    @SerializedName("kin_first_name")
    @Expose
    public String kinFirstName;
    @SerializedName("kin_last_name")
    @Expose
    public String kinLastName;
    @SerializedName("kin_middle_name")
    @Expose
    public String kinMiddleName;

    @SerializedName("user_name")
    @Expose
    public String userName;


    /**
     * These strings have neither SerializedName nor Expose, so they take no part in the key
     * mapping above.
     */
    public String departmentsList;
    public String subjectsList;
    public String divisionsList;
    public String imageString;

    /**
     * Sent under the "doj" key; the Java field name differs from that key.
     */
    @SerializedName("doj")
    @Expose
    public String dateOfjoing;
    @SerializedName("nin")
    @Expose
    public String nin;
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("academic_type")
    @Expose
    public String academicType;
    @SerializedName("user_type")
    @Expose
    public String userType;
    @SerializedName("religion")
    @Expose
    public String religion;
    @SerializedName("staff_id")
    @Expose
    public String staffId;

    /**
     * Each ClassSection pairs one class id with its chosen division ids, alongside the flat
     * classes and divisions lists above.
     */
    @SerializedName("classes_sections")
    @Expose
    public List<ClassSection> classes_sections;


    /**
     * Whole model objects kept alongside the integer countryId, stateId and lgaId. They have no
     * Gson annotations and are not part of the key mapping.
     */
    public RegisterData.Country selectedCountry;
    public StateData selectedState;
    public StateData.Lga selectedLga;
    public String selectedClasses;
}
