package com.cyvaren.app.tools;

import com.cyvaren.app.server.model.response.SchoolRelatedResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One class with the divisions (arms) picked for it in a row of MultiClassDivisionView.
 */
public class ClassDivisionInformation {

    private final SchoolRelatedResponse.EntClass selectedClass;
    private final List<SchoolRelatedResponse.EntClass> divisions;

    public ClassDivisionInformation(SchoolRelatedResponse.EntClass selectedClass, List<SchoolRelatedResponse.EntClass> divisions) {
        this.selectedClass = selectedClass;
        // A null list becomes empty, so getDivisionIds and isValid never meet null.
        this.divisions = divisions != null ? divisions : new ArrayList<>();
    }

    /**
     * Null while the row has no class picked.
     */
    public SchoolRelatedResponse.EntClass getSelectedClass() {
        return selectedClass;
    }

    public List<SchoolRelatedResponse.EntClass> getDivisions() {
        // The stored list itself, so changes to it change this object.
        return divisions;
    }

    /**
     * A new list on every call, so the caller may add to it.
     */
    public List<Integer> getDivisionIds() {
        List<Integer> ids = new ArrayList<>();
        for (SchoolRelatedResponse.EntClass division : divisions) {
            ids.add(division.id);
        }
        return ids;
    }

    /**
     * A row is complete when it has a class and at least one division.
     */
    public boolean isValid() {
        return selectedClass != null && !divisions.isEmpty();
    }
}
