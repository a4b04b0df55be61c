/*
 * Models one assignment entry from JSON and gives it a natural order for sorting. Entries are
 * ordered by the created_at text, reversed, so the value that is greatest as a string comes first.
 * No date parsing is done, so the order is only as good as the text format the server uses.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAssignmentsResponse implements Serializable, Comparable {

    @SerializedName("teacher")
    public String teacher;
    @SerializedName("teacher_avatar")
    public String teacherAvatar;
    @SerializedName("subject")
    public String subject;
    @SerializedName("assignment")
    public String assignment;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("added_at")
    public String added_at;

    @SerializedName("file_path")
    public String file_path;


    private String getCreatedAt() {
        return created_at;
    }

    /**
     * Compares the other entry's created_at with this one's, which reverses string order. With
     * this "a" and other "b" the result is positive, so "b" sorts ahead. Any argument that is not
     * an assignment entry counts as equal. A null created_at on either side throws.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof GetAssignmentsResponse) {
            GetAssignmentsResponse other = (GetAssignmentsResponse) o;

            return other.getCreatedAt().compareTo(getCreatedAt());
        }
        return 0;
    }
}
