package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Student and staff registration, answered before login. The school issues each applicant a user
 * name and password ("registration.applicants"); the app checks them, loads the lists its forms
 * pick from (countries with their states and LGAs, the school's classes, arms, departments,
 * sessions, teams, clubs and subjects), asks whether the applicant's registration fee is due
 * (applicant status "active") and what it is for a session, records a paid fee, and finally posts
 * the whole form. The form becomes a "students" or "staff" record with the issued credentials, so
 * the next login with them works, and the applicant is marked registered.
 */
final class RegistrationRoutes implements Area {
    private static final String KEY = "registration";

    @Override
    public void register(Router r) {
        r.open("GET /api/register/credentials", this::checkCredentials);
        r.open("GET /api/register/data", this::registerData);
        r.open("GET /api/states/{id}", this::states);
        r.open("GET /api/register/school/data", this::schoolData);
        r.open("POST /api/register/subjects", this::subjects);
        r.open("GET /api/registration/fee", this::registrationFee);
        r.open("GET /api/pre/currency", this::currency);
        r.open("GET /api/store/transaction", this::storeTransaction);
        r.open("POST /api/register", this::registerForm);
    }

    // ---------------------------------------------------------------- credentials

    /**
     * The issued credentials, refused when unknown or already used for a registration.
     */
    private Reply checkCredentials(Req q) {
        JsonObject applicant = applicant(q.state(), q.param("user_name"));
        String password = q.param("password");
        if (applicant == null || password == null || !password.equals(State.str(applicant, "password"))) {
            return Reply.error(400, "Invalid user name or password.");
        }
        if (State.bool(applicant, "registered")) {
            return Reply.error(400, "These credentials have already been used to register. Please log in.");
        }
        return Reply.ok("Credentials verified", null);
    }

    private static JsonObject applicant(State st, String userName) {
        if (userName == null) return null;
        for (JsonElement e : section(st).getAsJsonArray("applicants")) {
            JsonObject a = e.getAsJsonObject();
            if (userName.trim().equalsIgnoreCase(State.str(a, "user_name"))) return a;
        }
        return null;
    }

    private static JsonObject section(State st) {
        return st.obj(KEY);
    }

    private static JsonArray array(State st, String key) {
        JsonObject s = section(st);
        if (!s.has(key) || !s.get(key).isJsonArray()) s.add(key, new JsonArray());
        return s.getAsJsonArray(key);
    }

