/*
 * Serves a staff member's profile read and profile update, refusing with 403 any request that is
 * not from staff. profileOf builds the bio_data, school and next_of_kin objects from the account
 * record, taking each missing or null field from the staff_profiles entry under the record's id,
 * and matching the stored country, state and LGA names against the registration lists to add their
 * ids. update writes the sent fields, names looked up from the sent ids and a rebuilt teaches list
 * onto the same account object, then answers with profileOf in its updated shape, so later reads
 * of that object show the edit.
 */
package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The logged-in staff member's profile (bio data, school details, next of kin) and its update.
 * The profile is read from the "staff" record; what the seeded records lack (date of birth, state
 * of origin, next of kin, ...) comes from the "staff_profiles" entry of the same id. An update is
 * written onto the staff record, so the login, the school's staff list and the next profile read
 * show it. Country, state and LGA ids are those of the registration lists ("registration" key:
 * "countries", "states" with their "lga").
 */
final class StaffProfileRoutes implements Area {

    private static final String[] BIO_FIELDS = {"first_name", "middle_name", "last_name", "gender", "email", "phone_no",
            "address", "dob", "religion", "marital_status", "nin"};

    @Override
    public void register(Router r) {
        r.add("GET /api/teacher/profile/data", this::profile);
        r.add("PUT /api/teacher/profile", this::update);
    }

    private Reply profile(Req q) {
        if (!q.isStaff()) return Reply.error(403, "Only staff have a staff profile.");
        return Reply.ok(profileOf(q.state(), q.account(), false));
    }

    /**
     * A field of the staff record, else of its staff_profiles entry.
     */
    private static JsonElement field(State st, JsonObject staff, String name) {
        JsonElement e = staff.get(name);
        if (e != null && !e.isJsonNull()) return e;
        JsonObject extra = st.obj("staff_profiles");
        JsonElement entry = extra.get(State.str(staff, "id"));
        return entry != null && entry.isJsonObject() ? entry.getAsJsonObject().get(name) : null;
    }

