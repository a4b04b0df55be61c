package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the student and staff home screens load first: the school profile (header), the current
 * session and term, the school's structure (classes, arms, departments, subjects, class
 * teachers), the notifications, the student's assignments and the attendance mode. Every reply is
 * computed from the state and the logged-in account.
 */
final class HomeRoutes implements Area {

    private static final String ALL_DEPARTMENTS = "All departments";

    @Override
    public void register(Router r) {
        r.add("GET /api/school/profile", this::schoolProfile);
        r.add("GET /api/school/data", this::schoolData);
        r.add("GET /api/session_term_status", this::sessionTermStatus);
        r.add("GET /api/current-session-term", this::currentSessionTerm);
        r.open("GET /api/current/session", this::currentSession);
        r.add("GET /api/messages/notifications", this::notifications);
        r.add("GET /api/student/assignments", this::assignments);
        r.add("GET /api/attendance-status", this::attendanceStatus);
    }

    // ---------------------------------------------------------------- school

    /**
     * GetSchoolProfileResponse: the "school" object with its staff list (teachers), the principal
     * (schoolAdmin) and phone list.
     */
    private Reply schoolProfile(Req q) {
        State st = q.state();
        JsonObject d = st.obj("school").deepCopy();
        d.remove("principal_id");
        JsonArray teachers = new JsonArray();
        for (JsonObject s : st.records("staff")) {
            teachers.add(State.object(
                    "name", State.fullName(s),
                    "avatar", State.str(s, "avatar"),
                    "designation", State.str(s, "designation"),
                    "user_type", profileUserType(State.str(s, "staff_type")),
                    // the app files only "academic" under academic staff
                    "academic_type", "academic".equalsIgnoreCase(State.str(s, "academic_type")) ? "academic" : "non-academic",
                    "phone_no", State.str(s, "phone_no")));
        }
        d.add("teachers", teachers);
        JsonObject principal = principal(st);
        d.add("schoolAdmin", principal == null ? null : State.object(
                "name", State.fullName(principal),
                "avatar", State.str(principal, "avatar"),
                "designation", State.str(principal, "designation"),
                "phone_no", State.str(principal, "phone_no")));
        if (!d.has("schoolPhones")) d.add("schoolPhones", new JsonArray());
        return Reply.ok(d);
    }

    /**
     * The staff record named by school.principal_id, else the first staff_type "principal".
     */
    static JsonObject principal(State st) {
        JsonObject p = st.findById("staff", State.str(st.obj("school"), "principal_id"));
        return p != null ? p : st.find("staff", "staff_type", "principal");
    }

    /**
     * The profile's user_type keys for a staff_type: "teaching" is "teacher", "administrator" is
     * spelled "adminstrator"; the rest are the same.
     */
    private static String profileUserType(String staffType) {
        if (staffType == null) return "other";
        switch (staffType) {
            case "teaching":
                return "teacher";
            case "administrator":
                return "adminstrator";
            default:
                return staffType;
        }
    }