    private static JsonObject byId(JsonArray list, Object id) {
        if (id == null) return null;
        for (JsonElement e : list) {
            if (String.valueOf(id).equals(State.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- lists the forms pick from

    /**
     * RegisterData: the countries.
     */
    private Reply registerData(Req q) {
        JsonArray countries = new JsonArray();
        for (JsonElement e : array(q.state(), "countries")) {
            JsonObject c = e.getAsJsonObject();
            countries.add(State.object("id", c.get("id"), "country_name", State.str(c, "country_name")));
        }
        return Reply.ok(State.object("countries", countries));
    }

    /**
     * StateData list of one country, each state with its LGAs.
     */
    private Reply states(Req q) {
        String country = q.pathParam("id");
        if (byId(array(q.state(), "countries"), country) == null) return Reply.error(404, "Unknown country.");
        JsonArray out = new JsonArray();
        for (JsonElement e : array(q.state(), "states")) {
            JsonObject s = e.getAsJsonObject();
            if (!State.same(s, "country_id", country)) continue;
            JsonArray lgas = new JsonArray();
            for (JsonElement l : s.getAsJsonArray("lga")) {
                lgas.add(State.object("id", l.getAsJsonObject().get("id"), "state_id", s.get("id"),
                        "lga_name", State.str(l.getAsJsonObject(), "lga_name")));
            }
            out.add(State.object("id", s.get("id"), "state_name", State.str(s, "state_name"), "lga", lgas));
        }
        return Reply.ok(out);
    }

    /**
     * SchoolRelatedResponse for an applicant (or an existing account) of that user type: classes,
     * arms ("sections"), departments, sessions, teams and clubs, each as {id, name}.
     */
    private Reply schoolData(Req q) {
        State st = q.state();
        if (!knownCredentials(st, q.param("user_name"), q.param("password"))) {
            return Reply.error(400, "Invalid user name or password.");
        }
        JsonObject d = new JsonObject();
        d.add("classes", named(st.records("classes"), "name"));
        d.add("sections", named(st.records("sections"), "name"));
        d.add("departments", named(st.records("departments"), "name"));
        d.add("sessions", named(st.records("sessions"), "session"));
        d.add("teams", named(records(array(st, "teams")), "name"));
        d.add("clubs", named(records(array(st, "clubs")), "name"));
        return Reply.ok(d);
    }

    private static boolean knownCredentials(State st, String userName, String password) {
        if (userName == null || password == null) return false;
        JsonObject a = applicant(st, userName);
        if (a != null && password.equals(State.str(a, "password"))) return true;
        for (String list : new String[]{"students", "staff"}) {
            for (JsonObject acc : st.records(list)) {
                if (userName.equalsIgnoreCase(State.str(acc, "user_name")) && password.equals(State.str(acc, "password"))) return true;
            }
        }
        return false;
    }

    private static List<JsonObject> records(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray named(List<JsonObject> records, String nameField) {
        JsonArray out = new JsonArray();
        for (JsonObject o : records) out.add(State.object("id", o.get("id"), "name", State.str(o, nameField)));
        return out;
    }

    /**
     * GetSubjectsForRegResponse list for the posted class and department ids: every subject taught
     * in one of the classes that belongs to no department or to one of the departments, once each,
     * with its department's name and the names of the posted classes it is taught in.
     */
    private Reply subjects(Req q) {
        State st = q.state();
        JsonObject body = q.jsonObject();
        List<String> classes = ids(body, "classes");
        List<String> departments = ids(body, "departments");
        if (classes.isEmpty()) return Reply.error(422, "Please select a class.");
        JsonArray out = new JsonArray();
        for (JsonObject s : st.records("subjects")) {
            String dept = State.str(s, "department_id");
            if (dept != null && !departments.contains(dept)) continue;
            StringBuilder classNames = new StringBuilder();
            for (String c : classes) {
                if (State.contains(s, "class_ids", c)) {
                    if (classNames.length() > 0) classNames.append(", ");
                    classNames.append(st.nameOf("classes", c));
                }
            }
            if (classNames.length() == 0) continue;
            out.add(State.object("id", s.get("id"), "subject_name", State.str(s, "subject_name"),
                    "department", dept == null ? "" : st.nameOf("departments", dept),
                    "class", classNames.toString()));
        }
        return Reply.ok(out);
    }

    private static List<String> ids(JsonObject body, String field) {
        List<String> out = new ArrayList<>();
        if (body != null && body.has(field) && body.get(field).isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray(field)) {
                if (!e.isJsonNull()) out.add(e.getAsString());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- registration fee

    /**
     * GetRegistrationFee (not the envelope's data alone: the bare object). type "status" answers
     * the applicant's status ("active" means the fee is due); type "fee" answers the fee set for
     * session_id, or status code 404 when registration for that session is not open.
     */
    private Reply registrationFee(Req q) {
        State st = q.state();
        JsonObject applicant = applicant(st, q.param("username"));
        if (applicant == null) return bare(404, "No applicant with this user name.", State.object("status", null));
        String type = q.param("type");
        if ("status".equals(type)) {
            return bare(200, "Success", State.object("status", State.str(applicant, "status")));
        }
        if ("fee".equals(type)) {
            JsonObject fee = feeFor(st, q.param("session_id"));
            if (fee == null) {
                return bare(404, "Registration is not open for the chosen session. Please contact the school.", null);
            }
            return bare(200, "Success", State.object("status", State.str(applicant, "status"),
                    "title", State.str(fee, "title"), "description", State.str(fee, "description"),
                    "fee", State.str(fee, "fee")));
        }
        return bare(422, "Unknown type \"" + type + "\".", null);
    }

    private static JsonObject feeFor(State st, String sessionId) {
        for (JsonElement e : array(st, "fees")) {
            if (State.same(e.getAsJsonObject(), "session_id", sessionId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Reply bare(int statusCode, String message, JsonObject data) {
        return Reply.json(State.object("status_code", statusCode, "message", message, "data", data));
    }

    /**
     * FeeSymbol (bare): the school's currency symbol.
     */
    private Reply currency(Req q) {
        if (applicant(q.state(), q.param("user_name")) == null) {
            return Reply.json(State.object("status_code", 404, "message", "No applicant with this user name.", "data", null));
        }
        return Reply.json(State.object("status_code", 200, "message", "Success", "data", State.str(section(q.state()), "currency")));
    }

    /**
     * Records a charged card payment by its reference under "registration.transactions". A
     * registration fee (type "registration") is taken from an applicant whose fee is due, before
     * login; any other type (a fee paid in the app) needs the logged-in account.
     */
    private Reply storeTransaction(Req q) {
        State st = q.state();
        String reference = q.param("reference_id");
        String type = q.param("type");
        if (reference == null || reference.trim().isEmpty()) return Reply.error(422, "The reference id is required.");
        for (JsonElement e : array(st, "transactions")) {
            if (State.same(e.getAsJsonObject(), "reference_id", reference)) {
                return Reply.error(422, "This transaction has already been recorded.");
            }
        }
        JsonObject t = State.object("reference_id", reference, "user_name", q.param("user_name"),
                "public_key", q.param("public_key"), "type", type, "created_at", st.now());
        if ("registration".equals(type)) {
            JsonObject applicant = applicant(st, q.param("user_name"));
            if (applicant == null) return Reply.error(404, "No applicant with this user name.");
            if (!"active".equals(State.str(applicant, "status"))) return Reply.error(422, "No registration fee is due.");
        } else {
            if (q.account() == null) return Reply.error(401, "Unauthenticated.");
            t.addProperty("account_id", State.str(q.account(), "id"));
            t.addProperty("student_fee_id", q.param("student_fee_id"));
        }
        array(st, "transactions").add(t);
        return Reply.ok("Transaction stored", null);
    }

    private static boolean feePaid(State st, String userName) {
        for (JsonElement e : array(st, "transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (State.same(t, "type", "registration") && userName.equalsIgnoreCase(State.str(t, "user_name"))) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- the form

    /**
     * The posted RegistrationStudentModel (user_type "student") or RegistrationStaffModel
     * ("teacher"): the credentials must be issued and unused, a due registration fee must have been
     * recorded, and the fields every form requires must be there. The record is stored with the
     * issued credentials; the reply carries the profile as a file to download (transfer_letter).
     */
    private Reply registerForm(Req q) {
        State st = q.state();
        JsonObject f = q.jsonObject();
        if (f == null) return Reply.error(422, "The registration form is missing.");
        String userName = State.str(f, "user_name");
        JsonObject applicant = applicant(st, userName);
        if (applicant == null || !State.same(applicant, "password", State.str(f, "password"))) {
            return Reply.error(400, "Invalid user name or password.");
        }
        if (State.bool(applicant, "registered")) {
            return Reply.refuse(400, "These credentials have already been used to register. Please log in.");
        }
        boolean student = "student".equals(State.str(f, "user_type"));
        if (student != "student".equals(State.str(applicant, "user_type"))) {
            return Reply.refuse(400, "These credentials are not for a " + (student ? "student" : "staff") + " registration.");
        }
        String missing = firstMissing(f, student
                ? new String[]{"first_name", "last_name", "gender", "dob", "address", "class_id", "session_id", "school_type", "stay_with", "avatar"}
                : new String[]{"first_name", "last_name", "dob", "address", "phone_no", "staff_id", "designation", "academic_type", "staff_type", "avatar"});
        if (missing != null) return Reply.refuse(422, "The " + missing.replace('_', ' ') + " is required.");
        if (student && "active".equals(State.str(applicant, "status")) && !feePaid(st, userName)) {
            return Reply.refuse(402, "The registration fee has not been paid.");
        }

        JsonObject record = student ? studentRecord(st, f) : staffRecord(st, f);
        record.addProperty("user_name", State.str(applicant, "user_name"));
        record.addProperty("password", State.str(applicant, "password"));
        record.addProperty("avatar", savePhoto(st, State.str(f, "avatar"), (student ? "student-" : "staff-") + userName));
        record.add("device_tokens", new JsonArray());
        st.add(student ? "students" : "staff", record);
        applicant.addProperty("registered", true);
        applicant.add("account_id", record.get("id"));

        String profile = MiniPdf.file(st, userName + "-profile.pdf", "Hillcrest Academy registration", profileLines(record));
        return Reply.ok(student ? "Registration successful. You can now log in with your user name and password."
                : "Registration successful. Your registration is being processed.", null).with("transfer_letter", profile);
    }

    private static String firstMissing(JsonObject f, String[] fields) {
        for (String field : fields) {
            String v = State.str(f, field);
            if (v == null || v.trim().isEmpty()) return field;
        }
        return null;
    }

    private JsonObject studentRecord(State st, JsonObject f) {
        int year = Integer.parseInt(st.today().substring(0, 4));
        JsonObject r = new JsonObject();
        r.addProperty("admission_no", String.format(Locale.US, "HA/%d/%03d", year, st.nextId("students")));
        copy(f, r, "first_name", "middle_name", "last_name", "gender", "religion", "address", "nin", "blood_group", "email", "phone_no", "school_type");
        r.addProperty("dob", isoDate(State.str(f, "dob")));
        place(st, f, r);
        r.add("class_id", f.get("class_id"));
        r.add("section_id", f.has("division_id") ? f.get("division_id") : null);
        r.add("department_id", f.has("department_id") ? f.get("department_id") : null);
        r.add("session_id", f.get("session_id"));
        JsonObject club = byId(array(st, "clubs"), State.str(f, "club_id"));
        JsonObject team = byId(array(st, "teams"), State.str(f, "team_id"));
        r.addProperty("club", club == null ? "" : State.str(club, "name"));
        r.addProperty("team", team == null ? "" : State.str(team, "name"));
        JsonArray parentIds = new JsonArray();
        String stayWith = State.str(f, "stay_with");
        for (String relation : new String[]{"father", "mother", "guardian"}) {
            boolean given = relation.equals(stayWith) || ("both".equals(stayWith) && !"guardian".equals(relation));
            if (!given || State.str(f, relation + "_first_name") == null) continue;
            JsonObject p = State.object(
                    "name", State.fullName(State.object("first_name", State.str(f, relation + "_first_name"),
                            "middle_name", State.str(f, relation + "_middle_name"), "last_name", State.str(f, relation + "_last_name"))),
                    "relation", relation,
                    "avatar", savePhoto(st, State.str(f, relation + "_avatar"), relation + "-" + State.str(f, "user_name")),
                    "email", State.str(f, relation + "_email"),
                    "phone", State.str(f, relation + "_phone_no"),
                    "address", State.str(f, relation + "_address"));
            if ("guardian".equals(relation)) p.addProperty("guardian_relation", State.str(f, "guardian_relation"));
            parentIds.add(st.add("parents", p).get("id"));
        }
        r.add("parent_ids", parentIds);
        r.addProperty("status", "active");
        return r;
    }

    private JsonObject staffRecord(State st, JsonObject f) {
        JsonObject r = new JsonObject();
        copy(f, r, "first_name", "middle_name", "last_name", "gender", "marital_status", "email", "phone_no", "address", "nin",
                "religion", "staff_id", "designation", "staff_type", "employment_status", "doj");
        r.addProperty("dob", isoDate(State.str(f, "dob")));
        String academic = State.str(f, "academic_type");
        r.addProperty("academic_type", "academic".equalsIgnoreCase(academic) ? "Academic" : "Non-Academic");
        place(st, f, r);
        r.add("departments", f.has("departments") ? f.get("departments") : new JsonArray());
        // What a teacher teaches: every picked subject in every picked arm of each picked class it
        // is taught in.
        JsonArray teaches = new JsonArray();
        List<String> subjects = ids(f, "subjects");
        if (f.has("classes_sections") && f.get("classes_sections").isJsonArray()) {
            for (JsonElement e : f.getAsJsonArray("classes_sections")) {
                JsonObject cs = e.getAsJsonObject();
                String classId = State.str(cs, "class_id");
                for (String division : ids(cs, "divisions")) {
                    for (String subjectId : subjects) {
                        JsonObject subject = st.findById("subjects", subjectId);
                        if (subject == null || !State.contains(subject, "class_ids", classId)) continue;
                        teaches.add(State.object("class_id", Integer.valueOf(classId), "section_id", Integer.valueOf(division),
                                "department_id", subject.get("department_id"), "subject_id", Integer.valueOf(subjectId)));
                    }
                }
            }
        }
        r.add("teaches", teaches);
        r.add("next_of_kin", State.object("relation", State.str(f, "kin_relation"),
                "first_name", State.str(f, "kin_first_name"), "middle_name", State.str(f, "kin_middle_name"),
                "last_name", State.str(f, "kin_last_name"), "phone", State.str(f, "kin_phone_no"),
                "email", State.str(f, "kin_email"), "address", State.str(f, "kin_address")));
        return r;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) to.addProperty(field, State.str(from, field));
    }

    /**
     * The country, state and LGA names of the picked ids ("Non Nigerian" has none of the others).
     */
    private static void place(State st, JsonObject f, JsonObject r) {
        JsonObject country = byId(array(st, "countries"), State.str(f, "country_id"));
        JsonObject state = byId(array(st, "states"), State.str(f, "state_id"));
        JsonObject lga = state == null ? null : byId(state.getAsJsonArray("lga"), State.str(f, "lga_id"));
        r.addProperty("country", country == null ? null : State.str(country, "country_name"));
        r.addProperty("state_of_origin", state == null ? null : State.str(state, "state_name"));
        r.addProperty("lga", lga == null ? null : State.str(lga, "lga_name"));
    }

    /**
     * The forms send MM/dd/yyyy; records keep yyyy-MM-dd. Other text is kept as sent.
     */
    static String isoDate(String date) {
        if (date == null) return null;
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Stores a posted "data:image/png;base64,..." photo as an upload and returns its /files/ path;
     * null when no photo came.
     */
    private static String savePhoto(State st, String dataUri, String name) {
        if (dataUri == null || dataUri.isEmpty()) return null;
        String b64 = dataUri.substring(dataUri.indexOf(',') + 1).replaceAll("\\s", "");
        byte[] png = Base64.getMimeDecoder().decode(b64);
        return st.saveUpload(name + ".png", "image/png", png);
    }

    private static List<String> profileLines(JsonObject record) {
        Map<String, String> lines = new LinkedHashMap<>();
        lines.put("Name", State.fullName(record));
        lines.put("User name", State.str(record, "user_name"));
        lines.put("Admission no", State.str(record, "admission_no"));
        lines.put("Staff ID", State.str(record, "staff_id"));
        lines.put("Date of birth", State.str(record, "dob"));
        lines.put("Address", State.str(record, "address"));
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : lines.entrySet()) {
            if (e.getValue() != null) out.add(e.getKey() + ": " + e.getValue());
        }
        return out;
    }
}
