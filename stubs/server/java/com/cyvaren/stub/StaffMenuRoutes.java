package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The staff menu's analytics, assignments (file upload, send, history), bus routes and transfer
 * letters.
 *
 * <p>State: "bus_routes" (the routes with their drivers); "transfer_letters" (staff_id,
 * old_school, school, added_by (a staff id), pdf, created_at); "assignments" (what teachers send:
 * teacher_id, class_id, section_id, department_id, subject_id, assignment, file_path, created_at;
 * the student's assignments tab reads them). Analytics are counted from "students", "staff",
 * "attendance_history" (the students' class and gate marks), "staff_attendance" (the staff's
 * clock-in, clock-out and absence) and the fee lists ("fees", "student_fees", "fee_payments").
 */
final class StaffMenuRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/bus/routes", this::busRoutes);
        r.add("GET /api/transfer/letter", this::transferLetter);
        r.add("POST /api/upload/files", this::upload);
        r.add("POST /api/assignment", this::addAssignment);
        r.add("GET /api/assignment/history", this::assignmentHistory);
        r.add("GET /api/analytics", this::analytics);
    }

    // ---------------------------------------------------------------- bus routes

    /**
     * GetBusRoutesResponse list: every route with its driver and times.
     */
    private Reply busRoutes(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject b : q.state().records("bus_routes")) {
            JsonObject row = b.deepCopy();
            row.remove("id");
            out.add(row);
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- transfer letter

    /**
     * GetTransferLetterResponse: the logged-in staff member's latest transfer letter, or no data
     * when none has been added.
     */
    private Reply transferLetter(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff have transfer letters.");
        State st = q.state();
        JsonObject letter = null;
        for (JsonObject t : st.records("transfer_letters")) {
            if (State.same(t, "staff_id", State.str(q.account(), "id"))) letter = t;
        }
        if (letter == null) return Reply.ok("No transfer letter", null);
        JsonObject by = st.findById("staff", State.str(letter, "added_by"));
        return Reply.ok(State.object(
                "old_school", State.str(letter, "old_school"),
                "school", State.str(letter, "school"),
                "added_by_name", State.fullName(by),
                "added_by_avatar", State.str(by, "avatar"),
                "pdf", State.str(letter, "pdf"),
                "created_at", State.str(letter, "created_at")));
    }

    // ---------------------------------------------------------------- assignments

    /**
     * GetUploadAssignmentResponse (bare): keeps the "attachment" part and answers its file path.
     */
    private Reply upload(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff upload assignment files.");
        Req.Part part = q.file("attachment");
        if (part == null || part.data.length == 0) return Reply.error(422, "No file was sent.");
        String path = q.state().saveUpload(part.fileName, part.contentType, part.data);
        return Reply.json(State.object("status_code", 200, "message", "File uploaded", "file_path", path));
    }

    /**
     * An assignment (AssigmentRequest) for a class, arm, department and subject. A teacher may
     * send only for what they teach; principals, vice principals and the exam officer for any
     * class. The file path, when given, must be one this server serves.
     */
    private Reply addAssignment(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff send assignments.");
        State st = q.state();
        String text = q.param("assignment");
        String classId = q.param("class_id");
        String sectionId = q.param("division_arm_id");
        String subjectId = q.param("subject_id");
        String departmentId = q.param("department_id");
        if (text == null || text.trim().isEmpty()) return Reply.error(422, "Please type the assignment.");
        JsonObject cls = st.findById("classes", classId);
        JsonObject subject = st.findById("subjects", subjectId);
        if (cls == null || st.findById("sections", sectionId) == null || subject == null) {
            return Reply.error(422, "Choose the class, division/arm and subject.");
        }
        if (!State.contains(cls, "sections", sectionId) || !State.contains(subject, "class_ids", classId)) {
            return Reply.error(422, "That subject or arm is not in the class.");
        }
        if (departmentId != null && st.findById("departments", departmentId) == null) departmentId = null;
        JsonObject me = q.account();
        if (!seesAll(me) && !teaches(me, classId, sectionId, subjectId)) {
            return Reply.error(403, "You do not teach that subject in that class.");
        }
        String file = q.param("file_path");
        if (file != null && file.startsWith(q.server().origin())) file = file.substring(q.server().origin().length());
        if (file != null && file.trim().isEmpty()) file = null;
        if (file != null && !file.startsWith("/files/")) return Reply.error(422, "Upload the file first.");
        st.add("assignments", State.object("teacher_id", me.get("id"), "class_id", Integer.parseInt(classId),
                "section_id", Integer.parseInt(sectionId), "department_id", departmentId == null ? null : Integer.parseInt(departmentId),
                "subject_id", Integer.parseInt(subjectId), "assignment", text.trim(), "file_path", file, "created_at", st.now()));
        return Reply.ok("Assignment sent", null);
    }

    static boolean seesAll(JsonObject staff) {
        String type = State.str(staff, "staff_type");
        return "principal".equals(type) || "vp_academic".equals(type) || "vp_admin".equals(type) || "exam_officer".equals(type);
    }

    private static boolean teaches(JsonObject staff, String classId, String sectionId, String subjectId) {
        if (!staff.has("teaches") || !staff.get("teaches").isJsonArray()) return false;
        for (JsonElement e : staff.getAsJsonArray("teaches")) {
            JsonObject t = e.getAsJsonObject();
            if (State.same(t, "class_id", classId) && State.same(t, "section_id", sectionId) && State.same(t, "subject_id", subjectId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GetAssignmentHistoryResponse list: what the logged-in staff member sent, newest first.
     */
    private Reply assignmentHistory(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff send assignments.");
        State st = q.state();
        List<JsonObject> mine = st.filter("assignments", a -> State.same(a, "teacher_id", State.str(q.account(), "id")));
        mine.sort(Comparator.comparing((JsonObject a) -> String.valueOf(State.str(a, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : mine) {
            out.add(State.object(
                    "class", st.nameOf("classes", State.str(a, "class_id")),
                    "division", st.nameOf("sections", State.str(a, "section_id")),
                    "subject", st.nameOf("subjects", State.str(a, "subject_id")),
                    "assignment", State.str(a, "assignment"),
                    "created_at", State.str(a, "created_at"),
                    "added_at", st.ago(State.str(a, "created_at")),
                    "file_path", State.str(a, "file_path")));
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- analytics

    /**
     * GetAnalyticDataResponse for a date (yyyy-MM-dd; empty is today) and a session and term (0 or
     * missing is the current one): the students (total, male, female; gate clock-ins and
     * clock-outs and class present and absent that day; how many paid their fees of the term in
     * full, in part or not at all) and the staff (total, academic, non-academic; gate clock-ins,
     * clock-outs and absent that day).
     */
    private Reply analytics(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff see the analytics.");
        State st = q.state();
        String date = q.param("date");
        if (date == null || date.trim().isEmpty()) date = st.today();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return Reply.error(422, "The date must be yyyy-MM-dd.");
        String sessionId = q.param("session_id");
        String termId = q.param("term_id");
        JsonObject term = st.findById("terms", termId);
        if (term == null) term = st.currentTerm();
        if (st.findById("sessions", sessionId) == null) sessionId = term == null ? null : State.str(term, "session_id");
        final String day = date;

        List<JsonObject> students = st.filter("students", s -> !"inactive".equals(State.str(s, "status")));
        Set<String> studentIds = new HashSet<>();
        int male = 0, female = 0;
        for (JsonObject s : students) {
            studentIds.add(State.str(s, "id"));
            if ("male".equalsIgnoreCase(State.str(s, "gender"))) male++;
            if ("female".equalsIgnoreCase(State.str(s, "gender"))) female++;
        }
        Set<String> clockIn = new HashSet<>(), clockOut = new HashSet<>(), present = new HashSet<>(), marked = new HashSet<>();
        for (JsonObject a : st.records("attendance_history")) {
            String id = State.str(a, "student_id");
            if (!studentIds.contains(id) || !State.same(a, "date", day)) continue;
            if (State.same(a, "type", "gate")) {
                if (State.same(a, "attendance_type", "clock_in")) clockIn.add(id);
                if (State.same(a, "attendance_type", "clock_out")) clockOut.add(id);
            } else if (State.same(a, "type", "class")) {
                marked.add(id);
                if (State.same(a, "status", "present")) present.add(id);
            }
        }
        int[] fee = feeStatus(st, students, sessionId, term == null ? null : State.str(term, "id"));

        JsonObject studentData = State.object("total", students.size(), "male", male, "female", female,
                "gate_attendance", State.object("ga_clock_in", clockIn.size(), "ga_clock_out", clockOut.size()),
                "class_attendance", State.object("ca_present", present.size(), "ca_absent", marked.size() - present.size()),
                "fee", State.object("paid", fee[0], "partly_paid", fee[1], "not_paid", fee[2]));

        List<JsonObject> staff = st.records("staff");
        int academic = 0;
        Set<String> staffIn = new HashSet<>(), staffOut = new HashSet<>();
        for (JsonObject s : staff) {
            if ("academic".equalsIgnoreCase(State.str(s, "academic_type"))) academic++;
        }
        for (JsonObject a : st.records("staff_attendance")) {
            String when = State.str(a, "date_time");
            if (when == null || !when.startsWith(day)) continue;
            if (State.same(a, "status", "clock-in")) staffIn.add(State.str(a, "staff_id"));
            if (State.same(a, "status", "clock-out")) staffOut.add(State.str(a, "staff_id"));
        }
        JsonObject staffData = State.object("total", staff.size(), "academic", academic, "non_academic", staff.size() - academic,
                "gate_attendance", State.object("ga_clock_in", staffIn.size(), "ga_clock_out", staffOut.size(),
                        "ga_absent", staff.size() - staffIn.size()));
        return Reply.ok(State.object("students", studentData, "staff", staffData));
    }

    /**
     * {paid in full, paid in part, not paid} over the students who owe a fee of that session and
     * term: a student's due is the sum of their fees' items less the school's and their own
     * discount plus tax; what counts as paid is the payments made ("paid") or approved.
     */
    static int[] feeStatus(State st, List<JsonObject> students, String sessionId, String termId) {
        int[] out = new int[3];
        for (JsonObject s : students) {
            double due = 0, paid = 0;
            boolean owes = false;
            for (JsonObject f : st.records("fees")) {
                if (!State.same(f, "session_id", sessionId) || !State.same(f, "term_id", termId)
                        || !State.contains(f, "class_ids", State.str(s, "class_id"))) continue;
                owes = true;
                JsonObject sf = null;
                for (JsonObject x : st.records("student_fees")) {
                    if (State.same(x, "fee_id", State.str(f, "id")) && State.same(x, "student_id", State.str(s, "id"))) sf = x;
                }
                double cost = 0;
                if (f.has("items") && f.get("items").isJsonArray()) {
                    for (JsonElement i : f.getAsJsonArray("items")) cost += num(i.getAsJsonObject(), "cost");
                }
                cost -= discount(cost, num(f, "discount"), State.str(f, "discount_type"));
                if (sf != null) cost -= discount(cost, num(sf, "student_discount"), State.str(sf, "student_discount_type"));
                due += cost + cost * num(f, "tax") / 100.0;
                if (sf == null) continue;
                for (JsonObject p : st.records("fee_payments")) {
                    if (State.same(p, "student_fee_id", State.str(sf, "id"))
                            && (State.same(p, "status", "paid") || State.same(p, "status", "approved"))) {
                        paid += num(p, "amount");
                    }
                }
            }
            if (!owes) continue;
            if (paid <= 0) out[2]++;
            else if (paid + 0.005 >= due) out[0]++;
            else out[1]++;
        }
        return out;
    }

    private static double discount(double amount, double discount, String type) {
        return "percentage".equals(type) ? amount * discount / 100.0 : discount;
    }

    private static double num(JsonObject o, String field) {
        String s = State.str(o, field);
        if (s == null) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