    /**
     * GetSchoolDataResponse for the logged-in account. Principals and vice principals (and
     * students) see every class with all its arms and subjects; a teacher sees in
     * classes_divisions and assignment_subjects only the classes, arms and subjects of their
     * "teaches" list. class_teachers lists every staff member with a class.
     */
    private Reply schoolData(Req q) {
        State st = q.state();
        JsonObject me = q.account();
        String staffType = State.str(me, "staff_type");
        boolean all = q.isStudent() || "principal".equals(staffType) || "vp_academic".equals(staffType) || "vp_admin".equals(staffType)
                || "exam_officer".equals(staffType);

        JsonArray classes = new JsonArray();
        for (JsonObject c : st.records("classes")) {
            JsonArray subjects = new JsonArray();
            for (JsonObject s : st.records("subjects")) {
                if (State.contains(s, "class_ids", State.str(c, "id"))) {
                    subjects.add(State.object("id", s.get("id"), "subject_name", State.str(s, "subject_name"),
                            "department", departmentName(st, State.str(s, "department_id"))));
                }
            }
            classes.add(State.object("id", c.get("id"), "values", State.str(c, "name"), "subjects", subjects));
        }

        JsonArray arms = new JsonArray();
        for (JsonObject s : st.records("sections")) arms.add(State.object("id", s.get("id"), "values", State.str(s, "name")));
        JsonArray departments = new JsonArray();
        for (JsonObject dep : st.records("departments")) departments.add(State.object("id", dep.get("id"), "values", State.str(dep, "name")));
        // The pickers need a department for the classes and subjects of none; id 0 stands for any.
        departments.add(State.object("id", 0, "values", ALL_DEPARTMENTS));

        // class id -> its section ids, and the subject links, of what this account may pick
        Map<String, List<String>> classSections = new LinkedHashMap<>();
        JsonArray assignmentSubjects = new JsonArray();
        List<String> seenSubjects = new ArrayList<>();
        if (all) {
            for (JsonObject c : st.records("classes")) {
                List<String> secs = new ArrayList<>();
                for (JsonElement s : c.getAsJsonArray("sections")) secs.add(s.getAsString());
                classSections.put(State.str(c, "id"), secs);
                for (JsonObject s : st.records("subjects")) {
                    if (State.contains(s, "class_ids", State.str(c, "id"))) {
                        addAssignmentSubject(st, assignmentSubjects, seenSubjects, State.str(c, "id"), State.str(s, "department_id"), State.str(s, "id"));
                    }
                }
            }
        } else if (me != null && me.has("teaches")) {
            for (JsonElement e : me.getAsJsonArray("teaches")) {
                JsonObject t = e.getAsJsonObject();
                List<String> secs = classSections.computeIfAbsent(State.str(t, "class_id"), k -> new ArrayList<>());
                if (!secs.contains(State.str(t, "section_id"))) secs.add(State.str(t, "section_id"));
                addAssignmentSubject(st, assignmentSubjects, seenSubjects, State.str(t, "class_id"), State.str(t, "department_id"), State.str(t, "subject_id"));
            }
        }
        JsonArray classesDivisions = new JsonArray();
        for (Map.Entry<String, List<String>> e : classSections.entrySet()) {
            JsonArray sections = new JsonArray();
            for (String sid : e.getValue()) sections.add(State.object("id", Integer.parseInt(sid), "name", st.nameOf("sections", sid)));
            classesDivisions.add(State.object("id", Integer.parseInt(e.getKey()), "name", st.nameOf("classes", e.getKey()), "sections", sections));
        }

        JsonArray classTeachers = new JsonArray();
        for (JsonObject s : st.records("staff")) {
            JsonElement ct = s.get("class_teacher");
            if (ct == null || !ct.isJsonObject()) continue;
            JsonObject c = ct.getAsJsonObject();
            classTeachers.add(State.object(
                    "id", s.get("id"),
                    "name", State.fullName(s),
                    "avatar", State.str(s, "avatar"),
                    "department_id", State.str(c, "department_id"),
                    "department_name", st.nameOf("departments", State.str(c, "department_id")),
                    "class_id", c.get("class_id"),
                    "class_name", st.nameOf("classes", State.str(c, "class_id")),
                    "section_id", c.get("section_id"),
                    "section_name", st.nameOf("sections", State.str(c, "section_id"))));
        }

        JsonObject d = new JsonObject();
        d.add("classes", classes);
        d.add("division_arm", arms);
        d.add("classes_divisions", classesDivisions);
        d.add("assignment_subjects", assignmentSubjects);
        d.add("departments", departments);
        d.add("class_teachers", classTeachers);
        return Reply.ok(d);
    }

    private static void addAssignmentSubject(State st, JsonArray out, List<String> seen, String classId, String departmentId, String subjectId) {
        String key = classId + "/" + departmentId + "/" + subjectId;
        if (seen.contains(key)) return;
        seen.add(key);
        out.add(State.object(
                "id", subjectId == null ? null : Integer.parseInt(subjectId),
                "class_id", classId == null ? null : Integer.parseInt(classId),
                "department_id", departmentId == null ? null : Integer.parseInt(departmentId),
                "subject_name", st.nameOf("subjects", subjectId),
                "class", st.nameOf("classes", classId),
                "department", departmentName(st, departmentId)));
    }

    /**
     * A subject of no department is taught in all of them.
     */
    private static String departmentName(State st, String departmentId) {
        return departmentId == null ? ALL_DEPARTMENTS : st.nameOf("departments", departmentId);
    }

    // ---------------------------------------------------------------- session and term

    /**
     * SessionTermstatus: "2026/2027 First Term", and where the term stands by the server's clock.
     */
    private Reply sessionTermStatus(Req q) {
        State st = q.state();
        JsonObject session = st.currentSession();
        JsonObject term = st.currentTerm();
        if (session == null || term == null) {
            return Reply.ok(State.object("session_term_status", "No current session", "session_term_data", ""));
        }
        String today = st.today();
        String start = State.str(term, "start_date");
        String end = State.str(term, "end_date");
        String status;
        if (start != null && today.compareTo(start) < 0) {
            status = "Term begins on " + pretty(start);
        } else if (end != null && today.compareTo(end) > 0) {
            status = "Term ended on " + pretty(end);
        } else {
            status = end == null ? "Term in progress" : "Term in progress, ends on " + pretty(end);
        }
        return Reply.ok(State.object(
                "session_term_status", status,
                "session_term_data", State.str(session, "session") + " " + State.str(term, "term")));
    }

