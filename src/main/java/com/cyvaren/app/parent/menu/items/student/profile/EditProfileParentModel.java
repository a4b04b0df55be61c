/*
 * Holds a parent's edit-profile data: the student's personal details, school placement, and
 * father, mother and guardian contacts. Annotated fields map to snake_case JSON keys for Gson. The
 * image string and the selected state, LGA, country and class-like objects carry no key mapping of
 * their own.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditProfileParentModel {
    @SerializedName("user_type")
    @Expose
    public String userType;
    public String imageString;
    public StateData selectedState;
    public StateData.Lga selectedLga;
    public RegisterData.Country selectedCountry;
    public SchoolRelatedResponse.EntClass selectedDepartment;
    public SchoolRelatedResponse.EntClass selectedSession;
    public SchoolRelatedResponse.EntClass selectedDivision;
    public SchoolRelatedResponse.EntClass selectedClass;
    public SchoolRelatedResponse.EntClass selectedClub;
    public SchoolRelatedResponse.EntClass selectedTeam;
    @SerializedName("user_name")
    @Expose
    public String userName;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("first_name")
    @Expose
    public String firstName;
    @SerializedName("last_name")
    @Expose
    public String lastName;
    @SerializedName("middle_name")
    @Expose
    public String middleName;
    @SerializedName("gender")
    @Expose
    public String gender;
    /**
     * The ids are boxed Integer so they can be null, and a default Gson leaves null fields out of
     * the JSON rather than writing zero.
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
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("nin")
    @Expose
    public String nin;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("religion")
    @Expose
    public String religion;
    @SerializedName("blood_group")
    @Expose
    public String blood_group;
    @SerializedName("club_id")
    @Expose
    public Integer clubId;
    @SerializedName("team_id")
    @Expose
    public Integer teamId;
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
    @SerializedName("phone_no")
    @Expose
    public String phoneNo;
    @SerializedName("stay_with")
    @Expose
    public String stayWith;
    @SerializedName("school_type")
    @Expose
    public String schoolType;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    /**
     * The father, mother and guardian blocks share one key pattern, a role prefix followed by the
     * personal field name; only the guardian block adds a relation field.
     */
    @SerializedName("father_first_name")
    @Expose
    public String fatherFirstName;
    @SerializedName("father_last_name")
    @Expose
    public String fatherLastName;
    @SerializedName("father_middle_name")
    @Expose
    public String fatherMiddleName;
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
    @SerializedName("mother_last_name")
    @Expose
    public String motherLastName;
    @SerializedName("mother_middle_name")
    @Expose
    public String motherMiddleName;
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
    @SerializedName("guardian_last_name")
    @Expose
    public String guardianLastName;
    @SerializedName("guardian_middle_name")
    @Expose
    public String guardianMiddleName;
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
}
