package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The class, continuous-assessment and examination timetables ("timetables" record lists class,
 * assessment and exam). A student gets the slots of their class and arm; a principal, vice
 * principal or exam officer every slot; other staff the slots they teach. Days are sent in lower
 * case ("monday"), as the screens filter by them; slots come by date (else weekday), then time.
 */
final class TimetableRoutes implements Area {

    private static final List<String> DAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");

    @Override
    public void register(Router r) {
        r.add("GET /api/timetable/class", q -> timetable(q, "class"));
        r.add("GET /api/timetable/assessment", q -> timetable(q, "assessment"));
        r.add("GET /api/timetable/exam", q -> timetable(q, "exam"));
    }

    private Reply timetable(Req q, String kind) {
        State st = q.state();
        JsonObject me = q.account();
        String role = State.str(me, "staff_type");
        boolean all = q.isStaff() && Arrays.asList("principal", "vp_academic", "vp_admin", "exam_officer").contains(role);
        JsonArray slots = st.obj("timetables").getAsJsonArray(kind);
        List<JsonObject> mine = new ArrayList<>();
        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                JsonObject s = slots.get(i).getAsJsonObject();
                boolean shown = q.isStudent()
                        ? State.same(s, "class_id", State.str(me, "class_id")) && State.same(s, "section_id", State.str(me, "section_id"))
                        : all || State.same(s, "teacher_id", State.str(me, "id"));
                if (shown) mine.add(s);
            }
        }
        mine.sort((a, b) -> {
            String da = State.str(a, "date"), db = State.str(b, "date");
            int d = da != null && db != null ? da.compareTo(db) : DAYS.indexOf(day(a)) - DAYS.indexOf(day(b));
            return d != 0 ? d : minutes(State.str(a, "start_time")) - minutes(State.str(b, "start_time"));
        });
        JsonArray out = new JsonArray();
        for (JsonObject s : mine) {
            JsonObject teacher = st.findById("staff", State.str(s, "teacher_id"));
            JsonObject o = State.object(
                    "date", State.str(s, "date"),
                    "day", day(s),
                    "start_time", State.str(s, "start_time"),
                    "end_time", State.str(s, "end_time"),
                    "subject", st.nameOf("subjects", State.str(s, "subject_id")),
                    "description", State.str(s, "description"),
                    "teacher", State.fullName(teacher),
                    "teacher_avatar", teacher == null ? "" : State.str(teacher, "avatar"));
            if ("class".equals(kind)) {
                o.addProperty("class", st.nameOf("classes", State.str(s, "class_id")));
                o.addProperty("section", st.nameOf("sections", State.str(s, "section_id")));
            }
            out.add(o);
        }
        return Reply.ok(out);
    }

    private static String day(JsonObject slot) {
        String d = State.str(slot, "day");
        return d == null ? null : d.toLowerCase(Locale.US);
    }

    /**
     * Minutes after midnight of "08:40 AM"; 0 for anything else.
     */
    private static int minutes(String time) {
        try {
            String[] p = time.trim().split("[: ]");
            int h = Integer.parseInt(p[0]) % 12 + (p.length > 2 && p[2].equalsIgnoreCase("PM") ? 12 : 0);
            return h * 60 + Integer.parseInt(p[1]);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
