/*
 * Holds lists of school entities (classes, sections, departments, sessions, teams and clubs), all
 * in the EntClass shape of id and name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SchoolRelatedResponse implements Serializable {
    @SerializedName("classes")
    public List<EntClass> classes = null;
    /**
     * The JSON key is sections but the field is named division.
     */
    @SerializedName("sections")
    public List<EntClass> division = null;
    @SerializedName("departments")
    public List<EntClass> departments = null;
    @SerializedName("sessions")
    public List<EntClass> sessions = null;
    @SerializedName("teams")
    public List<EntClass> teams = null;
    @SerializedName("clubs")
    public List<EntClass> clubs = null;

    public static class EntClass {

        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;

        /**
         * Equality uses only id, so entries with one id but different names are equal and
         * List.indexOf finds an entry by id; id must be non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof EntClass) {
                EntClass otherEntClass = (EntClass) obj;
                return id.equals(otherEntClass.id);
            }
            return false;
        }

        /**
         * Returns the name, so anything that shows the object through toString shows its name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
