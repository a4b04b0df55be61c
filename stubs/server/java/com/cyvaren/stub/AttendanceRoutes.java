package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Staff attendance (clock-in, clock-out or absent, with the device's location), the class
 * attendance a teacher takes by date and AM/PM slot, the absent notes of a class, and the school
 * gate's fingerprint attendance: the students with their enrolled templates and the gate clock-in
 * and clock-out.
 *
 * <p>State: "staff_attendance" (staff_id, status, date_time, latitude, longitude, message);
 * "attendance_history" (the students' class and gate attendance that the attendance logs read:
 * type "class" or "gate", student_id, session_id, status, date, time, attendance_type AM, PM,
 * clock_in or clock_out); "absent_notes" (read only: the notes the absence note screens store);
 * "gate_fingerprints" (student_id and the enrolled template in Base64).
 */
final class AttendanceRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("POST /api/attendance/staff", this::staffAttendance);
        r.add("GET /api/attendance/student", this::classAttendance);
        r.add("POST /api/attendance/student", this::saveClassAttendance);
        r.add("GET /api/absent/notes", this::absentNotes);
        r.add("GET /api/students/data", this::gateStudents);
        r.add("POST /api/gate/attendance/thumb", this::gateAttendance);
    }

    // ---------------------------------------------------------------- staff

    /**
     * A staff member's own attendance. The app sends the time URL-encoded inside the JSON (and the
     * upload worker sends every value as text); both the location and, for "absent", a reason are
     * required.
     */
    private Reply staffAttendance(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff take staff attendance.");
        String status = trim(q.param("status"));
        if (!status.equals("clock-in") && !status.equals("clock-out") && !status.equals("absent")) {
            return Reply.error(422, "The status must be clock-in, clock-out or absent.");
        }
        String latitude = trim(q.param("latitude"));
        String longitude = trim(q.param("longitude"));
        if (!isNumber(latitude) || !isNumber(longitude)) return Reply.error(422, "The location is required.");
        String message = trim(q.param("message"));
        if (status.equals("absent") && message.isEmpty()) return Reply.error(422, "A reason is required when absent.");
        State st = q.state();
        String dateTime = Req.decode(trim(q.param("date_time")));
        if (dateTime.isEmpty()) dateTime = st.now();
        JsonObject record = st.add("staff_attendance", State.object(
                "staff_id", q.account().get("id"), "status", status, "date_time", dateTime,
                "latitude", latitude, "longitude", longitude, "message", message));
        return Reply.ok("Attendance recorded: " + status + " at " + State.str(record, "date_time"), null);
    }

    // ---------------------------------------------------------------- class attendance

    /**
     * The students of a class, arm and department (0: any) with their mark for the date and slot
     * ("" is the single daily attendance, kept as AM).
     */
    private Reply classAttendance(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff take class attendance.");
        String date = trim(q.param("date"));
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return Reply.error(422, "The date must be yyyy-MM-dd.");
        String type = slot(q.param("type"));
        State st = q.state();
        JsonArray out = new JsonArray();
        for (JsonObject student : classStudents(st, q.intParam("class_id", 0), q.intParam("section_id", 0), q.intParam("department_id", 0))) {
            JsonObject mark = classMark(st, State.str(student, "id"), date, type);
            JsonObject row = studentRow(st, student);
            row.addProperty("status", mark == null ? null : State.str(mark, "status"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * Stores one day's marks (StudentAttendanceRequest); a mark already held for that student,
     * day and slot is replaced.
     */
    private Reply saveClassAttendance(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff take class attendance.");
        JsonObject body = q.jsonObject();
        if (body == null || !body.has("attendance") || !body.get("attendance").isJsonArray()) {
            return Reply.error(422, "No attendance was sent.");
        }
        String dateTime = trim(State.str(body, "date"));
        if (!dateTime.matches("\\d{4}-\\d{2}-\\d{2}.*")) return Reply.error(422, "The date must start with yyyy-MM-dd.");
        String date = dateTime.substring(0, 10);
        String time = dateTime.length() >= 16 ? dateTime.substring(11, 16) : State.format(q.state().nowMillis(), "HH:mm");
        State st = q.state();
        JsonArray items = body.getAsJsonArray("attendance");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String status = trim(State.str(item, "status"));
            if (st.findById("students", State.str(item, "student_id")) == null) return Reply.error(422, "Unknown student " + State.str(item, "student_id") + ".");
            if (!status.equals("present") && !status.equals("absent")) return Reply.error(422, "A mark must be present or absent.");
            String type = trim(State.str(item, "type"));
            if (!type.equals("AM") && !type.equals("PM")) return Reply.error(422, "The time must be AM or PM.");
        }
        JsonObject session = st.currentSession();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String studentId = State.str(item, "student_id");
            String type = State.str(item, "type");
            JsonObject mark = classMark(st, studentId, date, type);
            if (mark == null) {
                mark = st.add("attendance_history", State.object("type", "class", "student_id", Integer.parseInt(studentId),
                        "session_id", session == null ? null : session.get("id"), "date", date, "attendance_type", type));
            }
            mark.addProperty("status", State.str(item, "status"));
            mark.addProperty("time", time);
            mark.add("taken_by", q.account().get("id"));
        }
        return Reply.ok("Attendance saved for " + items.size() + (items.size() == 1 ? " student" : " students"), null);
    }

    private static JsonObject classMark(State st, String studentId, String date, String type) {
        for (JsonObject a : st.records("attendance_history")) {
            if (State.same(a, "type", "class") && State.same(a, "student_id", studentId) && State.same(a, "date", date)
                    && State.same(a, "attendance_type", type)) {
                return a;
            }
        }
        return null;
    }

    private static String slot(String type) {
        String t = trim(type).toUpperCase(Locale.US);
        return t.equals("PM") ? "PM" : "AM";
    }

    // ---------------------------------------------------------------- absent notes

    /**
     * The absent notes the students of a class, arm and department (0: any) sent, newest first
     * (records of "absent_notes" with user_type "student", as the absence note screen stores them).
     */
    private Reply absentNotes(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff read the absent notes of a class.");
        int classId = q.intParam("class_id", 0);
        int sectionId = q.intParam("section_id", 0);
        int departmentId = q.intParam("department_id", 0);
        List<JsonObject> notes = q.state().filter("absent_notes", n -> State.same(n, "user_type", "student")
                && State.integer(n, "class_id", 0) == classId && State.integer(n, "section_id", 0) == sectionId
                && (departmentId == 0 || State.integer(n, "department_id", 0) == departmentId));
        JsonArray out = new JsonArray();
        for (int i = notes.size() - 1; i >= 0; i--) {
            JsonObject note = notes.get(i);
            JsonObject row = new JsonObject();
            for (String f : new String[]{"name", "class", "section", "leave_reason", "date_absent", "date_resumption"}) {
                row.addProperty(f, State.str(note, f));
            }
            // The list shows a picture for every note: the student's when the note has none.
            String avatar = State.str(note, "avatar");
            if (avatar == null) avatar = State.str(q.state().findById("students", State.str(note, "account_id")), "avatar");
            row.addProperty("avatar", avatar == null ? "" : avatar);
            out.add(row);
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- gate

    /**
     * The students known to the gate scanner (security.Student: student_id, name, avatar and the
     * enrolled template as bytes), a page at a time ("page" from 1, "limit") or those whose name
     * holds "search".
     */
    private Reply gateStudents(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff use the gate scanner.");
        State st = q.state();
        int limit = q.intParam("limit", 50);
        if (limit < 1) return Reply.error(422, "The limit must be at least 1.");
        String search = trim(q.param("search")).toLowerCase(Locale.US);
        int page = Math.max(1, q.intParam("page", 1));
        JsonArray out = new JsonArray();
        int skip = search.isEmpty() ? (page - 1) * limit : 0;
        for (JsonObject student : st.records("students")) {
            String name = State.fullName(student);
            if (!search.isEmpty() && !name.toLowerCase(Locale.US).contains(search)) continue;
            if (skip-- > 0) continue;
            if (out.size() == limit) break;
            JsonObject row = State.object("student_id", State.str(student, "id"), "name", name, "avatar", State.str(student, "avatar"));
            JsonObject enrolled = st.find("gate_fingerprints", "student_id", State.str(student, "id"));
            if (enrolled != null) {
                JsonArray bytes = new JsonArray();
                for (byte b : Base64.getDecoder().decode(State.str(enrolled, "fingerprint"))) bytes.add(b);
                row.add("fingerprint", bytes);
            }
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * A gate clock-in or clock-out of the student the scanner matched (form: status, student_id,
     * finger, unix_date_time in seconds, finger_print in Base64); the template sent is kept as the
     * student's enrolled one.
     */
    private Reply gateAttendance(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff use the gate scanner.");
        State st = q.state();
        String status = trim(q.param("status"));
        if (!status.equals("clock-in") && !status.equals("clock-out")) return Reply.error(422, "The status must be clock-in or clock-out.");
        JsonObject student = st.findById("students", trim(q.param("student_id")));
        if (student == null) return Reply.error(422, "Unknown student.");
        long millis;
        try {
            millis = Long.parseLong(trim(q.param("unix_date_time"))) * 1000;
        } catch (NumberFormatException e) {
            return Reply.error(422, "The time must be a unix time.");
        }
        // The app sends the Base64 text unescaped in a form body: a '+' arrives as a space.
        String finger = trim(q.param("finger_print")).replaceAll("[\\r\\n]", "").replace(' ', '+');
        if (!finger.isEmpty()) {
            try {
                Base64.getDecoder().decode(finger);
            } catch (IllegalArgumentException e) {
                return Reply.error(422, "The fingerprint is not Base64.");
            }
            JsonObject enrolled = st.find("gate_fingerprints", "student_id", State.str(student, "id"));
            if (enrolled == null) enrolled = st.add("gate_fingerprints", State.object("student_id", student.get("id")));
            enrolled.addProperty("fingerprint", finger);
        }
        JsonObject session = st.currentSession();
        st.add("attendance_history", State.object("type", "gate", "student_id", student.get("id"),
                "session_id", session == null ? null : session.get("id"), "status", "present",
                "date", State.format(millis, "yyyy-MM-dd"), "time", State.format(millis, "HH:mm"),
                "attendance_type", status.replace('-', '_'), "finger", trim(q.param("finger"))));
        return Reply.ok(State.fullName(student) + ": " + status + " at " + State.format(millis, "HH:mm"), null);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The students of a class and arm, of one department when department is not 0, by name.
     */
    static List<JsonObject> classStudents(State st, int classId, int sectionId, int departmentId) {
        List<JsonObject> out = st.filter("students", s -> State.integer(s, "class_id", 0) == classId
                && State.integer(s, "section_id", 0) == sectionId
                && (departmentId == 0 || State.integer(s, "department_id", 0) == departmentId));
        out.sort((a, b) -> State.fullName(a).compareToIgnoreCase(State.fullName(b)));
        return out;
    }

    /**
     * A student as the app's GetStudentsResponse (without status).
     */
    static JsonObject studentRow(State st, JsonObject student) {
        String department = State.str(student, "department_id");
        return State.object("student_id", State.str(student, "id"), "name", State.fullName(student),
                "class", st.nameOf("classes", State.str(student, "class_id")),
                "section", st.nameOf("sections", State.str(student, "section_id")),
                "department", department == null ? "" : st.nameOf("departments", department),
                "avatar", State.str(student, "avatar"));
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
