package com.cyvaren.app.auth;

import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The student registration form, filled page by page and sent as the body of the register call:
 * the student's bio data, school placement, and the father, mother or guardian the student
 * stays with. It is also kept in SharedPreferenceManager as JSON after registering.
 */
public class RegistrationStudentModel {

    /**
     * JSON keys come from SerializedName: a Java field can be renamed freely, but changing a key
     * changes what the server gets.
     */
    @SerializedName("user_type")
    @Expose
    public String userType;
    @SerializedName("user_name")
    @Expose
    public String userName;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("middle_name")
    @Expose
    public String middleName;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("nin")
    @Expose
    public String nin;
    @SerializedName("religion")
    @Expose
    public String religion;
    @SerializedName("blood_group")
    @Expose
    public String blood_group;
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;
    @SerializedName("address")
    @Expose
    public String address;
    /**
     * The ids are Integer rather than int, so an unset or cleared value stays null.
     */
    @SerializedName("country_id")
    @Expose
    public Integer countryId;
    /**
     * LGAs come from the chosen state's list (StateData.Lga), so lgaId belongs with stateId.
     */
    @SerializedName("state_id")
    @Expose
    public Integer stateId;
    @SerializedName("lga_id")
    @Expose
    public Integer lgaId;
    /**
     * These ids come from the picked SchoolRelatedResponse.EntClass entries held in the selected
     * fields below.
     */
    @SerializedName("session_id")
    @Expose
    public Integer sessionId;
    @SerializedName("class_id")
    @Expose
    public Integer classId;
    @SerializedName("division_id")
    @Expose
    public Integer divisionId;
    @SerializedName("department_id")
    @Expose
    public Integer departmentId;
    @SerializedName("club_id")
    @Expose
    public Integer clubId;
    @SerializedName("team_id")
    @Expose
    public Integer teamId;
    /**
     * "day" or "boarding".
     */
    @SerializedName("school_type")
    @Expose
    public String schoolType;
    /**
     * "father", "mother", "both" or "guardian": which parent fields are filled.
     */
    @SerializedName("stay_with")
    @Expose
    public String stayWith;
    /**
     * The photos as Base64 text.
     */
    @SerializedName("avatar")
    @Expose
    public String avatar;
    /**
     * Parent photos, filled only for the parents that stayWith names.
     */
    @SerializedName("father_avatar")
    @Expose
    public String father_avatar;
    @SerializedName("mother_avatar")
    @Expose
    public String mother_avatar;
    @SerializedName("guardian_avatar")
    @Expose
    public String guardian_avatar;

    /**
     * Only the group that matches stayWith is filled; "both" means the father and mother groups.
     */
    @SerializedName("father_first_name")
    @Expose
    public String fatherFirstName;
    @SerializedName("father_middle_name")
    @Expose
    public String fatherMiddleName;
    @SerializedName("father_last_name")
    @Expose
    public String fatherLastName;
    @SerializedName("father_email")
    @Expose
    public String fatherEmail;
    @SerializedName("father_address")
    @Expose
    public String fatherAddress;
    @SerializedName("father_phone_no")
    @Expose
    public String fatherPhoneNo;
    @SerializedName("mother_first_name")
    @Expose
    public String motherFirstName;
    @SerializedName("mother_middle_name")
    @Expose
    public String motherMiddleName;
    @SerializedName("mother_last_name")
    @Expose
    public String motherLastName;
    @SerializedName("mother_email")
    @Expose
    public String motherEmail;
    @SerializedName("mother_address")
    @Expose
    public String motherAddress;
    @SerializedName("mother_phone_no")
    @Expose
    public String motherPhoneNo;
    @SerializedName("guardian_first_name")
    @Expose
    public String guardianFirstName;
    @SerializedName("guardian_middle_name")
    @Expose
    public String guardianMiddleName;
    @SerializedName("guardian_last_name")
    @Expose
    public String guardianLastName;
    @SerializedName("guardian_relation")
    @Expose
    public String guardianRelation;
    @SerializedName("guardian_email")
    @Expose
    public String guardianEmail;
    @SerializedName("guardian_address")
    @Expose
    public String guardianAddress;
    @SerializedName("guardian_phone_no")
    @Expose
    public String guardianPhoneNo;

    /**
     * Form state on the device: the picked photos before encoding, the fee currency symbol, and
     * the picked items whose ids are sent in the fields above.
     */
    public String imageString;
    /**
     * Plain Base64 of each parent's photo, kept to show it again on return, as imageString is for
     * the student.
     */
    public String imageStringfather;
    public String imageStringmother;
    public String imageStringguardian;
    public String currencyString;
    /**
     * Their ids are what go into countryId through teamId.
     */
    public RegisterData.Country selectedCountry;
    public StateData selectedState;
    public StateData.Lga selectedLga;
    public SchoolRelatedResponse.EntClass selectedSession;
    public SchoolRelatedResponse.EntClass selectedClass;
    public SchoolRelatedResponse.EntClass selectedDivision;
    public SchoolRelatedResponse.EntClass selectedDepartment;
    public SchoolRelatedResponse.EntClass selectedClub;
    public SchoolRelatedResponse.EntClass selectedTeam;
}
