package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The student home's other loads: the school calendar of a month (the calendar tab) and the
 * student's own class and gate attendance (the timeline's attendance tab), read from the
 * "attendance_history" marks that the attendance screens store (see AttendanceRoutes).
 */
final class StudentHomeRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/calender-events", this::calendarEvents);
        r.add("GET /api/attendance", this::attendance);
    }

    /**
     * GetCalendarEventsResponse list of the events that touch the month of month_year
     * ("2026-12-01", also unpadded "2026-12-1"), by start date; all events without month_year.
     */
    private Reply calendarEvents(Req q) {
        State st = q.state();
        String monthYear = q.param("month_year");
        String from = null;
        String to = null;
        if (monthYear != null && !monthYear.trim().isEmpty()) {
            Date month = parse(monthYear.trim(), "yyyy-M-d");
            if (month == null) return Reply.error(422, "month_year must be a date like 2026-12-01.");
            Calendar c = Calendar.getInstance(Locale.US);
            c.setTime(month);
            c.set(Calendar.DAY_OF_MONTH, 1);
            from = State.format(c.getTimeInMillis(), "yyyy-MM-dd");
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            to = State.format(c.getTimeInMillis(), "yyyy-MM-dd");
        }
        final String first = from;
        final String last = to;
        List<JsonObject> events = st.filter("calendar_events", e -> first == null
                || (String.valueOf(State.str(e, "start_date")).compareTo(last) <= 0
                && String.valueOf(end(e)).compareTo(first) >= 0));
        events.sort(Comparator.comparing((JsonObject e) -> String.valueOf(State.str(e, "start_date"))));
        JsonArray out = new JsonArray();
        for (JsonObject e : events) {
            out.add(State.object("id", e.get("id"), "title", State.str(e, "title"),
                    "start_date", State.str(e, "start_date"), "end_date", end(e)));
        }
        return Reply.ok(out);
    }

    private static String end(JsonObject event) {
        String end = State.str(event, "end_date");
        return end == null || end.isEmpty() ? State.str(event, "start_date") : end;
    }

    /**
     * The logged-in student's attendance of one type ("class" by default, or "gate"), newest
     * first, at most limit records, within start_date..end_date ("yyyy-MM-dd" or "dd-MM-yyyy")
     * when given. Each record carries the fields of both reply classes the app reads:
     * GetAttendanceResponse (teacher_name, teacher_avatar, attendance_type) and GetGateAttendance
     * (name, avatar, class, section, department).
     */
    private Reply attendance(Req q) {
        State st = q.state();
        if (!q.isStudent()) return Reply.error(400, "Only a student has an attendance record here.");
        JsonObject me = q.account();
        String type = q.param("type") == null || q.param("type").isEmpty() ? "class" : q.param("type").toLowerCase(Locale.US);
        if (!type.equals("class") && !type.equals("gate")) return Reply.error(422, "type must be class or gate.");
        int limit = Math.max(1, q.intParam("limit", 30));
        String from = isoDate(q.param("start_date"));
        String to = isoDate(q.param("end_date"));
        List<JsonObject> records = st.filter("attendance_history", a ->
                type.equals(State.str(a, "type"))
                        && State.same(a, "student_id", State.str(me, "id"))
                        && (from == null || String.valueOf(State.str(a, "date")).compareTo(from) >= 0)
                        && (to == null || String.valueOf(State.str(a, "date")).compareTo(to) <= 0));
        records.sort(Comparator.comparing((JsonObject a) -> State.str(a, "date") + " " + State.str(a, "time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : records.subList(0, Math.min(limit, records.size()))) {
            JsonObject teacher = st.findById("staff", State.str(a, "taken_by"));
            // A gate mark is shown by its direction: "clock-in" or "clock-out".
            String status = type.equals("gate") ? String.valueOf(State.str(a, "attendance_type")).replace('_', '-') : State.str(a, "status");
            out.add(State.object(
                    "id", a.get("id"),
                    "date", State.str(a, "date"),
                    "time", State.str(a, "time"),
                    "status", status,
                    "attendance_type", State.str(a, "attendance_type"),
                    "teacher_name", teacher == null ? null : State.fullName(teacher),
                    "teacher_avatar", teacher == null ? null : State.str(teacher, "avatar"),
                    "name", State.fullName(me),
                    "avatar", State.str(me, "avatar"),
                    "class", st.nameOf("classes", State.str(me, "class_id")),
                    "section", st.nameOf("sections", State.str(me, "section_id")),
                    "department", st.nameOf("departments", State.str(me, "department_id"))));
        }
        return Reply.ok(out);
    }

    /**
     * "2026-12-01" or "01-12-2026" as "2026-12-01"; null when empty or not a date.
     */
    private static String isoDate(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Date d = parse(text.trim(), text.trim().matches("\\d{4}-.*") ? "yyyy-M-d" : "d-M-yyyy");
        return d == null ? null : State.format(d.getTime(), "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