    private static String text(State st, JsonObject staff, String name) {
        JsonElement e = field(st, staff, name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * GetTeacherProfileResponse, or with updated true the UpdatedTeacherProfileresponse shape
     * (departments as ids).
     */
    static JsonObject profileOf(State st, JsonObject staff, boolean updated) {
        JsonObject bio = new JsonObject();
        for (String f : BIO_FIELDS) bio.addProperty(f, text(st, staff, f));
        bio.addProperty("user_name", State.str(staff, "user_name"));
        bio.addProperty("avatar", State.str(staff, "avatar"));
        bio.addProperty("age", age(text(st, staff, "dob"), st.nowMillis()));
        String country = text(st, staff, "country");
        JsonObject countryRecord = named(place(st, "countries"), "country_name", country);
        JsonObject state = placeState(st, countryRecord, text(st, staff, "state_of_origin"));
        JsonObject lga = named(state == null ? null : state.get("lga"), "lga_name", text(st, staff, "lga"));
        bio.addProperty("country", country);
        bio.addProperty("country_id", State.str(countryRecord, "id"));
        bio.addProperty("state_of_origin", text(st, staff, "state_of_origin"));
        bio.addProperty("state_id", State.str(state, "id"));
        bio.addProperty("lga", text(st, staff, "lga"));
        bio.addProperty("lga_id", State.str(lga, "id"));

        JsonObject school = new JsonObject();
        String academic = State.str(staff, "academic_type");
        school.addProperty("academic_type", "academic".equalsIgnoreCase(academic) ? "academic" : "non-academic");
        school.addProperty("designation", State.str(staff, "designation"));
        school.addProperty("Staff_id", State.str(staff, "staff_id"));
        // "teaching" is shown as "teacher", as in the school's staff list.
        String type = State.str(staff, "staff_type");
        school.addProperty("staff_type", "teaching".equals(type) ? "teacher" : type);
        school.addProperty("doj", text(st, staff, "doj"));
        school.addProperty("employment_status", text(st, staff, "employment_status"));
        JsonArray departments = new JsonArray();
        List<String> departmentNames = new ArrayList<>();
        JsonElement deps = field(st, staff, "departments");
        if (deps != null && deps.isJsonArray()) {
            for (JsonElement d : deps.getAsJsonArray()) {
                String name = st.nameOf("departments", d.getAsString());
                departmentNames.add(name);
                departments.add(updated ? State.json(d.getAsInt()) : State.object("id", d.getAsInt(), "name", name));
            }
        }
        school.add("departments", departments);
        school.addProperty("class", String.join(", ", departmentNames));
        school.addProperty("class_department", classTeacherOf(st, staff));

        // Classes with their arms, and the subjects, of what the staff member teaches.
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        JsonArray subjects = new JsonArray();
        List<String> seen = new ArrayList<>();
        JsonElement teaches = staff.get("teaches");
        if (teaches != null && teaches.isJsonArray()) {
            for (JsonElement e : teaches.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                String classId = State.str(t, "class_id");
                String sectionId = State.str(t, "section_id");
                JsonArray arms = sections.computeIfAbsent(classId, k -> new JsonArray());
                if (!seen.contains("s" + classId + "/" + sectionId)) {
                    seen.add("s" + classId + "/" + sectionId);
                    arms.add(State.object("id", Integer.parseInt(sectionId), "name", st.nameOf("sections", sectionId)));
                }
                String subjectId = State.str(t, "subject_id");
                if (subjectId != null && !seen.contains("j" + subjectId)) {
                    seen.add("j" + subjectId);
                    subjects.add(State.object("subject_id", Integer.parseInt(subjectId), "subject_name", st.nameOf("subjects", subjectId)));
                }
            }
        }
        JsonArray classes = new JsonArray();
        for (Map.Entry<String, JsonArray> e : sections.entrySet()) {
            classes.add(State.object("id", Integer.parseInt(e.getKey()), "name", st.nameOf("classes", e.getKey()), "sections", e.getValue()));
        }
        school.add("subjects", subjects);
        school.add("classes_divisions", classes);

        JsonElement k = field(st, staff, "next_of_kin");
        JsonObject kin = k != null && k.isJsonObject() ? k.getAsJsonObject() : new JsonObject();
        JsonObject nextOfKin = State.object(
                "first_name", State.str(kin, "first_name"), "middle_name", State.str(kin, "middle_name"),
                "last_name", State.str(kin, "last_name"), "phone", State.str(kin, "phone"),
                "email_address", State.str(kin, "email"), "relation", State.str(kin, "relation"),
                "home_address", State.str(kin, "address"));

        JsonObject d = new JsonObject();
        d.add("bio_data", bio);
        d.add("school", school);
        d.add("next_of_kin", nextOfKin);
        if (!updated) d.addProperty("subjectTeacherEdit", false);
        return d;
    }

    /**
     * Whole years from a "yyyy-MM-dd" birth date to now, as text; null without a readable date.
     */
    static String age(String dob, long now) {
        if (dob == null) return null;
        Calendar born = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dob));
        } catch (ParseException e) {
            return null;
        }
        today.setTimeInMillis(now);
        int years = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) years--;
        return String.valueOf(years);
    }

    private static JsonObject placeState(State st, JsonObject country, String stateName) {
        if (country == null) return null;
        JsonObject state = named(place(st, "states"), "state_name", stateName);
        return state != null && State.same(state, "country_id", State.str(country, "id")) ? state : null;
    }

    /**
     * The registration's list of countries or states.
     */
    private static JsonElement place(State st, String list) {
        return st.obj("registration").get(list);
    }

    private static JsonObject named(JsonElement list, String field, String name) {
        if (list == null || !list.isJsonArray() || name == null) return null;
        for (JsonElement e : list.getAsJsonArray()) {
            if (name.equals(State.str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byId(JsonElement list, String id) {
        if (list == null || !list.isJsonArray() || id == null) return null;
        for (JsonElement e : list.getAsJsonArray()) {
            if (id.equals(State.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * "JSS 1 A" for a class teacher of JSS 1, arm A; "" for others.
     */
    private static String classTeacherOf(State st, JsonObject staff) {
        JsonElement ct = staff.get("class_teacher");
        if (ct == null || !ct.isJsonObject()) return "";
        JsonObject c = ct.getAsJsonObject();
        return st.nameOf("classes", State.str(c, "class_id")) + " " + st.nameOf("sections", State.str(c, "section_id"));
    }

    /**
     * PUT teacher/profile with a StaffEditProfileModel body: first and last name are required; the
     * fields sent replace the stored ones (a field left out keeps its value), the avatar arrives as
     * a PNG data URI, ids of country, state and LGA are stored as their names, and new classes and
     * subjects change what the staff member teaches.
     */
    private Reply update(Req q) {
        if (!q.isStaff()) return Reply.error(403, "Only staff have a staff profile.");
        State st = q.state();
        JsonObject staff = q.account();
        JsonObject f = q.jsonObject();
        if (isBlank(State.str(f, "first_name")) || isBlank(State.str(f, "last_name"))) {
            return Reply.error(422, "The first and last name are required.");
        }
        for (String name : BIO_FIELDS) set(staff, name, State.str(f, name));
        set(staff, "designation", State.str(f, "designation"));
        set(staff, "staff_id", State.str(f, "staff_id"));
        set(staff, "doj", State.str(f, "doj"));
        String status = State.str(f, "employment_status");
        set(staff, "employment_status", status == null ? null : status.trim());
        String academic = State.str(f, "academic_type");
        if (academic != null) staff.addProperty("academic_type", "academic".equalsIgnoreCase(academic) ? "Academic" : "Non-Academic");
        String type = State.str(f, "staff_type");
        if (type != null) staff.addProperty("staff_type", "teacher".equals(type) ? "teaching" : type);
        String avatar = State.str(f, "avatar");
        if (avatar != null && avatar.startsWith("data:")) {
            byte[] png = Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1));
            staff.addProperty("avatar", st.saveUpload("staff-" + State.str(staff, "id") + ".png", "image/png", png));
        }
        if (f.has("country_id") && !f.get("country_id").isJsonNull()) {
            JsonObject country = byId(place(st, "countries"), State.str(f, "country_id"));
            if (country == null) return Reply.error(422, "Unknown country.");
            staff.addProperty("country", State.str(country, "country_name"));
            JsonObject state = byId(place(st, "states"), State.str(f, "state_id"));
            JsonObject lga = state == null ? null : byId(state.get("lga"), State.str(f, "lga_id"));
            staff.addProperty("state_of_origin", state == null ? null : State.str(state, "state_name"));
            staff.addProperty("lga", lga == null ? null : State.str(lga, "lga_name"));
        }
        if (f.has("departments") && f.get("departments").isJsonArray()) staff.add("departments", f.get("departments"));
        if (f.has("subjects") && f.get("subjects").isJsonArray() && f.has("classes_sections") && f.get("classes_sections").isJsonArray()) {
            staff.add("teaches", teaches(st, staff, f.getAsJsonArray("classes_sections"), f.getAsJsonArray("subjects")));
        }
        JsonElement k = field(st, staff, "next_of_kin");
        JsonObject kin = k != null && k.isJsonObject() ? k.getAsJsonObject().deepCopy() : new JsonObject();
        set(kin, "first_name", State.str(f, "kin_first_name"));
        set(kin, "middle_name", State.str(f, "kin_middle_name"));
        set(kin, "last_name", State.str(f, "kin_last_name"));
        set(kin, "phone", State.str(f, "kin_phone_no"));
        set(kin, "email", State.str(f, "kin_email"));
        set(kin, "relation", State.str(f, "kin_relation"));
        set(kin, "address", State.str(f, "kin_address"));
        staff.add("next_of_kin", kin);
        return Reply.ok("Profile updated successfully", profileOf(st, staff, true));
    }

    /**
     * What is taught after an edit: the stored entries whose class arm and subject are still
     * picked, plus every picked subject in every newly picked arm (and every newly picked subject
     * in every picked arm) of a class that has the subject.
     */
    private static JsonArray teaches(State st, JsonObject staff, JsonArray classesSections, JsonArray subjectIds) {
        List<String> arms = new ArrayList<>();
        for (JsonElement e : classesSections) {
            JsonObject cs = e.getAsJsonObject();
            for (JsonElement d : cs.getAsJsonArray("divisions")) arms.add(State.str(cs, "class_id") + "/" + d.getAsString());
        }
        List<String> subjects = new ArrayList<>();
        for (JsonElement e : subjectIds) subjects.add(e.getAsString());
        JsonArray out = new JsonArray();
        List<String> keptArms = new ArrayList<>();
        List<String> keptSubjects = new ArrayList<>();
        JsonElement old = staff.get("teaches");
        if (old != null && old.isJsonArray()) {
            for (JsonElement e : old.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                String arm = State.str(t, "class_id") + "/" + State.str(t, "section_id");
                if (arms.contains(arm) && subjects.contains(State.str(t, "subject_id"))) {
                    out.add(t);
                    keptArms.add(arm);
                    keptSubjects.add(State.str(t, "subject_id"));
                }
            }
        }
        for (String arm : arms) {
            String classId = arm.substring(0, arm.indexOf('/'));
            for (String subjectId : subjects) {
                if (keptArms.contains(arm) && keptSubjects.contains(subjectId)) continue;
                JsonObject subject = st.findById("subjects", subjectId);
                if (subject == null || !State.contains(subject, "class_ids", classId)) continue;
                out.add(State.object("class_id", Integer.parseInt(classId), "section_id", Integer.parseInt(arm.substring(arm.indexOf('/') + 1)),
                        "department_id", subject.get("department_id"), "subject_id", Integer.parseInt(subjectId)));
            }
        }
        return out;
    }

    private static void set(JsonObject o, String field, String value) {
        if (value != null) o.addProperty(field, value);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
