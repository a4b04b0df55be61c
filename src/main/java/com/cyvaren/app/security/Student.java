package com.cyvaren.app.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A student known to the gate fingerprint scanner, as listed by the server and stored on the
 * device with the fingerprint template enrolled here. Parcelable so the student picker can hand
 * one back in an Intent.
 */
@Entity(tableName = "students")
public class Student implements Parcelable {

    /**
     * The id is the primary key; saving a student with an existing id replaces the stored row.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("student_id")
    public String student_id = "";
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    /**
     * The enrolled fingerprint template, captured on the device; null until enrolled.
     */
    public byte[] fingerprint;

    public Student() {
    }

    @Ignore
    protected Student(Parcel in) {
        student_id = in.readString();
        name = in.readString();
        avatar = in.readString();
        // A null written by writeByteArray reads back as null, so an unenrolled student stays
        // unenrolled.
        fingerprint = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(student_id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeByteArray(fingerprint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
