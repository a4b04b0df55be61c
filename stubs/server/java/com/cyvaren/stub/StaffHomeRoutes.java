package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The staff home's own calls: the classes, arms and departments a staff member works with (the
 * class picker of many staff screens) and the students' class and gate attendance history, read
 * from "attendance_history" and filtered as the request asks.
 */
final class StaffHomeRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/teacher/data", this::teacherData);
        r.add("GET /api/attendance/history", this::attendanceHistory);
    }

    /**
     * Principals, vice principals and exam officers see every class of the school.
     */
    private static boolean seesAll(JsonObject staff) {
        String type = State.str(staff, "staff_type");
        return "principal".equals(type) || "vp_academic".equals(type) || "vp_admin".equals(type) || "exam_officer".equals(type);
    }

    /**
     * The class/section/department triples of a staff member: every class with its arms and
     * departments for those who see all, else the class they lead and the classes they teach.
     */
    private static List<int[]> triples(State st, JsonObject staff) {
        List<int[]> out = new ArrayList<>();
        if (seesAll(staff)) {
            for (JsonObject c : st.records("classes")) {
                JsonArray deps = c.getAsJsonArray("departments");
                for (JsonElement s : c.getAsJsonArray("sections")) {
                    if (deps == null || deps.size() == 0) {
                        addTriple(out, State.integer(c, "id", 0), s.getAsInt(), 0);
                    } else {
                        for (JsonElement d : deps) addTriple(out, State.integer(c, "id", 0), s.getAsInt(), d.getAsInt());
                    }
                }
            }
            return out;
        }
        JsonElement lead = staff.get("class_teacher");
        if (lead != null && lead.isJsonObject()) {
            JsonObject t = lead.getAsJsonObject();
            addTriple(out, State.integer(t, "class_id", 0), State.integer(t, "section_id", 0), State.integer(t, "department_id", 0));
        }
        if (staff.has("teaches")) {
            for (JsonElement e : staff.getAsJsonArray("teaches")) {
                JsonObject t = e.getAsJsonObject();
                addTriple(out, State.integer(t, "class_id", 0), State.integer(t, "section_id", 0), State.integer(t, "department_id", 0));
            }
        }
        return out;
    }

    private static void addTriple(List<int[]> out, int classId, int sectionId, int departmentId) {
        for (int[] t : out) {
            if (t[0] == classId && t[1] == sectionId && t[2] == departmentId) return;
        }
        out.add(new int[]{classId, sectionId, departmentId});
    }

    /**
     * GetTeacherBasicData list: ids (0 for no department) and the label "JSS 1 / A" or
     * "SS 1 / A / Science".
     */
    private Reply teacherData(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff have classes.");
        State st = q.state();
        JsonArray out = new JsonArray();
        for (int[] t : triples(st, q.account())) {
            String label = st.nameOf("classes", t[0]) + " / " + st.nameOf("sections", t[1])
                    + (t[2] == 0 ? "" : " / " + st.nameOf("departments", t[2]));
            out.add(State.object("class_id", t[0], "section_id", t[1], "department_id", t[2], "classdepartmentsectiondata", label));
        }
        return Reply.ok(out);
    }

    /**
     * GetStudentAttendanceResponse list, newest first, at most "limit" rows: the records of the
     * given type ("class" or "gate") in the classes the staff member works with, narrowed by each
     * filter that is sent (name, dates "dd-MM-yyyy" inclusive, session, class, section, department;
     * 0 means any).
     */
    private Reply attendanceHistory(Req q) {
        if (!q.isStaff()) return Reply.error(400, "Only staff see the attendance history.");
        State st = q.state();
        String type = q.param("type");
        if (!"class".equals(type) && !"gate".equals(type)) return Reply.error(422, "The type must be class or gate.");
        int limit = q.intParam("limit", 0);
        if (limit < 1) return Reply.error(422, "The limit must be at least 1.");
        String search = q.param("search") == null ? "" : q.param("search").trim().toLowerCase(Locale.US);
        String from = isoDate(q.param("start_date"));
        String to = isoDate(q.param("end_date"));
        int sessionId = q.intParam("session_id", 0);
        int classId = q.intParam("class_id", 0);
        int sectionId = q.intParam("section_id", 0);
        int departmentId = q.intParam("department_id", 0);
        List<int[]> mine = triples(st, q.account());

        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : st.filter("attendance_history", a -> type.equals(State.str(a, "type")))) {
            JsonObject student = st.findById("students", State.str(a, "student_id"));
            if (student == null) continue;
            int c = State.integer(student, "class_id", 0);
            int s = State.integer(student, "section_id", 0);
            int d = State.integer(student, "department_id", 0);
            if (!worksWith(mine, c, s, d)) continue;
            if (classId != 0 && c != classId || sectionId != 0 && s != sectionId || departmentId != 0 && d != departmentId) continue;
            if (sessionId != 0 && State.integer(a, "session_id", 0) != sessionId) continue;
            String date = State.str(a, "date");
            if (from != null && date.compareTo(from) < 0 || to != null && date.compareTo(to) > 0) continue;
            String name = State.fullName(student);
            if (!search.isEmpty() && !name.toLowerCase(Locale.US).contains(search)) continue;
            rows.add(State.object(
                    "name", name,
                    "student_id", State.str(student, "admission_no"),
                    "class", st.nameOf("classes", c),
                    "section", st.nameOf("sections", s),
                    "department", d == 0 ? null : st.nameOf("departments", d),
                    "avatar", State.str(student, "avatar"),
                    "status", State.str(a, "status"),
                    "date", date,
                    "time", State.str(a, "time"),
                    "attendance_type", label(State.str(a, "attendance_type"))));
        }
        rows.sort(Comparator.comparing((JsonObject o) -> State.str(o, "date") + " " + State.str(o, "time")).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(limit, rows.size()); i++) out.add(rows.get(i));
        return Reply.ok(out);
    }

    /**
     * A class record with no department matches any department of a triple, and the reverse.
     */
    private static boolean worksWith(List<int[]> mine, int classId, int sectionId, int departmentId) {
        for (int[] t : mine) {
            if (t[0] == classId && t[1] == sectionId && (t[2] == 0 || departmentId == 0 || t[2] == departmentId)) return true;
        }
        return false;
    }

    /**
     * "AM", "PM", "clock_in" and "clock_out" as shown in the list.
     */
    private static String label(String attendanceType) {
        if (attendanceType == null) return "";
        switch (attendanceType) {
            case "clock_in":
                return "Clock-in";
            case "clock_out":
                return "Clock-out";
            default:
                return attendanceType;
        }
    }

    /**
     * "05-11-2026" gives "2026-11-05"; empty or unreadable text gives null (no bound).
     */
    private static String isoDate(String ddMMyyyy) {
        if (ddMMyyyy == null || ddMMyyyy.trim().isEmpty()) return null;
        try {
            SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(ddMMyyyy.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
