/*
 * Holds school-wide lookup data from JSON: classes with their subjects, division arms, class
 * divisions with sections, assignment subjects, departments and class teachers.
 * getAssignedDivisions flattens the sections of every class division into DivisionArm items and
 * drops repeated names. When there are no class divisions it falls back to the divisionArm list.
 * Class and DivisionArm can each turn themselves into a SchoolRelatedResponse.EntClass carrying an
 * id and a name. DivisionArm equality and ordering both go by its values text, not its id.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetSchoolDataResponse implements Serializable {

    /**
     * These two lists start as null and stay null when the JSON omits them. The remaining lists
     * are simply unset, which is also null.
     */
    @SerializedName("classes")
    public List<Class> classes = null;
    @SerializedName("division_arm")
    public List<DivisionArm> divisionArm = null;

    @SerializedName("classes_divisions")
    public List<ClassDivision> classDivisions;

    @SerializedName("assignment_subjects")
    public List<AssignmentSubject> assignmentSubjects;

    @SerializedName("departments")
    public List<Department> departments;

    @SerializedName("class_teachers")
    public List<ClassTeacher> classTeachers;

    /**
     * Builds one arm per section across all class divisions, copying the section's id into id and
     * its name into values. Because contains relies on DivisionArm.equals, which compares values
     * only, a later section whose name is already present is skipped even if its id differs. For
     * example, sections (1,"A"), (2,"A") and (3,"B") yield arms 1 "A" and 3 "B". When
     * classDivisions is null or empty, the method returns the divisionArm field instead, which may
     * be null.
     */
    public List<DivisionArm> getAssignedDivisions() {
        List<DivisionArm> list = new ArrayList<>();
        if (classDivisions != null && !classDivisions.isEmpty()) {
            for (ClassDivision division : classDivisions) {
                // A division whose sections list is null or empty adds nothing.
                if (division.sections != null && !division.sections.isEmpty()) {
                    for (Section section : division.sections) {
                        // DivisionArm is an inner class, so this instance is bound to the current
                        // response.
                        DivisionArm arm = new GetSchoolDataResponse.DivisionArm();
                        arm.id = section.id;
                        arm.values = section.name;
                        // contains scans the whole list for every section, so the cost grows with
                        // the square of the section count.
                        if (!list.contains(arm))
                            list.add(arm);
                    }
                }
            }
        } else {
            // Returns the very list held in divisionArm, not a copy, so changes to the result also
            // change this response.
            list = divisionArm;
        }
        return list;

    }

    /**
     * One class with its id, its name in values, and the subjects taught in it.
     */
    public class Class implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("values")
        public String values;
        @SerializedName("subjects")
        public List<Subject> subjects = null;

        /**
         * Equality goes by id alone.
         */
        @Override
        public boolean equals(Object obj) {
            Class other = (Class) obj;
            return other.id.equals(id);
        }

        /**
         * Returns a new SchoolRelatedResponse.EntClass whose id is this class's id and whose name
         * is values.
         */
        public SchoolRelatedResponse.EntClass getClassDetail() {
            SchoolRelatedResponse.EntClass entClass = new SchoolRelatedResponse.EntClass();
            entClass.id = id;
            entClass.name = values;
            return entClass;
        }

        /**
         * Subject as nested under a class: id, name and department name only.
         */
        public class Subject implements Serializable {
            @SerializedName("id")
            public Integer id;
            @SerializedName("subject_name")
            public String subjectName;
            @SerializedName("department")
            public String departmentName;
        }
    }

    /**
     * One division arm, known by id and values text. Sorting and equality both use values, so two
     * arms with the same text but different ids count as equal.
     */
    public class DivisionArm implements Serializable, Comparable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("values")
        public String values;

        /**
         * Returns a new EntClass with values as the name and the same id.
         */
        public SchoolRelatedResponse.EntClass getDivisionDetails() {
            SchoolRelatedResponse.EntClass entClass = new SchoolRelatedResponse.EntClass();
            entClass.name = values;
            entClass.id = id;
            return entClass;
        }

        /**
         * Sorts by values in plain string order, so case matters: "B" sorts before "a". An
         * argument that is not a DivisionArm gives 0, and a null values throws.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof DivisionArm) {
                return values.compareTo(((DivisionArm) o).values);
            }
            return 0;
        }


        /**
         * Two arms are equal when their values strings match. For any other type it falls back to
         * Object.equals, which is identity. A null values on this arm throws.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DivisionArm)
                return values.equals(((DivisionArm) obj).values);
            return super.equals(obj);
        }
    }

    /**
     * The id is a plain int, so an absent id reads as 0. Its sections feed getAssignedDivisions.
     */
    public class ClassDivision {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("sections")
        public List<Section> sections;
    }

    /**
     * One section of a class division; getAssignedDivisions copies its id and name into a
     * DivisionArm.
     */
    public class Section {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }

    /**
     * Links a subject to its class and department, both by id and by name.
     */
    public class AssignmentSubject {
        @SerializedName("id")
        public Integer id;
        @SerializedName("class_id")
        public Integer classId;
        @SerializedName("department_id")
        public Integer departmentId;
        @SerializedName("subject_name")
        public String subjectName;
        @SerializedName("class")
        public String className;
        @SerializedName("department")
        public String departmentName;
    }

    public class Department {
        @SerializedName("id")
        public Integer id;
        @SerializedName("values")
        public String values;
    }

    /**
     * Class teacher entry: department_id is kept as a String, while class_id and section_id are
     * Integer.
     */
    public class ClassTeacher {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("department_id")
        public String department_id;
        @SerializedName("department_name")
        public String department_name;
        @SerializedName("class_id")
        public Integer class_id;
        @SerializedName("class_name")
        public String class_name;
        @SerializedName("section_id")
        public Integer section_id;
        @SerializedName("section_name")
        public String section_name;
    }

}