    private static String pretty(String date) {
        try {
            return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * CurrentTermSessionResponse: the current session and term ids.
     */
    private Reply currentSessionTerm(Req q) {
        JsonObject session = q.state().currentSession();
        JsonObject term = q.state().currentTerm();
        return Reply.ok(State.object(
                "session_id", State.integer(session, "id", 0),
                "term_id", State.integer(term, "id", 0)));
    }

    /**
     * GetCurrentSessionResponse: the current session's id (as text) and name, and the current
     * term's name. Answered before login too (registration asks it).
     */
    private Reply currentSession(Req q) {
        JsonObject session = q.state().currentSession();
        JsonObject term = q.state().currentTerm();
        if (session == null) return Reply.error(404, "No current session.");
        return Reply.ok(State.object(
                "id", State.str(session, "id"),
                "status", "active",
                "current_session_name", State.str(session, "session"),
                "current_term_name", term == null ? null : State.str(term, "term")));
    }

    // ---------------------------------------------------------------- notifications and assignments

    /**
     * NotificationResponse list, newest first: audience "all", "students" (a class_id limits it to
     * that class) for a student, "staff" for staff. sent_at is shown as an age ("2 days ago").
     */
    private Reply notifications(Req q) {
        State st = q.state();
        JsonObject me = q.account();
        boolean student = q.isStudent();
        List<JsonObject> list = st.filter("notifications", n -> {
            String audience = State.str(n, "audience");
            if (audience == null || audience.equals("all")) return true;
            if (audience.equals("staff")) return !student;
            if (audience.equals("students")) {
                String cls = State.str(n, "class_id");
                return student && (cls == null || cls.equals(State.str(me, "class_id")));
            }
            return false;
        });
        list.sort(Comparator.comparing((JsonObject n) -> String.valueOf(State.str(n, "sent_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject sender = st.findById("staff", State.str(n, "sender_id"));
            out.add(State.object(
                    "id", State.str(n, "id"),
                    "sender_id", n.get("sender_id"),
                    "sender_name", sender == null ? State.str(st.obj("school"), "school_name") : State.fullName(sender),
                    "sender_avatar", sender == null ? State.str(st.obj("school"), "school_badge") : State.str(sender, "avatar"),
                    "title", State.str(n, "title"),
                    "body", State.str(n, "body"),
                    "attachment", State.str(n, "attachment"),
                    "sent_at", st.ago(State.str(n, "sent_at"))));
        }
        return Reply.ok(out);
    }

    /**
     * GetAssignmentsResponse list of the student's class, arm and department, newest first, paged
     * by page (from 1) and limit; "next" holds the next page's URL, empty on the last page.
     */
    private Reply assignments(Req q) {
        State st = q.state();
        if (!q.isStudent()) return Reply.error(400, "Only a student has assignments.");
        JsonObject me = q.account();
        List<JsonObject> list = st.filter("assignments", a ->
                State.same(a, "class_id", State.str(me, "class_id"))
                        && (State.str(a, "section_id") == null || State.same(a, "section_id", State.str(me, "section_id")))
                        && (State.str(a, "department_id") == null || State.same(a, "department_id", State.str(me, "department_id"))));
        list.sort(Comparator.comparing((JsonObject a) -> String.valueOf(State.str(a, "created_at"))).reversed());
        int page = Math.max(1, q.intParam("page", 1));
        int limit = Math.max(1, q.intParam("limit", 10));
        int from = (page - 1) * limit;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + limit); i++) {
            JsonObject a = list.get(i);
            JsonObject teacher = st.findById("staff", State.str(a, "teacher_id"));
            out.add(State.object(
                    "id", a.get("id"),
                    "teacher", State.fullName(teacher),
                    "teacher_avatar", State.str(teacher, "avatar"),
                    "subject", st.nameOf("subjects", State.str(a, "subject_id")),
                    "assignment", State.str(a, "assignment"),
                    "created_at", State.str(a, "created_at"),
                    "added_at", st.ago(State.str(a, "created_at")),
                    "file_path", State.str(a, "file_path")));
        }
        String next = from + limit < list.size() ? q.server().baseUrl() + "student/assignments?page=" + (page + 1) + "&limit=" + limit : "";
        return Reply.ok(out).with("next", next);
    }

    // ---------------------------------------------------------------- attendance mode

    /**
     * GetAttendanceStatusResponse from "attendance_settings": mode "single" gives the message
     * "Single attendance"; mode "am_pm" gives "AM/PM attendance" and, when time_bound, the slot
     * of the server's clock (AM before am_ends, else PM) with time_bound "active".
     */
    private Reply attendanceStatus(Req q) {
        State st = q.state();
        JsonObject s = st.obj("attendance_settings");
        if (!"am_pm".equals(State.str(s, "mode"))) {
            return Reply.ok(State.object("message", "Single attendance", "time_slot", "", "time_bound", "inactive"));
        }
        String amEnds = State.str(s, "am_ends") == null ? "12:00" : State.str(s, "am_ends");
        String slot = State.format(st.nowMillis(), "HH:mm").compareTo(amEnds) < 0 ? "AM" : "PM";
        boolean bound = State.bool(s, "time_bound");
        return Reply.ok(State.object(
                "message", "AM/PM attendance",
                "time_slot", bound ? slot : "",
                "time_bound", bound ? "active" : "inactive"));
    }
}
