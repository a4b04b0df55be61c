/*
 * Serves a student's profile (view, edit-form data, edit and PDF), suggestions and complaints, and
 * absence notes from records kept in State. The profile view, the edit's answer and the PDF are
 * all built by profileOf, which picks the first staff record whose class_teacher matches the
 * student's class and section (department compared only when both set one) and the parents named
 * in parent_ids. editData matches country, state and LGA by name ignoring case and shows dates as
 * MM/dd/yyyy; editProfile turns dates back to yyyy-MM-dd, resolves places by id, and rebuilds
 * parent_ids with one parent per stay_with relation, reusing a stored parent of that relation or
 * adding one. Suggestions are listed in the reverse of the order filter returns them, and an
 * absence note needs a resumption date strictly after the leave date.
 */
package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The student's own menu screens: the profile (view, the editor's starting data, the edit), the
 * suggestions and complaints with the school's replies, and the absence notes of students and
 * staff.
 *
 * <p>State: "students" and "parents" (the profile reads and edits them; country, state and LGA
 * names and ids come from the "registration" section's countries and states); "suggestions"
 * (student_id, suggestion_title, suggestion_type complaint|suggestion, suggestion_text,
 * created_at, replies [{message, attachment, created_at}]); "absent_notes" (one record per note:
 * user_type student|staff, account_id, name, avatar, class, section, class_id, section_id,
 * department_id, date_absent, date_resumption (yyyy-MM-dd), leave_reason, created_at), which the
 * staff's absent notes (GET absent/notes) read.
 */
final class ProfileRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/student/profile", this::profile);
        r.add("PUT /api/student/profile", this::editProfile);
        r.add("GET /api/student/profile/data", this::editData);
        r.open("GET /api/student/profile/pdf/{user_name}", this::profilePdf);
        r.add("GET /api/suggestion", this::suggestions);
        r.add("POST /api/suggestion", this::addSuggestion);
        r.add("POST /api/absent-note", this::addAbsentNote);
    }

    // ---------------------------------------------------------------- profile

    /**
     * GetProfileResponse: bio data with the class teacher, school profile and the parents.
     */
    private Reply profile(Req q) {
        if (!q.isStudent()) return Reply.error(400, "Only a student has a student profile.");
        return Reply.ok(profileOf(q, q.account()));
    }

    private JsonObject profileOf(Req q, JsonObject s) {
        State st = q.state();
        JsonObject teacher = classTeacher(st, s);
        JsonObject bio = State.object(
                "dob", State.str(s, "dob"),
                "age", age(State.str(s, "dob"), st.today()),
                "religion", State.str(s, "religion"),
                "address", State.str(s, "address"),
                "country", State.str(s, "country"),
                "state_of_origin", State.str(s, "state_of_origin"),
                "lga", State.str(s, "lga"),
                "nin", State.str(s, "nin"),
                "blood_group", State.str(s, "blood_group"),
                "class_teacher", teacher == null ? "" : State.fullName(teacher),
                "teacher_avatar", teacher == null ? "" : State.str(teacher, "avatar"),
                "profile_link", q.server().baseUrl() + "student/profile/pdf/" + State.str(s, "user_name"));
        String department = st.nameOf("departments", State.str(s, "department_id"));
        JsonObject school = State.object(
                "admission_no", State.str(s, "admission_no"),
                "school_type", State.str(st.obj("school"), "school_type"),
                "department", department == null ? "" : department,
                "club", State.str(s, "club"),
                "team", State.str(s, "team"));
        JsonArray parents = new JsonArray();
        for (JsonObject p : parentsOf(st, s)) {
            parents.add(State.object("relation", State.str(p, "relation"), "name", State.str(p, "name"),
                    "avatar", State.str(p, "avatar"), "email", State.str(p, "email"),
                    "phone", State.str(p, "phone"), "address", State.str(p, "address")));
        }
        return State.object("bio_data", bio, "school_profile", school, "parents", parents);
    }

    /**
     * The staff member whose class_teacher entry is the student's class and arm (and department,
     * when both name one).
     */
    static JsonObject classTeacher(State st, JsonObject student) {
        for (JsonObject staff : st.records("staff")) {
            JsonElement ct = staff.get("class_teacher");
            if (ct == null || !ct.isJsonObject()) continue;
            JsonObject c = ct.getAsJsonObject();
            if (!State.same(c, "class_id", State.str(student, "class_id")) || !State.same(c, "section_id", State.str(student, "section_id"))) continue;
            String dep = State.str(c, "department_id");
            if (dep != null && State.str(student, "department_id") != null && !dep.equals(State.str(student, "department_id"))) continue;
            return staff;
        }
        return null;
    }

    private static List<JsonObject> parentsOf(State st, JsonObject student) {
        List<JsonObject> out = new ArrayList<>();
        if (student.has("parent_ids") && student.get("parent_ids").isJsonArray()) {
            for (JsonElement id : student.getAsJsonArray("parent_ids")) {
                JsonObject p = st.findById("parents", id.getAsString());
                if (p != null) out.add(p);
            }
        }
        return out;
    }

    /**
     * Whole years from a yyyy-MM-dd birth date to today, e.g. "12 years"; "" when unknown.
     */
    static String age(String dob, String today) {
        if (dob == null || !dob.matches("\\d{4}-\\d{2}-\\d{2}")) return "";
        int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(dob.substring(0, 4));
        if (today.substring(5).compareTo(dob.substring(5)) < 0) years--;
        return years + (years == 1 ? " year" : " years");
    }

    /**
     * GetEditProfilepageResponse: what the editor starts from, with the ids of the country, state
     * and LGA names the student has (looked up in the registration lists) and each parent's name
     * split into first, middle and last.
     */
    private Reply editData(Req q) {
        if (!q.isStudent()) return Reply.error(400, "Only a student has a student profile.");
        State st = q.state();
        JsonObject s = q.account();
        JsonObject country = byName(places(st, "countries"), "country_name", State.str(s, "country"));
        JsonObject state = byName(places(st, "states"), "state_name", State.str(s, "state_of_origin"));
        JsonObject lga = state == null ? null : byName(state.getAsJsonArray("lga"), "lga_name", State.str(s, "lga"));
        JsonObject bio = State.object(
                "student_first_name", State.str(s, "first_name"),
                "student_middle_name", State.str(s, "middle_name"),
                "student_last_name", State.str(s, "last_name"),
                "student_phone_number", State.str(s, "phone_no"),
                "student_gender", State.str(s, "gender"),
                "emailaddress", State.str(s, "email"),
                "dob", formDate(State.str(s, "dob")),
                "religion", State.str(s, "religion"),
                "address", State.str(s, "address"),
                "nin", State.str(s, "nin"),
                "blood_group", State.str(s, "blood_group"),
                "country", State.str(s, "country"),
                "state_of_origin", State.str(s, "state_of_origin"),
                "lga", State.str(s, "lga"),
                "country_id", country == null ? null : country.get("id"),
                "state_id", state == null ? null : state.get("id"),
                "lga_id", lga == null ? null : lga.get("id"));
        JsonArray parents = new JsonArray();
        for (JsonObject p : parentsOf(st, s)) {
            String[] name = splitName(State.str(p, "name"));
            parents.add(State.object("relation", State.str(p, "relation"), "parentfirstname", name[0],
                    "parentmiddlename", name[1], "parentlastname", name[2], "email", State.str(p, "email"),
                    "phone", State.str(p, "phone"), "address", State.str(p, "address")));
        }
        return Reply.ok(State.object("bio_data", bio, "parents", parents));
    }

    /**
     * "Ada Nkem Obi" gives {Ada, Nkem, Obi}; "Ada Obi" gives {Ada, "", Obi}.
     */
    static String[] splitName(String name) {
        String[] parts = name == null ? new String[0] : name.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return new String[]{"", "", ""};
        if (parts.length == 1) return new String[]{parts[0], "", ""};
        StringBuilder middle = new StringBuilder();
        for (int i = 1; i < parts.length - 1; i++) middle.append(middle.length() > 0 ? " " : "").append(parts[i]);
        return new String[]{parts[0], middle.toString(), parts[parts.length - 1]};
    }

    /**
     * The edit (EditProfileParentModel): the student's own fields, the place by ids, and the
     * parents of stay_with ("father", "mother", "both" or "guardian"), which become the student's
     * parents. Answers the new profile.
     */
    private Reply editProfile(Req q) {
        if (!q.isStudent()) return Reply.error(400, "Only a student has a student profile.");
        JsonObject f = q.jsonObject();
        if (f == null) return Reply.error(422, "No profile was sent.");
        if (blank(State.str(f, "first_name")) || blank(State.str(f, "last_name"))) {
            return Reply.error(422, "The first and last name are required.");
        }
        String stayWith = State.str(f, "stay_with");
        List<String> relations = new ArrayList<>();
        if ("father".equals(stayWith) || "both".equals(stayWith)) relations.add("father");
        if ("mother".equals(stayWith) || "both".equals(stayWith)) relations.add("mother");
        if ("guardian".equals(stayWith)) relations.add("guardian");
        if (relations.isEmpty()) return Reply.error(422, "Say whom the student lives with.");
        for (String rel : relations) {
            if (blank(State.str(f, rel + "_first_name")) || blank(State.str(f, rel + "_last_name"))) {
                return Reply.error(422, "The " + rel + "'s first and last name are required.");
            }
        }

        State st = q.state();
        JsonObject s = q.account();
        for (String field : new String[]{"first_name", "middle_name", "last_name", "gender", "email", "phone_no",
                "address", "religion", "nin", "blood_group"}) {
            if (f.has(field) && !f.get(field).isJsonNull()) s.addProperty(field, State.str(f, field));
        }
        if (!blank(State.str(f, "dob"))) s.addProperty("dob", isoDate(State.str(f, "dob")));
        JsonObject country = byId(places(st, "countries"), State.str(f, "country_id"));
        if (country != null) {
            s.addProperty("country", State.str(country, "country_name"));
            JsonObject state = byId(places(st, "states"), State.str(f, "state_id"));
            JsonObject lga = state == null ? null : byId(state.getAsJsonArray("lga"), State.str(f, "lga_id"));
            boolean placed = state != null && State.same(state, "country_id", State.str(country, "id"));
            s.addProperty("state_of_origin", placed ? State.str(state, "state_name") : null);
            s.addProperty("lga", placed && lga != null ? State.str(lga, "lga_name") : null);
        }

        List<JsonObject> old = parentsOf(st, s);
        JsonArray ids = new JsonArray();
        for (String rel : relations) {
            JsonObject p = null;
            for (JsonObject o : old) if (rel.equals(State.str(o, "relation"))) p = o;
            if (p == null) p = st.add("parents", State.object("relation", rel, "avatar", "/files/avatar_staff.png"));
            p.addProperty("name", State.fullName(State.object("first_name", State.str(f, rel + "_first_name"),
                    "middle_name", State.str(f, rel + "_middle_name"), "last_name", State.str(f, rel + "_last_name"))));
            p.addProperty("email", State.str(f, rel + "_email"));
            p.addProperty("phone", State.str(f, rel + "_phone_no"));
            p.addProperty("address", State.str(f, rel + "_address"));
            if ("guardian".equals(rel)) p.addProperty("guardian_relation", State.str(f, "guardian_relation"));
            ids.add(p.get("id"));
        }
        s.add("parent_ids", ids);
        return Reply.ok("Profile updated", profileOf(q, s));
    }

    /**
     * The profile as a one-page PDF (the bio data's download link).
     */
    private Reply profilePdf(Req q) {
        JsonObject s = q.state().find("students", "user_name", q.pathParam("user_name"));
        if (s == null) return Reply.error(404, "No such student.");
        JsonObject bio = profileOf(q, s).getAsJsonObject("bio_data");
        List<String> lines = new ArrayList<>();
        lines.add(State.str(q.state().obj("school"), "school_name") + " - Student Profile");
        lines.add("Name: " + State.fullName(s));
        lines.add("Admission number: " + State.str(s, "admission_no"));
        lines.add("Class: " + q.state().nameOf("classes", State.str(s, "class_id")) + " " + q.state().nameOf("sections", State.str(s, "section_id")));
        lines.add("Date of birth: " + State.str(bio, "dob"));
        lines.add("Address: " + State.str(bio, "address"));
        lines.add("Class teacher: " + State.str(bio, "class_teacher"));
        return Reply.bytes("application/pdf", pdf(lines));
    }

    /**
     * A one-page PDF showing the lines in Helvetica.
     */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A list of the "registration" section (countries, or states with their LGAs); empty when
     * missing.
     */
    private static JsonArray places(State st, String key) {
        JsonElement e = st.obj("registration").get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject byName(JsonArray list, String field, String name) {
        if (list == null || name == null) return null;
        for (JsonElement e : list) {
            if (name.equalsIgnoreCase(State.str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String id) {
        if (list == null || id == null) return null;
        for (JsonElement e : list) {
            if (State.same(e.getAsJsonObject(), "id", id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The editor's date picker writes MM/dd/yyyy; records keep yyyy-MM-dd. Other text is kept.
     */
    static String isoDate(String date) {
        return convert(date, "MM/dd/yyyy", "yyyy-MM-dd");
    }

    /**
     * A record's yyyy-MM-dd date as the editor shows and sends it (MM/dd/yyyy).
     */
    static String formDate(String date) {
        return convert(date, "yyyy-MM-dd", "MM/dd/yyyy");
    }

    private static String convert(String date, String from, String to) {
        if (date == null) return null;
        SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat(to, Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------- suggestions

    /**
     * GetSuggestionsResponse list: the student's own suggestions and complaints, newest first,
     * each with the school's replies.
     */
    private Reply suggestions(Req q) {
        if (!q.isStudent()) return Reply.error(400, "Only a student sends suggestions.");
        List<JsonObject> mine = q.state().filter("suggestions", s -> State.same(s, "student_id", State.str(q.account(), "id")));
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject s = mine.get(i);
            out.add(State.object(
                    "suggestion_title", State.str(s, "suggestion_title"),
                    "suggestion_type", State.str(s, "suggestion_type"),
                    "suggestion_text", State.str(s, "suggestion_text"),
                    "created_at", State.str(s, "created_at"),
                    "replies", s.has("replies") ? s.get("replies").deepCopy() : new JsonArray()));
        }
        return Reply.ok(out);
    }

    /**
     * A complaint or suggestion: title, text and type are required.
     */
    private Reply addSuggestion(Req q) {
        if (!q.isStudent()) return Reply.error(400, "Only a student sends suggestions.");
        String title = q.param("suggestion_title");
        String text = q.param("suggestion_text");
        String type = q.param("suggestion_type");
        if (blank(title) || blank(text)) return Reply.error(422, "The title and the text are required.");
        if (!"complaint".equals(type) && !"suggestion".equals(type)) return Reply.error(422, "The type must be complaint or suggestion.");
        q.state().add("suggestions", State.object("student_id", q.account().get("id"), "suggestion_title", title.trim(),
                "suggestion_type", type, "suggestion_text", text.trim(), "created_at", q.state().now(), "replies", new JsonArray()));
        return Reply.ok("complaint".equals(type) ? "Complaint sent" : "Suggestion sent", null);
    }

    // ---------------------------------------------------------------- absence notes

    /**
     * An absence note of the logged-in student or staff member: a reason and a resumption date
     * after the leave date (both yyyy-MM-dd).
     */
    private Reply addAbsentNote(Req q) {
        String reason = q.param("leave_reason");
        String from = q.param("date_absent");
        String to = q.param("date_resumption");
        if (blank(reason)) return Reply.error(422, "Leave reason field can't be empty.");
        Date absent = parseDay(from);
        Date resumption = parseDay(to);
        if (absent == null || resumption == null) return Reply.error(422, "The dates must be yyyy-MM-dd.");
        if (!resumption.after(absent)) return Reply.error(422, "Leave date can not exceed Resumption date.");
        State st = q.state();
        JsonObject me = q.account();
        JsonObject note = State.object("user_type", q.isStudent() ? "student" : "staff", "account_id", me.get("id"),
                "name", State.fullName(me), "avatar", State.str(me, "avatar"));
        if (q.isStudent()) {
            note.addProperty("class", st.nameOf("classes", State.str(me, "class_id")));
            note.addProperty("section", st.nameOf("sections", State.str(me, "section_id")));
            note.add("class_id", me.get("class_id"));
            note.add("section_id", me.get("section_id"));
            note.add("department_id", me.has("department_id") ? me.get("department_id") : null);
        } else {
            note.addProperty("class", State.str(me, "designation"));
            note.add("section", com.google.gson.JsonNull.INSTANCE);
        }
        note.addProperty("date_absent", from);
        note.addProperty("date_resumption", to);
        note.addProperty("leave_reason", reason.trim());
        note.addProperty("created_at", st.now());
        st.add("absent_notes", note);
        return Reply.ok("Absence note sent", null);
    }

    private static Date parseDay(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
