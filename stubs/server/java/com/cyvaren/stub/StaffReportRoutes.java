package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The staff side of results: the report sessions, the subjects and classes a staff member enters
 * scores for, the scores of a student or of a subject's students, saving scores (by student through
 * the API, by subject one student at a time through the report entry URL), and the comments and
 * ratings of a student's term.
 *
 * <p>State: scores go to "report_scores" (student_id, session_id, term_id, subject_id, ca_id, null
 * for the term exam, and score), which the report views read; the CAs and the exam's highest score
 * come from "report_setup". A subject switched off for a student ("does not take it") is kept in
 * "report_disabled". "rating_setup" holds the affective domains, psychomotor skills, rating words
 * and preset teacher comments; "report_ratings" a student's ratings and comment per session and
 * term. Only the current session is open ("Active") for entry.
 */
final class StaffReportRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/session/data", this::sessions);
        r.add("GET /api/student/subject_report_data/data", this::reportData);
        r.add("GET /api/student/report/data", this::classData);
        r.add("GET /api/report/results/data", this::studentScores);
        r.add("GET /api/subject/students", this::subjectStudents);
        r.add("POST /api/report/entry", this::saveScores);
        r.add("GET /api/report/ratings/data", this::ratings);
        r.add("POST /api/report/ratings", this::saveRatings);
    }

    // ---------------------------------------------------------------- sessions and set-up

    /**
     * GetSessionList: every session, "Active" when it is the current one.
     */
    private Reply sessions(Req q) {
        State st = q.state();
        JsonArray out = new JsonArray();
        for (JsonObject s : st.records("sessions")) {
            out.add(State.object("id", s.get("id"), "data", State.str(s, "session"), "status", active(st, s) ? "Active" : "Inactive"));
        }
        return Reply.ok(out);
    }

    /**
     * GetReportDataResponseLatest: the open sessions with their terms (for entry by student and by
     * subject, in the order of the session list), the subjects this staff member teaches with the
     * CAs and the exam's highest score, the classes, departments and CAs.
     */
    private Reply reportData(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff enter results.");
        State st = q.state();
        JsonArray sessions = new JsonArray();
        for (JsonObject s : st.records("sessions")) {
            if (!active(st, s)) continue;
            JsonArray terms = new JsonArray();
            for (JsonObject t : st.filter("terms", t -> State.same(t, "session_id", State.str(s, "id")))) {
                terms.add(State.object("term", State.str(t, "term"), "term_id", t.get("id")));
            }
            JsonObject item = State.object("id", s.get("id"), "session", State.str(s, "session"));
            item.add("term_data", terms);
            sessions.add(item);
        }
        JsonObject me = q.account();
        Map<String, List<String>> classesBySubject = new LinkedHashMap<>();
        for (JsonObject subject : st.records("subjects")) {
            for (JsonElement c : subject.getAsJsonArray("class_ids")) {
                if (seesAll(me) || teaches(me, c.getAsString(), null, State.str(subject, "id"))) {
                    classesBySubject.computeIfAbsent(State.str(subject, "id"), k -> new ArrayList<>()).add(st.nameOf("classes", c.getAsString()));
                }
            }
        }
        JsonArray subjects = new JsonArray();
        for (Map.Entry<String, List<String>> e : classesBySubject.entrySet()) {
            JsonObject subject = st.findById("subjects", e.getKey());
            String department = State.str(subject, "department_id");
            JsonObject row = State.object("id", subject.get("id"), "subject", State.str(subject, "subject_name"),
                    "class", String.join(", ", e.getValue()), "department", department == null ? "All departments" : st.nameOf("departments", department),
                    "total", examMax(st));
            row.add("ca", cas(st));
            subjects.add(row);
        }
        JsonObject d = new JsonObject();
        d.add("student_report_data", sessions);
        d.add("subject_report_data", sessions.deepCopy());
        d.add("subjects", subjects);
        d.add("classes", named(st, "classes", "class"));
        d.add("departments", named(st, "departments", "department"));
        d.add("ca", cas(st));
        return Reply.ok(d);
    }

    /**
     * GetClassDataResponse of a class, arm and department (0: any): its students, the CAs, the
     * current session's terms, the class's subjects, and the rating set-up. A teacher sends
     * class_id/section_id/department_id, a principal class/section/department.
     */
    private Reply classData(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff see a class's results.");
        State st = q.state();
        int classId = q.intParam("class_id", q.intParam("class", 0));
        int sectionId = q.intParam("section_id", q.intParam("section", 0));
        int departmentId = q.intParam("department_id", q.intParam("department", 0));
        if (st.findById("classes", classId) == null) return Reply.error(422, "Unknown class.");
        JsonArray students = new JsonArray();
        for (JsonObject s : AttendanceRoutes.classStudents(st, classId, sectionId, departmentId)) {
            students.add(AttendanceRoutes.studentRow(st, s));
        }
        JsonArray terms = new JsonArray();
        JsonObject session = st.currentSession();
        for (JsonObject t : st.filter("terms", t -> State.same(t, "session_id", State.str(session, "id")))) {
            terms.add(State.object("id", t.get("id"), "term", State.str(t, "term")));
        }
        JsonArray subjects = new JsonArray();
        for (JsonObject subject : classSubjects(st, classId, departmentId)) {
            String department = State.str(subject, "department_id");
            subjects.add(State.object("id", subject.get("id"), "subject", State.str(subject, "subject_name"), "total", examMax(st),
                    "class", st.nameOf("classes", classId), "department", department == null ? "" : st.nameOf("departments", department)));
        }
        JsonArray sessions = new JsonArray();
        for (JsonObject s : st.records("sessions")) sessions.add(State.object("id", s.get("id"), "session", State.str(s, "session")));
        JsonObject setup = st.obj("rating_setup");
        JsonObject d = new JsonObject();
        d.add("students", students);
        d.add("ca", cas(st));
        d.add("sessions", sessions);
        d.add("terms", terms);
        d.add("subjects", subjects);
        d.add("classes", named(st, "classes", "class"));
        d.add("departments", named(st, "departments", "department"));
        for (String key : new String[]{"domains", "ratings", "p_skills", "teacher_comments"}) {
            d.add(key, setup.has(key) ? setup.get(key).deepCopy() : new JsonArray());
        }
        return Reply.ok(d);
    }

    // ---------------------------------------------------------------- scores

    /**
     * GetSubjectDataResponse for each subject of a student's class: switched off or not, the
     * score of each CA and the exam score held for the session and term.
     */
    private Reply studentScores(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff enter results.");
        State st = q.state();
        JsonObject student = st.findById("students", q.param("student_id"));
        if (student == null) return Reply.error(422, "Unknown student.");
        String sessionId = q.param("session_id");
        String termId = q.param("term_id");
        if (!termOfSession(st, sessionId, termId)) return Reply.error(422, "Unknown session or term.");
        JsonArray out = new JsonArray();
        for (JsonObject subject : classSubjects(st, State.integer(student, "class_id", 0), State.integer(student, "department_id", 0))) {
            String studentId = State.str(student, "id");
            String subjectId = State.str(subject, "id");
            JsonObject exam = score(st, studentId, sessionId, termId, subjectId, null);
            JsonObject row = State.object("subject_id", subject.get("id"), "subject_name", State.str(subject, "subject_name"),
                    "is_disabled", disabled(st, studentId, sessionId, termId, subjectId) != null,
                    "term_score", exam == null ? null : plain(State.str(exam, "score")));
            row.add("ca_scores", caScores(st, studentId, sessionId, termId, subjectId));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * The students of an arm who take a subject from this staff member (all of them for those who
     * see every class), each with the subject's CA scores and exam score for the session and term.
     */
    private Reply subjectStudents(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff enter results.");
        State st = q.state();
        JsonObject subject = st.findById("subjects", q.param("subject_id"));
        if (subject == null) return Reply.error(422, "Unknown subject.");
        String sessionId = q.param("session_id");
        String termId = q.param("term_id");
        if (!termOfSession(st, sessionId, termId)) return Reply.error(422, "Unknown session or term.");
        String sectionId = q.param("section_id");
        String subjectId = State.str(subject, "id");
        JsonObject me = q.account();
        JsonArray out = new JsonArray();
        for (JsonObject student : st.records("students")) {
            String classId = State.str(student, "class_id");
            if (!State.same(student, "section_id", sectionId) || !State.contains(subject, "class_ids", classId)) continue;
            String department = State.str(subject, "department_id");
            if (department != null && !State.same(student, "department_id", department)) continue;
            if (!seesAll(me) && !teaches(me, classId, sectionId, subjectId)) continue;
            String studentId = State.str(student, "id");
            JsonObject exam = score(st, studentId, sessionId, termId, subjectId, null);
            boolean held = exam != null || !st.filter("report_scores", s -> key(s, studentId, sessionId, termId, subjectId)).isEmpty();
            boolean off = disabled(st, studentId, sessionId, termId, subjectId) != null;
            JsonObject row = State.object("student_id", student.get("id"), "name", State.fullName(student),
                    "avatar", State.str(student, "avatar"), "is_disabled", off, "is_score_entered", held && !off,
                    "term_score", exam != null ? State.json(num(exam, "score")) : held ? State.json(0.0) : null);
            row.add("ca_scores", caScores(st, studentId, sessionId, termId, subjectId));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * AddReportRequest: one student's scores for a CA (type "ca", ca_id) or the term exam (type
     * "term"). A subject sent switched off is marked as not taken and loses its scores; a subject
     * without a score is left as it was. A score above the CA's or the exam's highest score is
     * refused.
     */
    private Reply saveScores(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff enter results.");
        State st = q.state();
        JsonObject body = q.jsonObject();
        if (body == null) return Reply.error(422, "No report was sent.");
        JsonObject student = st.findById("students", State.str(body, "student_id"));
        if (student == null) return Reply.error(422, "Unknown student.");
        String sessionId = State.str(body, "session_id");
        String termId = State.str(body, "term_id");
        if (!termOfSession(st, sessionId, termId)) return Reply.error(422, "Unknown session or term.");
        String type = State.str(body, "type");
        String caId = null;
        double max;
        if ("ca".equals(type)) {
            JsonObject ca = caOf(st, State.str(body, "ca_id"));
            if (ca == null) return Reply.error(422, "Unknown assessment.");
            caId = State.str(ca, "id");
            max = num(ca, "max_score");
        } else if ("term".equals(type)) {
            max = examMax(st);
        } else {
            return Reply.error(422, "The type must be ca or term.");
        }
        if (!body.has("subjects") || !body.get("subjects").isJsonArray()) return Reply.error(422, "No subjects were sent.");
        String studentId = State.str(student, "id");
        List<JsonObject> subjects = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject subject = st.findById("subjects", State.str(s, "subject_id"));
            if (subject == null || !State.contains(subject, "class_ids", State.str(student, "class_id"))) {
                return Reply.error(422, "Subject " + State.str(s, "subject_id") + " is not taken in this class.");
            }
            String score = State.str(s, "score");
            if (!State.bool(s, "is_disabled") && score != null) {
                double v = Double.parseDouble(score);
                if (v < 0 || v > max) return Reply.error(422, "Scores must be between 0 and " + plain(String.valueOf(max)) + ".");
            }
            subjects.add(s);
        }
        int saved = 0;
        for (JsonObject s : subjects) {
            String subjectId = State.str(s, "subject_id");
            if (State.bool(s, "is_disabled")) {
                if (disabled(st, studentId, sessionId, termId, subjectId) == null) {
                    st.add("report_disabled", State.object("student_id", student.get("id"), "session_id", Integer.parseInt(sessionId),
                            "term_id", Integer.parseInt(termId), "subject_id", Integer.parseInt(subjectId)));
                }
                JsonArray scores = st.list("report_scores");
                for (int i = scores.size() - 1; i >= 0; i--) {
                    if (key(scores.get(i).getAsJsonObject(), studentId, sessionId, termId, subjectId)) scores.remove(i);
                }
                continue;
            }
            if (State.str(s, "score") == null) continue;
            JsonObject off = disabled(st, studentId, sessionId, termId, subjectId);
            if (off != null) st.remove("report_disabled", State.str(off, "id"));
            JsonObject held = score(st, studentId, sessionId, termId, subjectId, caId);
            if (held == null) {
                held = st.add("report_scores", State.object("student_id", student.get("id"), "session_id", Integer.parseInt(sessionId),
                        "term_id", Integer.parseInt(termId), "subject_id", Integer.parseInt(subjectId), "ca_id", caId == null ? null : Integer.parseInt(caId)));
            }
            held.addProperty("score", Double.parseDouble(State.str(s, "score")));
            saved++;
        }
        return Reply.ok("Report saved for " + State.fullName(student) + " (" + saved + (saved == 1 ? " score)" : " scores)"), null);
    }

    // ---------------------------------------------------------------- comments and ratings

    /**
     * AddCommentToRequest of a student's session and term: the ratings and comment held, or empty
     * ones.
     */
    private Reply ratings(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff rate students.");
        State st = q.state();
        JsonObject held = ratingOf(st, q.param("student_id"), q.param("session_id"), q.param("term_id"));
        if (held != null) return Reply.ok(held.deepCopy());
        JsonObject empty = State.object("student_id", q.param("student_id"), "session_id", q.intParam("session_id", 0),
                "term_id", q.intParam("term_id", 0), "teacher_comments", "");
        empty.add("domains", new JsonArray());
        empty.add("p_skills", new JsonArray());
        return Reply.ok(empty);
    }

    /**
     * Stores a student's ratings and teacher's comment for a session and term, replacing what was
     * held. The comment is required, and every rating must be one of the school's rating words.
     */
    private Reply saveRatings(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff rate students.");
        State st = q.state();
        JsonObject body = q.jsonObject();
        if (body == null) return Reply.error(422, "Nothing was sent.");
        JsonObject student = st.findById("students", State.str(body, "student_id"));
        if (student == null) return Reply.error(422, "Unknown student.");
        String sessionId = State.str(body, "session_id");
        String termId = State.str(body, "term_id");
        if (!termOfSession(st, sessionId, termId)) return Reply.error(422, "Unknown session or term.");
        String comment = State.str(body, "teacher_comments");
        if (comment == null || comment.trim().isEmpty()) return Reply.error(422, "The teacher's comment is required.");
        JsonObject setup = st.obj("rating_setup");
        for (String[] list : new String[][]{{"domains", "domain", "domains"}, {"p_skills", "skill", "p_skills"}}) {
            JsonElement sent = body.get(list[0]);
            if (sent == null || !sent.isJsonArray()) {
                body.add(list[0], new JsonArray());
                continue;
            }
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                if (!State.contains(setup, list[2], State.str(r, list[1]))) return Reply.error(422, "Unknown " + list[1] + " " + State.str(r, list[1]) + ".");
                if (!State.contains(setup, "ratings", State.str(r, "rating"))) return Reply.error(422, "Unknown rating " + State.str(r, "rating") + ".");
            }
        }
        JsonObject held = ratingOf(st, State.str(student, "id"), sessionId, termId);
        if (held != null) st.remove("report_ratings", State.str(held, "id"));
        JsonObject record = State.object("student_id", State.str(student, "id"), "session_id", Integer.parseInt(sessionId),
                "term_id", Integer.parseInt(termId), "class_id", body.get("class_id"), "section_id", body.get("section_id"),
                "teacher_comments", comment.trim(), "rated_by", q.account().get("id"));
        record.add("domains", body.get("domains"));
        record.add("p_skills", body.get("p_skills"));
        st.add("report_ratings", record);
        return Reply.ok("Comments and ratings saved", null);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ratingOf(State st, String studentId, String sessionId, String termId) {
        for (JsonObject r : st.records("report_ratings")) {
            if (State.same(r, "student_id", studentId) && State.same(r, "session_id", sessionId) && State.same(r, "term_id", termId)) return r;
        }
        return null;
    }

    private static boolean active(State st, JsonObject session) {
        JsonObject current = st.currentSession();
        return current != null && State.same(session, "id", State.str(current, "id"));
    }

    private static boolean termOfSession(State st, String sessionId, String termId) {
        JsonObject term = st.findById("terms", termId);
        return term != null && sessionId != null && State.same(term, "session_id", sessionId);
    }

    /**
     * Principals, vice principals and exam officers work with every class.
     */
    private static boolean seesAll(JsonObject staff) {
        String type = State.str(staff, "staff_type");
        return "principal".equals(type) || "vp_academic".equals(type) || "vp_admin".equals(type) || "exam_officer".equals(type);
    }

    /**
     * Whether the staff member teaches the subject in that class (and arm, unless null).
     */
    private static boolean teaches(JsonObject staff, String classId, String sectionId, String subjectId) {
        JsonElement teaches = staff.get("teaches");
        if (teaches == null || !teaches.isJsonArray()) return false;
        for (JsonElement e : teaches.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (State.same(t, "class_id", classId) && State.same(t, "subject_id", subjectId)
                    && (sectionId == null || State.same(t, "section_id", sectionId))) return true;
        }
        return false;
    }

    /**
     * The subjects of a class: those for every department, and a department's own when one is
     * given.
     */
    private static List<JsonObject> classSubjects(State st, int classId, int departmentId) {
        return st.filter("subjects", s -> State.contains(s, "class_ids", classId)
                && (State.str(s, "department_id") == null || departmentId == 0 || State.integer(s, "department_id", 0) == departmentId));
    }

    private static boolean key(JsonObject s, String studentId, String sessionId, String termId, String subjectId) {
        return State.same(s, "student_id", studentId) && State.same(s, "session_id", sessionId)
                && State.same(s, "term_id", termId) && State.same(s, "subject_id", subjectId);
    }

    private static JsonObject score(State st, String studentId, String sessionId, String termId, String subjectId, String caId) {
        for (JsonObject s : st.records("report_scores")) {
            if (key(s, studentId, sessionId, termId, subjectId) && State.same(s, "ca_id", caId)) return s;
        }
        return null;
    }

    private static JsonObject disabled(State st, String studentId, String sessionId, String termId, String subjectId) {
        for (JsonObject s : st.records("report_disabled")) {
            if (key(s, studentId, sessionId, termId, subjectId)) return s;
        }
        return null;
    }

    /**
     * [{ca_id, ca_score}] for every CA, the score as text or null when none is held.
     */
    private static JsonArray caScores(State st, String studentId, String sessionId, String termId, String subjectId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cas(st)) {
            String caId = State.str(e.getAsJsonObject(), "id");
            JsonObject held = score(st, studentId, sessionId, termId, subjectId, caId);
            out.add(State.object("ca_id", Integer.parseInt(caId), "ca_score", held == null ? null : plain(State.str(held, "score"))));
        }
        return out;
    }

    /**
     * The CAs of "report_setup" as the app lists them: id, name and highest score.
     */
    private static JsonArray cas(State st) {
        JsonArray out = new JsonArray();
        JsonElement cas = st.obj("report_setup").get("cas");
        if (cas != null && cas.isJsonArray()) {
            for (JsonElement e : cas.getAsJsonArray()) {
                JsonObject ca = e.getAsJsonObject();
                out.add(State.object("id", ca.get("id"), "ca", State.str(ca, "ca"), "value", plain(State.str(ca, "max_score"))));
            }
        }
        return out;
    }

    private static JsonObject caOf(State st, String id) {
        JsonElement cas = st.obj("report_setup").get("cas");
        if (id == null || cas == null || !cas.isJsonArray()) return null;
        for (JsonElement e : cas.getAsJsonArray()) {
            if (State.same(e.getAsJsonObject(), "id", id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int examMax(State st) {
        return (int) num(st.obj("report_setup"), "exam_max_score");
    }

    private static JsonArray named(State st, String list, String field) {
        JsonArray out = new JsonArray();
        for (JsonObject o : st.records(list)) out.add(State.object("id", o.get("id"), field, st.nameOf(list, o.get("id"))));
        return out;
    }

    private static double num(JsonObject o, String field) {
        String v = State.str(o, field);
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "7.0" as "7", "7.5" as "7.5"; null stays null.
     */
    private static String plain(String number) {
        if (number == null) return null;
        double v = Double.parseDouble(number);
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
