package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A student's results: the report sessions with their terms and continuous assessments, and the
 * CA, mid-term, term and session reports worked out from the scores held, each with its PDF; the
 * early years reports. A student reads their own; a staff member names the student ("student").
 *
 * <p>State: "report_setup" (the CAs with their highest scores, the exam's highest score, the grade
 * bands, whether early years reports are in use), "report_scores" (one score per student, session,
 * term, subject and CA; ca_id null for the term exam) and "eys_reports" (a student's early years
 * assessment per term). Whether a term or session is paid comes from the ICT subscription
 * (FeeRoutes).
 */
final class ReportRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/student/reports/new", this::reportTree);
        r.add("GET /api/report/ca", this::caReport);
        r.add("GET /api/report/midterm", this::midTermReport);
        r.add("GET /api/report/term", this::termReport);
        r.add("GET /api/report/session", this::sessionReport);
        r.add("GET /api/eys/report", this::earlyYearsReport);
    }

    /**
     * The logged-in student's report sessions (GetStudentReportNewResponse): every session with a
     * score or an early years report, its terms and the CAs, each "ready" once scores are held (a
     * term also with its early years report), and whether the subscription of each term and
     * session is paid.
     */
    private Reply reportTree(Req q) {
        JsonObject student = FeeRoutes.student(q);
        if (student == null) return Reply.refuse(422, "Only a student has reports.");
        State st = q.state();
        JsonObject setup = st.obj("report_setup");
        String studentId = State.str(student, "id");
        JsonArray sessions = new JsonArray();
        boolean examExist = false;
        boolean eysExist = false;
        for (JsonObject session : st.records("sessions")) {
            String sessionId = State.str(session, "id");
            boolean hasScores = !scores(st, studentId, sessionId, null).isEmpty();
            boolean hasEys = !st.filter("eys_reports", e -> State.same(e, "student_id", studentId) && State.same(e, "session_id", sessionId)).isEmpty();
            examExist |= hasScores;
            eysExist |= hasEys;
            if (!hasScores && !hasEys) continue;
            boolean sessionPaid = FeeRoutes.sessionPaid(st, student, sessionId);
            boolean sessionReady = true;
            JsonArray terms = new JsonArray();
            for (JsonObject term : st.filter("terms", t -> State.same(t, "session_id", sessionId))) {
                String termId = State.str(term, "id");
                List<JsonObject> termScores = scores(st, studentId, sessionId, termId);
                boolean termReady = termScores.stream().anyMatch(s -> State.str(s, "ca_id") == null)
                        || !st.filter("eys_reports", e -> State.same(e, "student_id", studentId) && State.same(e, "term_id", termId)).isEmpty();
                boolean midReady = termScores.stream().anyMatch(s -> State.str(s, "ca_id") != null);
                sessionReady &= termReady;
                JsonArray cas = new JsonArray();
                for (JsonObject ca : cas(st)) {
                    double total = 0;
                    int count = 0;
                    for (JsonObject s : termScores) {
                        if (State.same(s, "ca_id", State.str(ca, "id"))) {
                            total += FeeRoutes.num(s, "score");
                            count++;
                        }
                    }
                    cas.add(State.object("id", State.json(ca.get("id")), "ca", State.str(ca, "ca"),
                            "result_status", count > 0 ? "ready" : "not_ready",
                            "value", count > 0 ? FeeRoutes.plain(total) + "/" + FeeRoutes.plain(FeeRoutes.num(ca, "max_score") * count) : ""));
                }
                JsonObject p = FeeRoutes.subscriptionPayment(st, student, sessionId, termId);
                boolean termPaid = sessionPaid || (p != null && !"awaiting".equals(State.str(p, "status")));
                JsonObject t = State.object("id", State.json(term.get("id")), "term", State.str(term, "term"),
                        "result_status", termReady ? "ready" : "not_ready", "mid_term_result_status", midReady ? "ready" : "not_ready",
                        "isTermPaid", termPaid ? "paid" : "not_paid");
                t.add("cas", cas);
                terms.add(t);
            }
            JsonObject s = State.object("id", State.json(session.get("id")), "session", State.str(session, "session"),
                    "result_status", sessionReady ? "ready" : "not_ready", "isSessionPaid", sessionPaid ? "paid" : "not_paid");
            s.add("terms", terms);
            sessions.add(s);
        }
        JsonObject ict = st.obj("ict_subscription");
        JsonObject data = State.object("isSubscriptionActive", State.bool(ict, "active"),
                "subscription_type", State.str(ict, "type"), "examExist", examExist, "eysExist", eysExist,
                "isEysActive", State.bool(setup, "eys_active"));
        data.add("sessions", sessions);
        return Reply.ok("Success", data);
    }

    /**
     * One CA of a term: each subject's score as a percentage of the CA's highest score.
     */
    private Reply caReport(Req q) {
        JsonObject student = reportStudent(q);
        if (student == null) return Reply.refuse(404, "No such student.");
        State st = q.state();
        JsonObject ca = caOf(st, q.param("ca"));
        if (ca == null) return Reply.refuse(404, "No such assessment.");
        double max = FeeRoutes.num(ca, "max_score");
        String termId = q.param("term");
        JsonArray result = new JsonArray();
        for (JsonObject s : scores(st, State.str(student, "id"), q.param("session"), termId)) {
            if (!State.same(s, "ca_id", State.str(ca, "id"))) continue;
            result.add(row(st, State.str(s, "subject_id"), termId, FeeRoutes.num(s, "score") * 100.0 / max));
        }
        return report(q, student, result, st.nameOf("terms", termId) + " " + State.str(ca, "ca") + " Report",
                "ca-" + q.param("session") + "-" + termId + "-" + State.str(ca, "id"), q.param("session"), termId);
    }

    /**
     * The CAs of a term together: each subject's CA scores as a percentage of the CAs' highest
     * scores.
     */
    private Reply midTermReport(Req q) {
        JsonObject student = reportStudent(q);
        if (student == null) return Reply.refuse(404, "No such student.");
        State st = q.state();
        String termId = q.param("term");
        Map<String, double[]> bySubject = new LinkedHashMap<>();
        for (JsonObject s : scores(st, State.str(student, "id"), q.param("session"), termId)) {
            JsonObject ca = caOf(st, State.str(s, "ca_id"));
            if (ca == null) continue;
            double[] sum = bySubject.computeIfAbsent(State.str(s, "subject_id"), k -> new double[2]);
            sum[0] += FeeRoutes.num(s, "score");
            sum[1] += FeeRoutes.num(ca, "max_score");
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, double[]> e : bySubject.entrySet()) {
            result.add(row(st, e.getKey(), termId, e.getValue()[0] * 100.0 / e.getValue()[1]));
        }
        return report(q, student, result, st.nameOf("terms", termId) + " Mid Term Report",
                "midterm-" + q.param("session") + "-" + termId, q.param("session"), termId);
    }

    /**
     * A term: each subject that has its exam score, as the CAs and the exam together out of 100.
     */
    private Reply termReport(Req q) {
        JsonObject student = reportStudent(q);
        if (student == null) return Reply.refuse(404, "No such student.");
        State st = q.state();
        String termId = q.param("term");
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Double> e : termPercentages(st, State.str(student, "id"), q.param("session"), termId).entrySet()) {
            result.add(row(st, e.getKey(), termId, e.getValue()));
        }
        return report(q, student, result, st.nameOf("terms", termId) + " Report",
                "term-" + q.param("session") + "-" + termId, q.param("session"), termId);
    }

    /**
     * A session: the term result of each subject in each term that has one.
     */
    private Reply sessionReport(Req q) {
        JsonObject student = reportStudent(q);
        if (student == null) return Reply.refuse(404, "No such student.");
        State st = q.state();
        String sessionId = q.param("session");
        JsonArray result = new JsonArray();
        for (JsonObject term : st.filter("terms", t -> State.same(t, "session_id", sessionId))) {
            String termId = State.str(term, "id");
            for (Map.Entry<String, Double> e : termPercentages(st, State.str(student, "id"), sessionId, termId).entrySet()) {
                result.add(row(st, e.getKey(), termId, e.getValue()));
            }
        }
        return report(q, student, result, st.nameOf("sessions", sessionId) + " Session Report",
                "session-" + sessionId, sessionId, null);
    }

    /**
     * The early years report of a term (GetEyeReportresponse, outside the envelope): the mid-term
     * and the termly assessment as PDFs.
     */
    private Reply earlyYearsReport(Req q) {
        JsonObject student = reportStudent(q);
        if (student == null) return Reply.refuse(404, "No such student.");
        State st = q.state();
        String sessionId = q.param("session_id");
        String termId = q.param("term_id");
        JsonObject eys = null;
        for (JsonObject e : st.records("eys_reports")) {
            if (State.same(e, "student_id", State.str(student, "id")) && State.same(e, "session_id", sessionId)
                    && State.same(e, "term_id", termId)) eys = e;
        }
        if (eys == null) {
            return Reply.json(State.object("status_code", 404, "message", "No early years report for this term.", "data", new JsonArray()));
        }
        JsonArray data = new JsonArray();
        data.add(State.object("student_id", State.json(student.get("id")), "session_id", State.json(eys.get("session_id")),
                "term_id", State.json(eys.get("term_id")),
                "mid_term_file_path", eysPdf(st, student, eys, "mid_term"),
                "termly_file_path", eysPdf(st, student, eys, "termly")));
        return Reply.json(State.object("status_code", 200, "message", "Success", "data", data));
    }

    private static String eysPdf(State st, JsonObject student, JsonObject eys, String which) {
        List<String> lines = header(st, student, State.str(eys, "session_id"), State.str(eys, "term_id"));
        for (JsonElement e : eys.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            lines.add(State.str(area, "area") + ": " + State.str(area, which));
        }
        if (eys.has("comment")) {
            lines.add("");
            lines.add("Teacher's comment: " + State.str(eys, "comment"));
        }
        String title = "mid_term".equals(which) ? "Early Years Mid Term Report" : "Early Years Termly Report";
        return MiniPdf.file(st, "eys-" + which.replace('_', '-') + "-" + State.str(student, "id") + "-"
                + State.str(eys, "session_id") + "-" + State.str(eys, "term_id") + ".pdf", title, lines);
    }

    // ---------------------------------------------------------------- working out

    /**
     * Each subject's term result out of 100 (the CAs and the exam), for subjects whose exam score
     * is held.
     */
    private static Map<String, Double> termPercentages(State st, String studentId, String sessionId, String termId) {
        JsonObject setup = st.obj("report_setup");
        double examMax = FeeRoutes.num(setup, "exam_max_score");
        double caMax = 0;
        for (JsonObject ca : cas(st)) caMax += FeeRoutes.num(ca, "max_score");
        Map<String, double[]> bySubject = new LinkedHashMap<>();
        for (JsonObject s : scores(st, studentId, sessionId, termId)) {
            double[] v = bySubject.computeIfAbsent(State.str(s, "subject_id"), k -> new double[2]);
            v[0] += FeeRoutes.num(s, "score");
            if (State.str(s, "ca_id") == null) v[1] = 1;
        }
        Map<String, Double> out = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : bySubject.entrySet()) {
            if (e.getValue()[1] > 0) out.put(e.getKey(), e.getValue()[0] * 100.0 / (caMax + examMax));
        }
        return out;
    }

    /**
     * The reply of a report: the rows, the grade bands, the PDF and whether downloading is locked
     * until the subscription is paid.
     */
    private static Reply report(Req q, JsonObject student, JsonArray result, String title, String fileKey, String sessionId, String termId) {
        State st = q.state();
        JsonObject data = new JsonObject();
        JsonArray grades = new JsonArray();
        for (JsonElement g : setupList(st, "grades")) grades.add(g);
        List<String> lines = header(st, student, sessionId, termId);
        for (JsonElement e : result) {
            JsonObject r = e.getAsJsonObject();
            String grade = gradeOf(st, FeeRoutes.num(r, "percentage"));
            lines.add(State.str(r, "subject") + (termId == null ? " (" + State.str(r, "term") + ")" : "") + ": "
                    + String.format(Locale.US, "%.1f", FeeRoutes.num(r, "percentage")) + "%  " + grade);
        }
        data.addProperty("pdf_link", result.size() == 0 ? ""
                : MiniPdf.file(st, "report-" + State.str(student, "id") + "-" + fileKey + ".pdf", title, lines));
        data.add("result", result);
        data.add("grades", grades);
        boolean active = State.bool(st.obj("ict_subscription"), "active");
        boolean paid = termId == null ? FeeRoutes.sessionPaid(st, student, sessionId)
                : FeeRoutes.sessionPaid(st, student, sessionId) || FeeRoutes.subscriptionPayment(st, student, sessionId, termId) != null;
        data.addProperty("disabled", active && !paid);
        return Reply.ok(result.size() == 0 ? "Report not ready" : "Success", data);
    }

    private static List<String> header(State st, JsonObject student, String sessionId, String termId) {
        List<String> lines = new ArrayList<>();
        lines.add(State.str(st.obj("school"), "school_name"));
        lines.add("Student: " + State.fullName(student) + " (" + State.str(student, "admission_no") + ")");
        lines.add("Class: " + st.nameOf("classes", State.str(student, "class_id")));
        lines.add(st.nameOf("sessions", sessionId) + (termId == null ? "" : ", " + st.nameOf("terms", termId)));
        lines.add("");
        return lines;
    }

    private static JsonObject row(State st, String subjectId, String termId, double percentage) {
        return State.object("subject", st.nameOf("subjects", subjectId), "term", st.nameOf("terms", termId),
                "percentage", Math.round(percentage * 10) / 10.0);
    }

    private static String gradeOf(State st, double percentage) {
        long score = Math.round(percentage);
        for (JsonElement e : setupList(st, "grades")) {
            JsonObject g = e.getAsJsonObject();
            if (score >= FeeRoutes.num(g, "lowest_score") && score <= FeeRoutes.num(g, "highest_score")) return State.str(g, "grade");
        }
        return "";
    }

    /**
     * The scores of a student in a session (and term, unless null).
     */
    private static List<JsonObject> scores(State st, String studentId, String sessionId, String termId) {
        return st.filter("report_scores", s -> State.same(s, "student_id", studentId) && State.same(s, "session_id", sessionId)
                && (termId == null || State.same(s, "term_id", termId)));
    }

    private static List<JsonObject> cas(State st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : setupList(st, "cas")) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject caOf(State st, String id) {
        if (id == null) return null;
        for (JsonObject ca : cas(st)) if (State.same(ca, "id", id)) return ca;
        return null;
    }

    private static JsonArray setupList(State st, String key) {
        JsonElement e = st.obj("report_setup").get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * The student a report is for: the logged-in student, or for staff the "student" named.
     */
    private static JsonObject reportStudent(Req q) {
        if (q.isStudent()) return q.account();
        String id = q.param("student");
        return q.isStaff() && id != null ? q.state().findById("students", id) : null;
    }
}
