/*
 * Gson maps a teacher profile response onto this model through the @SerializedName keys, in three
 * nested parts: personal bio data, school assignment, and next of kin. Fields are public, so
 * callers can read them directly or through the accessors, which only get and set. The root and
 * every nested type implement Serializable, so the whole tree, including its lists of subjects,
 * divisions and sections, can go through Java serialization. A JSON key that is absent leaves its
 * field null, so callers should check each section before using it.
 */
package com.cyvaren.app.server.model.response.teacher;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UpdatedTeacherProfileresponse implements Serializable {

    /**
     * Holds the "bio_data" object, and is null when the response has no such key.
     */
    @SerializedName("bio_data")
    public BioData bioData;


    @SerializedName("school")
    public School school;

    @SerializedName("next_of_kin")
    public NextOfKin nextOfKin;

    public BioData getBioData() {
        return bioData;
    }

    public void setBioData(BioData bioData) {
        this.bioData = bioData;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public NextOfKin getNextOfKin() {
        return nextOfKin;
    }

    public void setNextOfKin(NextOfKin nextOfKin) {
        this.nextOfKin = nextOfKin;
    }

    /**
     * Every value is kept as a String, including ids, age and date of birth. Any numeric or date
     * parsing is left to the code that reads them.
     */
    public static class BioData implements Serializable {


        @SerializedName("user_name")
        public String userName;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("middle_name")
        public String middleName;

        @SerializedName("gender")
        public String gender;

        @SerializedName("country")
        public String country;

        @SerializedName("state_of_origin")
        public String stateOfOrigin;

        @SerializedName("country_id")
        public String countryId;

        @SerializedName("state_id")
        public String stateId;

        @SerializedName("lga")
        public String lga;

        @SerializedName("lga_id")
        public String lgaId;

        @SerializedName("dob")
        public String dob;

        @SerializedName("religion")
        public String religion;

        @SerializedName("marital_status")
        public String maritalStatus;

        @SerializedName("age")
        public String age;

        @SerializedName("address")
        public String address;

        @SerializedName("email")
        public String email;

        @SerializedName("phone_no")
        public String phoneNo;

        @SerializedName("avatar")
        public String avatar;

        public String getStateOfOrigin() {
            return stateOfOrigin;
        }

        public void setStateOfOrigin(String stateOfOrigin) {
            this.stateOfOrigin = stateOfOrigin;
        }

        public String getLga() {
            return lga;
        }

        public void setLga(String lga) {
            this.lga = lga;
        }

        public String getDob() {
            return dob;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getReligion() {
            return religion;
        }

        public void setReligion(String religion) {
            this.religion = religion;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }

        public void setMaritalStatus(String maritalStatus) {
            this.maritalStatus = maritalStatus;
        }

        /**
         * Joins the first, optional middle and last names with single spaces. The middle name is
         * skipped when TextUtils.isEmpty reports it null or empty, so "Ada", "" and "Obi" gives
         * "Ada Obi", while a middle name of "N" gives "Ada N Obi".
         */
        public String getFullName() {

            StringBuilder fullNames = new StringBuilder();
            fullNames.append(firstName);
            if (!TextUtils.isEmpty(middleName)) {
                fullNames.append(" ").append(middleName);
            }
            fullNames.append(" ").append(lastName);
            return fullNames.toString();
        }
    }


    /**
     * The server's "class_department" key goes to staffClassdepartment, and its "class" key goes
     * to classDepartment. These are two separate values with two separate accessor pairs, so pick
     * the accessor that matches the key you need.
     */
    public static class School implements Serializable {

        @SerializedName("designation")
        public String designation;

        @SerializedName("academic_type")
        public String academicType;

        @SerializedName("staff_type")
        public String staffType;

        @SerializedName("class_department")
        public String staffClassdepartment;

        public String getStaffClassdepartment() {
            return staffClassdepartment;
        }

        public void setStaffClassdepartment(String staffClassdepartment) {
            this.staffClassdepartment = staffClassdepartment;
        }

        public String getStaffType() {
            return staffType;
        }

        public void setStaffType(String staffType) {
            this.staffType = staffType;
        }

        public String getAcademicType() {
            return academicType;
        }

        public void setAcademicType(String academicType) {
            this.academicType = academicType;
        }

        public String getDesignation() {
            return designation;
        }

        /**
         * Returns the stored list of department ids itself, so changes a caller makes to it also
         * change this object.
         */
        public List<Integer> getDepartments() {
            return departments;
        }

        public void setDepartments(List<Integer> departments) {
            this.departments = departments;
        }

        public void setDesignation(String designation) {
            this.designation = designation;
        }

        public String getClassDepartment() {
            return classDepartment;
        }

        public void setClassDepartment(String classDepartment) {
            this.classDepartment = classDepartment;
        }

        public String getStaffId() {
            return staffId;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        /**
         * These fields are declared after the accessors. Declaration order does not affect how
         * Gson maps them.
         */
        @SerializedName("departments")
        public List<Integer> departments;

        /**
         * Each division carries its own list of sections. There is no accessor, so read the field
         * directly.
         */
        @SerializedName("classes_divisions")
        public List<ClassDivision> classDivisions;

        @SerializedName("class")
        public String classDepartment;

        /**
         * The key begins with a capital letter, and Gson matches keys case-sensitively, so only a
         * "Staff_id" key in that exact form fills this field.
         */
        @SerializedName("Staff_id")
        public String staffId;

        @SerializedName("subjects")
        public List<Subject> subjects;
    }

    /**
     * Uses a boxed Integer so that a missing subject_id stays null instead of becoming 0.
     */
    public static class Subject implements Serializable {

        @SerializedName("subject_id")
        public Integer subjectId;

        @SerializedName("subject_name")
        public String subjectName;
    }

    /**
     * A class division as the server sends it: a numeric id, a display name, and the sections
     * under it.
     */
    public static class ClassDivision implements Serializable {
        @SerializedName("id")
        public Integer id;

        @SerializedName("name")
        public String name;

        @SerializedName("sections")
        public List<Section> sections;
    }

    public static class Section implements Serializable {

        @SerializedName("id")
        public Integer id;

        @SerializedName("name")
        public String name;
    }

    /**
     * Uses the same JSON name keys as BioData, but they sit inside the separate "next_of_kin"
     * object, so the two never collide. The name fields have no accessors and no full-name helper.
     */
    public static class NextOfKin implements Serializable {

        @SerializedName("first_name")
        public String kinFirstName;

        @SerializedName("last_name")
        public String kinLastName;

        @SerializedName("middle_name")
        public String kinMiddleName;

        @SerializedName("relation")
        public String relation;

        @SerializedName("phone")
        public String phone;

        @SerializedName("email_address")
        public String emailAddress;

        @SerializedName("home_address")
        public String homeAddress;

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getHomeAddress() {
            return homeAddress;
        }

        public void setHomeAddress(String homeAddress) {
            this.homeAddress = homeAddress;
        }
    }
}
