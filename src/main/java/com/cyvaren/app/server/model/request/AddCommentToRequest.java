/*
 * Gson body for saving one student's domain ratings, psychometric skill ratings and teacher
 * comment for a given session, term, class and section.
 */
package com.cyvaren.app.server.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AddCommentToRequest implements Serializable {

        @SerializedName("student_id")
        public String student_id;
        @SerializedName("session_id")
        public int session_id;
        @SerializedName("term_id")
        public int term_id;
        @SerializedName("class_id")
        public int class_id;
        @SerializedName("section_id")
        public int section_id;
        @SerializedName("domains")
        public List<Domain> domains;
        @SerializedName("p_skills")
        public List<PsychometricsSkills> p_skills;
        @SerializedName("teacher_comments")
        public String teacher_comments;


    public static class PsychometricsSkills {
        @SerializedName("rating")
        public String rating;
        @SerializedName("skill")
        public String skill;


        public PsychometricsSkills(String skill, String rating) {
            this.skill = skill;
            this.rating = rating;
        }

        /**
         * Two entries are equal when their skill names match and ratings are ignored, so contains
         * or indexOf finds the entry for a skill: ("Neatness","4") equals ("Neatness","2").
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PsychometricsSkills)
                return ((PsychometricsSkills) obj).skill.equals(this.skill);
            // Any object that is not a PsychometricsSkills falls back to identity comparison.
            return super.equals(obj);
        }

    }

    public static class Domain {
        @SerializedName("rating")
        public String rating;
        @SerializedName("domain")
        public String domain;

        public Domain(String domain, String rating) {
            this.domain = domain;
            this.rating = rating;
        }

        /**
         * Same rule keyed on domain: the rating is ignored when comparing.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Domain)
                return ((Domain) obj).domain.equals(this.domain);
            return super.equals(obj);
        }
    }
}
