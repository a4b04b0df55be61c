/*
 * A Gson holder for a school analytics summary, split into a student block and a staff block. The
 * student block carries the total, counts by gender, a fee breakdown and class and gate attendance
 * counts. The staff block carries the total, academic and non-academic counts and its own gate
 * attendance counts. Each nested type is a Serializable holder whose public fields can be read
 * directly or through getters. GateAttendance and GateStaffAttendance read the same two clock
 * keys, and the staff type adds an absent count.
 */
package com.cyvaren.app.server.model.response.teacher;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAnalyticDataResponse implements Serializable {
    /**
     * Each block stays null when its key is missing, so check it before calling its getters.
     */
    @SerializedName("students")
    public Student students;
    @SerializedName("staff")
    public Staff staff;

    public GetAnalyticDataResponse.Student getStudents() {
        return students;
    }

    public void setStudents(Student students) {
        this.students = students;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public static class Staff implements Serializable {
        /**
         * These counts are primitive int, so a missing key reads as 0 rather than null.
         */
        @SerializedName("total")
        public int totalStaffs;
        @SerializedName("non_academic")
        public int nonacademicStaffs;
        @SerializedName("academic")
        public int academicStaffs;
        @SerializedName("gate_attendance")
        public  GateStaffAttendance gateStaffAttendance;

        public int getTotalStaffs() {
            return totalStaffs;
        }

        public void setTotalStaffs(int totalStaffs) {
            this.totalStaffs = totalStaffs;
        }

        public int getAcademicStaffs() {
            return academicStaffs;
        }

        public void setAcademicStaffs(int academicStaffs) {
            this.academicStaffs = academicStaffs;
        }

        public int getNonacademicStaffs() {
            return nonacademicStaffs;
        }

        public void setNonacademicStaffs(int nonacademicStaffs) {
            this.nonacademicStaffs = nonacademicStaffs;
        }
    }

    public static class Student implements Serializable {
        /**
         * Only this total is a boxed Integer; the other counts in this class are primitive int and
         * default to 0.
         */
        @SerializedName("total")
        public Integer totalStudents;

        /**
         * There are two overloads, one taking Integer and one taking int. An int argument picks
         * the int version and an Integer argument picks this one, and both store the value
         * unchanged.
         */
        public void setTotalStudents(Integer totalStudents) {
            this.totalStudents = totalStudents;
        }

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

        @SerializedName("male")
        public int maleStudents;
        @SerializedName("female")
        public int femaleStudents;
        @SerializedName("fee")
        public Fee fee;
        @SerializedName("class_attendance")
        public  ClassAttendance classAttendance;
        @SerializedName("gate_attendance")
        public  GateAttendance gateAttendance;

        /**
         * This getter unboxes the Integer field, so it throws NullPointerException when the reply
         * had no "total" and no setter was called.
         */
        public int getTotalStudents() {
            return totalStudents;
        }

        public void setTotalStudents(int totalStudents) {
            this.totalStudents = totalStudents;
        }

        public int getMaleStudents() {
            return maleStudents;
        }

        public void setMaleStudents(int maleStudents) {
            this.maleStudents = maleStudents;
        }

        public int getFemaleStudents() {
            return femaleStudents;
        }

        public void setFemaleStudents(int femaleStudents) {
            this.femaleStudents = femaleStudents;
        }
    }

    public static class Fee implements Serializable {
        @SerializedName("paid")
        public int paid;
        /**
         * The "not_paid" and "partly_paid" keys fill nonpaid and partlypaid, and the getters and
         * setters follow these field names.
         */
        @SerializedName("not_paid")
        public int nonpaid;
        @SerializedName("partly_paid")
        public int partlypaid;

        public int getPaid() {
            return paid;
        }

        public void setPaid(int paid) {
            this.paid = paid;
        }

        public int getNonpaid() {
            return nonpaid;
        }

        public void setNonpaid(int nonpaid) {
            this.nonpaid = nonpaid;
        }

        public int getPartlypaid() {
            return partlypaid;
        }

        public void setPartlypaid(int partlypaid) {
            this.partlypaid = partlypaid;
        }
    }

    public static class GateAttendance implements Serializable {
        /**
         * These are the same keys that GateStaffAttendance reads, but here the counts come from
         * the "gate_attendance" object inside the student block.
         */
        @SerializedName("ga_clock_in")
        public int clockinCount;
        @SerializedName("ga_clock_out")
        public int clockoutCount;

        public int getClockinCount() {
            return clockinCount;
        }

        public void setClockinCount(int clockinCount) {
            this.clockinCount = clockinCount;
        }

        public int getClockoutCount() {
            return clockoutCount;
        }

        public void setClockoutCount(int clockoutCount) {
            this.clockoutCount = clockoutCount;
        }
    }

    public static class GateStaffAttendance implements Serializable {
        @SerializedName("ga_clock_in")
        public int clockinCount;
        @SerializedName("ga_clock_out")
        public int clockoutCount;
        /**
         * absentCount has no getter or setter, so it is read through the public field.
         */
        @SerializedName("ga_absent")
        public int absentCount;

        public int getClockinCount() {
            return clockinCount;
        }

        public void setClockinCount(int clockinCount) {
            this.clockinCount = clockinCount;
        }

        public int getClockoutCount() {
            return clockoutCount;
        }

        public void setClockoutCount(int clockoutCount) {
            this.clockoutCount = clockoutCount;
        }
    }

    public static class ClassAttendance implements Serializable {
        /**
         * "ca_present" and "ca_absent" fill these fields; absentcount and its getter and setter
         * use a lower-case c.
         */
        @SerializedName("ca_present")
        public int presentCount;
        @SerializedName("ca_absent")
        public int absentcount;


        public int getPresentCount() {
            return presentCount;
        }

        public void setPresentCount(int presentCount) {
            this.presentCount = presentCount;
        }

        public int getAbsentcount() {
            return absentcount;
        }

        public void setAbsentcount(int absentcount) {
            this.absentcount = absentcount;
        }
    }
}
