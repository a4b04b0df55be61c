/*
 * A Gson holder for a teacher's profile in three blocks (bio data, school details and next of
 * kin), plus a flag for editing as subject teacher. BioData also builds a display name from its
 * name parts using Android's TextUtils. School nests lists of departments, subjects and class
 * divisions, and each division holds its own sections. Every nested type is a static Serializable
 * class, so it can be created and passed on without an enclosing response.
 */
package com.cyvaren.app.server.model.response.teacher;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetTeacherProfileResponse implements Serializable {
    /**
     * Each block is null when its key is absent from the reply, and the getters below return it as
     * stored, including null.
     */
    @SerializedName("bio_data")
    public BioData bioData;
    @SerializedName("school")
    public School school;
    @SerializedName("next_of_kin")
    public NextOfKin nextOfKin;
    /**
     * This is a primitive boolean with no getter or setter, so it reads false when the key is
     * absent.
     */
    @SerializedName("subjectTeacherEdit")
    public boolean subjectTeacherEdit;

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

    public static class BioData implements Serializable {
        @SerializedName("first_name")
        public String firstName;
        @SerializedName("middle_name")
        public String middleName;
        @SerializedName("last_name")
        public String lastName;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("phone_no")
        public String phoneNo;
        /**
         * Age, like every BioData field, is a string, so it must be parsed before any arithmetic.
         */
        @SerializedName("age")
        public String age;
        @SerializedName("gender")
        public String gender;
        @SerializedName("email")
        public String email;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("marital_status")
        public String maritalStatus;
        @SerializedName("religion")
        public String religion;
        @SerializedName("address")
        public String address;
        /**
         * These three id fields and the country, state_of_origin and lga fields below are separate
         * string keys, and only state_of_origin and lga among them have getters and setters.
         */
        @SerializedName("country_id")
        public String countryId;
        @SerializedName("state_id")
        public String stateId;
        @SerializedName("lga_id")
        public String lgaId;
        @SerializedName("nin")
        public String nin;
        @SerializedName("country")
        public String country;
        @SerializedName("state_of_origin")
        public String stateOfOrigin;
        @SerializedName("lga")
        public String lga;
        @SerializedName("dob")
        public String dob;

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
         * Joins the first name, an optional middle name and the last name with single spaces. For
         * example, "Ada", null, "Obi" gives "Ada Obi", and a middle name of "N" gives "Ada N Obi".
         * StringBuilder appends a null first name as the text "null".
         */
        public String getFullName() {
            StringBuilder sb = new StringBuilder();

            sb.append(firstName);
            // isEmpty treats null and "" alike, so both skip the middle part, while a middle name
            // made only of spaces is kept along with its spaces.
            if (!TextUtils.isEmpty(middleName)) {
                sb.append(" ").append(middleName);
            }
            // The space before lastName is always added, so an empty last name leaves a trailing
            // space and a null one appends " null".
            return sb.append(" ").append(lastName).toString();
        }

    }

    /**
     * In this reply, Section entries appear nested in ClassDivision.sections.
     */
    public static class Section implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
    }

    /**
     * Each division carries its own id, name and list of sections, and that list is null when the
     * "sections" key is absent.
     */
    public static class ClassDivision implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("sections")
        public List<Section> sections;
    }

    public static class Department implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
    }

    /**
     * This type reads "subject_id" and "subject_name", unlike the subject types in the other
     * replies, which read "id" and "subject".
     */
    public static class Subject implements Serializable {
        @SerializedName("subject_id")
        public Integer subjectId;
        @SerializedName("subject_name")
        public String subjectName;
    }

    public static class School implements Serializable {
        @SerializedName("academic_type")
        public String academicType;
        @SerializedName("designation")
        public String designation;
        /**
         * Two similar keys exist: "class" fills classDepartment and "class_department" fills
         * staffClassdepartment, and each field has its own getter and setter.
         */
        @SerializedName("class")
        public String classDepartment;
        /**
         * This key starts with a capital S, and Gson matches it case-sensitively.
         */
        @SerializedName("Staff_id")
        public String staffId;

        @SerializedName("departments")
        public List<Department> departments;
        @SerializedName("subjects")
        public List<Subject> subjects;
        @SerializedName("classes_divisions")
        public List<ClassDivision> classDivisions;

        @SerializedName("class_department")
        public String staffClassdepartment;
        @SerializedName("staff_type")
        public String staffType;
        /**
         * The "doj" value is stored as the raw string, and getDateofjoing returns it without
         * parsing.
         */
        @SerializedName("doj")
        public String dateofjoing;
        @SerializedName("employment_status")
        public String employmentstatus;


        public String getDateofjoing() {
            return dateofjoing;
        }

        public void setDateofjoing(String dateofjoing) {
            this.dateofjoing = dateofjoing;
        }

        public String getEmploymentstatus() {
            return employmentstatus;
        }

        public void setEmploymentstatus(String employmentstatus) {
            this.employmentstatus = employmentstatus;
        }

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
    }

    /**
     * The kin-prefixed name fields have no getters or setters, while phone, email address,
     * relation and home address have both.
     */
    public static class NextOfKin implements Serializable {
        @SerializedName("first_name")
        public String kinFirstName;
        @SerializedName("last_name")
        public String kinLastName;
        @SerializedName("middle_name")
        public String kinMiddleName;
        @SerializedName("phone")
        public String phone;
        @SerializedName("email_address")
        public String emailAddress;
        @SerializedName("relation")
        public String relation;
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
