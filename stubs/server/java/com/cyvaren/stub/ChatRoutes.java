package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat between students and staff: the daily chat, the medical messages and the staff's groups.
 * Rooms are computed from the school's records (who teaches which class, the class teachers, the
 * groups) and from the stored messages; reading a room marks what was sent to the reader as read.
 * Every sent message is stored in "chat_messages", added under the realtime "messages" node (as
 * the real back-end does, for the open chat screens) and queued in "chat_pushes" as the push data
 * the receivers' devices would get.
 *
 * <p>Seed keys: "chat_settings" (daily_chat / medical_chat "active" or "inactive", the staff ids
 * that students reach for medical messages), "chat_groups" ({id, name, created_by staff id,
 * members student ids}) and "chat_messages" ({id, type daily|medical|group, sender_kind,
 * sender_id, receiver_kind, receiver_id or group_id, message, file, sent_at, read_by}).
 */
final class ChatRoutes implements Area {
    private static final String MESSAGES = "chat_messages";
    private static final String GROUPS = "chat_groups";
    private static final String PUSHES = "chat_pushes";

    @Override
    public void register(Router r) {
        r.add("GET /api/two/way/communication", this::twoWay);
        r.add("GET /api/messages/daily/contacts/users", q -> staffRooms(q, "daily"));
        r.add("GET /api/messages/medical/contacts/users", q -> staffRooms(q, "medical"));
        r.add("GET /api/messages/students/users", this::studentRooms);
        r.add("GET /api/messages/group", this::groups);
        r.add("POST /api/messages/group", q -> saveGroup(q, null));
        r.add("POST /api/messages/group/{id}", q -> saveGroup(q, q.pathParam("id")));
        r.add("DELETE /api/messages/group/{id}", this::deleteGroup);
        r.add("GET /api/get/members/group/{id}", this::groupMembers);
        r.add("GET /api/get/messages/{type}/{id}", this::messages);
        r.add("POST /api/send/messages/{type}/{id}", q -> send(q, q.pathParam("type"), q.pathParam("id")));
        r.add("POST /api/staff/send/message", q -> send(q, "daily", q.param("receiver")));
    }

    // ---------------------------------------------------------------- settings

    /**
     * TwoWayCommunicationResponse (bare): data is the medical chat's switch, daily_chat the daily
     * chat's.
     */
    private Reply twoWay(Req q) {
        JsonObject s = q.state().obj("chat_settings");
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 200);
        o.addProperty("data", active(s, "medical_chat"));
        o.addProperty("daily_chat", active(s, "daily_chat"));
        return Reply.json(o);
    }

    private static String active(JsonObject settings, String key) {
        String v = State.str(settings, key);
        return v == null ? "active" : v;
    }

    // ---------------------------------------------------------------- rooms

    /**
     * A student's rooms with staff. Daily: the staff who teach the student's class and arm, its
     * class teacher, the principal and anyone the student already chats with. Medical: the staff
     * named in chat_settings.medical_staff_ids and anyone with medical messages to the student.
     */
    private Reply staffRooms(Req q, String type) {
        if (!q.isStudent()) return Reply.error(422, "Only students have staff contacts.");
        State st = q.state();
        JsonObject me = q.account();
        Set<String> ids = new LinkedHashSet<>();
        if ("daily".equals(type)) {
            for (JsonObject s : st.records("staff")) {
                if (teaches(s, me) || "principal".equals(State.str(s, "staff_type"))) ids.add(State.str(s, "id"));
            }
        } else {
            JsonElement medical = st.obj("chat_settings").get("medical_staff_ids");
            if (medical != null && medical.isJsonArray()) {
                for (JsonElement e : medical.getAsJsonArray()) ids.add(e.getAsString());
            }
        }
        ids.addAll(partners(st, type, "student", State.str(me, "id"), "staff"));
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject s = st.findById("staff", id);
            if (s == null) continue;
            JsonObject room = room(st, type, "student", State.str(me, "id"), "staff", s);
            room.addProperty("designation", State.str(s, "designation"));
            String staffType = State.str(s, "staff_type");
            room.addProperty("staff_or_admin", "principal".equals(staffType) || "administrator".equals(staffType) ? "admin" : "staff");
            room.addProperty("user_type", "staff");
            out.add(room);
        }
        return Reply.ok(out);
    }

    /**
     * A staff member's rooms with students (also the students to pick for a group). With
     * class_id (and section_id, department_id; 0 or none for no department) the students of that
     * class and arm; without, the students of the classes the staff member teaches (every student
     * for the principal and the medical staff), with anyone already chatted with.
     */
    private Reply studentRooms(Req q) {
        if (!q.isStaff()) return Reply.error(422, "Only staff have student contacts.");
        State st = q.state();
        JsonObject me = q.account();
        String type = q.param("type") == null ? "daily" : q.param("type");
        String classId = q.param("class_id");
        List<JsonObject> students = new ArrayList<>();
        if (classId != null && !classId.isEmpty()) {
            String section = q.param("section_id");
            String department = q.param("department_id");
            for (JsonObject s : st.records("students")) {
                if (State.same(s, "class_id", classId) && (section == null || State.same(s, "section_id", section))
                        && sameDepartment(State.str(s, "department_id"), department)) {
                    students.add(s);
                }
            }
        } else {
            boolean all = "principal".equals(State.str(me, "staff_type")) || isMedicalStaff(st, me);
            Set<String> chatted = partners(st, type, "staff", State.str(me, "id"), "student");
            for (JsonObject s : st.records("students")) {
                if (all || teaches(me, s) || chatted.contains(State.str(s, "id"))) students.add(s);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject s : students) {
            JsonObject room = room(st, type, "staff", State.str(me, "id"), "student", s);
            room.addProperty("class", st.nameOf("classes", State.str(s, "class_id")));
            room.addProperty("division", st.nameOf("sections", State.str(s, "section_id")));
            room.addProperty("user_type", "student");
            out.add(room);
        }
        return Reply.ok(out);
    }

    /**
     * GetMessagesRoomResponse of one person: the last message between the two and the number of
     * messages from that person the reader has not read.
     */
    private static JsonObject room(State st, String type, String myKind, String myId, String otherKind, JsonObject other) {
        String otherId = State.str(other, "id");
        JsonObject last = null;
        int unread = 0;
        for (JsonObject m : st.records(MESSAGES)) {
            if (!between(m, type, myKind, myId, otherKind, otherId)) continue;
            last = m;
            if (isFrom(m, otherKind, otherId) && !readBy(m, myKind, myId)) unread++;
        }
        return State.object("id", Integer.parseInt(otherId), "name", State.fullName(other), "avatar", State.str(other, "avatar"),
                "last_message", last == null ? "" : State.str(last, "message"),
                "sent_at", last == null ? "" : State.str(last, "sent_at"), "un_read", unread);
    }

    // ---------------------------------------------------------------- groups

    /**
     * The groups a staff member created, or a student belongs to, as rooms with their members.
     */
    private Reply groups(Req q) {
        State st = q.state();
        String kind = q.accountKind();
        String myId = State.str(q.account(), "id");
        JsonArray out = new JsonArray();
        for (JsonObject g : st.records(GROUPS)) {
            if (!inGroup(g, kind, myId)) continue;
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : st.records(MESSAGES)) {
                if (!"group".equals(State.str(m, "type")) || !State.same(m, "group_id", State.str(g, "id"))) continue;
                last = m;
                if (!isFrom(m, kind, myId) && !readBy(m, kind, myId)) unread++;
            }
            out.add(State.object("id", g.get("id"), "name", State.str(g, "name"), "avatar", null,
                    "last_message", last == null ? "" : State.str(last, "message"),
                    "sent_at", last == null ? "" : State.str(last, "sent_at"), "un_read", unread,
                    "members", g.get("members").deepCopy(), "user_type", "group"));
        }
        return Reply.ok(out);
    }

    /**
     * GetGroupMemberResponse: the group and its students.
     */
    private Reply groupMembers(Req q) {
        State st = q.state();
        JsonObject g = st.findById(GROUPS, q.pathParam("id"));
        if (g == null || !inGroup(g, q.accountKind(), State.str(q.account(), "id"))) return Reply.error(404, "Group not found.");
        JsonArray members = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("members")) {
            JsonObject s = st.findById("students", id.getAsString());
            if (s == null) continue;
            members.add(State.object("id", s.get("id"), "name", State.fullName(s), "avatar", State.str(s, "avatar"),
                    "class", st.nameOf("classes", State.str(s, "class_id")),
                    "division", st.nameOf("sections", State.str(s, "section_id")),
                    "department", st.nameOf("departments", State.str(s, "department_id")), "user_type", "student"));
        }
        JsonObject data = new JsonObject();
        data.add("group", State.object("id", g.get("id"), "name", State.str(g, "name")));
        data.add("members", members);
        return Reply.ok(data);
    }

    /**
     * GroupRequest body {name, members}: creates a group of the calling staff member, or (with
     * an id) renames it and replaces its members. Only its creator may change it.
     */
    private Reply saveGroup(Req q, String id) {
        if (!q.isStaff()) return Reply.refuse(422, "Only staff can manage groups.");
        State st = q.state();
        String myId = State.str(q.account(), "id");
        String name = q.param("name") == null ? "" : q.param("name").trim();
        if (name.isEmpty()) return Reply.refuse(422, "The group name is required.");
        JsonObject body = q.jsonObject();
        JsonArray members = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        if (body != null && body.has("members") && body.get("members").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("members")) {
                if (e.isJsonNull() || !seen.add(e.getAsString())) continue;
                if (st.findById("students", e.getAsString()) == null) return Reply.refuse(422, "Unknown student " + e.getAsString() + ".");
                members.add(e.getAsInt());
            }
        }
        if (members.size() == 0) return Reply.refuse(422, "Pick at least one member.");
        JsonObject g;
        if (id == null) {
            g = st.add(GROUPS, State.object("name", name, "created_by", Integer.parseInt(myId), "created_at", st.now()));
            g.add("members", members);
            return Reply.ok("Group created successfully.", g);
        }
        g = st.findById(GROUPS, id);
        if (g == null || !State.same(g, "created_by", myId)) return Reply.refuse(404, "Group not found.");
        g.addProperty("name", name);
        g.add("members", members);
        return Reply.ok("Group updated successfully.", g);
    }

    private Reply deleteGroup(Req q) {
        State st = q.state();
        JsonObject g = st.findById(GROUPS, q.pathParam("id"));
        if (g == null || !q.isStaff() || !State.same(g, "created_by", State.str(q.account(), "id"))) {
            return Reply.refuse(404, "Group not found.");
        }
        st.remove(GROUPS, q.pathParam("id"));
        JsonArray messages = st.list(MESSAGES);
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i).getAsJsonObject();
            if ("group".equals(State.str(m, "type")) && State.same(m, "group_id", q.pathParam("id"))) messages.remove(i);
        }
        return Reply.ok("The group " + State.str(g, "name") + " was deleted.", null);
    }

    // ---------------------------------------------------------------- messages

    /**
     * The messages of one room, newest first, as GetMessagesResponse; the reader's unread ones
     * become read.
     */
    private Reply messages(Req q) {
        State st = q.state();
        String type = q.pathParam("type");
        String kind = q.accountKind();
        String myId = State.str(q.account(), "id");
        String otherId = q.pathParam("id");
        List<JsonObject> found = new ArrayList<>();
        if ("group".equals(type)) {
            JsonObject g = st.findById(GROUPS, otherId);
            if (g == null || !inGroup(g, kind, myId)) return Reply.error(404, "Group not found.");
            for (JsonObject m : st.records(MESSAGES)) {
                if ("group".equals(State.str(m, "type")) && State.same(m, "group_id", otherId)) found.add(m);
            }
        } else if ("daily".equals(type) || "medical".equals(type)) {
            String otherKind = "student".equals(kind) ? "staff" : "student";
            if (st.findById(State.listOfKind(otherKind), otherId) == null) return Reply.error(404, "No such contact.");
            for (JsonObject m : st.records(MESSAGES)) {
                if (between(m, type, kind, myId, otherKind, otherId)) found.add(m);
            }
        } else {
            return Reply.error(404, "Unknown chat type " + type + ".");
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : found) {
            if (!isFrom(m, kind, myId) && !readBy(m, kind, myId)) m.getAsJsonArray("read_by").add(kind + ":" + myId);
            out.add(messageJson(st, m));
        }
        List<JsonElement> newestFirst = new ArrayList<>();
        out.forEach(newestFirst::add);
        Collections.reverse(newestFirst);
        JsonArray data = new JsonArray();
        newestFirst.forEach(data::add);
        return Reply.ok(data);
    }

    /**
     * Stores a message from the caller to a contact (daily, medical) or a group, adds it under
     * the realtime "messages" node and queues the receivers' push. Refused: an empty message, a
     * chat the school switched off (daily chat to a staff member who is not an admin), an unknown
     * contact or group.
     */
    private Reply send(Req q, String type, String toId) {
        State st = q.state();
        String kind = q.accountKind();
        JsonObject me = q.account();
        String myId = State.str(me, "id");
        String text = q.param("message") == null ? "" : q.param("message");
        String file = q.param("attachment");
        if (file != null && file.isEmpty()) file = null;
        if (text.trim().isEmpty() && file == null) return Reply.refuse(422, "The message field is required.");
        JsonObject m = State.object("type", type, "sender_kind", kind, "sender_id", Integer.parseInt(myId),
                "message", text, "file", file, "sent_at", st.now());
        m.add("read_by", new JsonArray());
        List<String[]> receivers = new ArrayList<>();
        if ("group".equals(type)) {
            JsonObject g = toId == null ? null : st.findById(GROUPS, toId);
            if (g == null || !inGroup(g, kind, myId)) return Reply.refuse(404, "Group not found.");
            m.addProperty("group_id", Integer.parseInt(toId));
            receivers.add(new String[]{"staff", State.str(g, "created_by")});
            for (JsonElement e : g.getAsJsonArray("members")) receivers.add(new String[]{"student", e.getAsString()});
        } else if ("daily".equals(type) || "medical".equals(type)) {
            String otherKind = "student".equals(kind) ? "staff" : "student";
            JsonObject other = toId == null ? null : st.findById(State.listOfKind(otherKind), toId);
            if (other == null) return Reply.refuse(404, "No such contact.");
            JsonObject settings = st.obj("chat_settings");
            String staffType = "staff".equals(otherKind) ? State.str(other, "staff_type") : null;
            boolean toAdmin = "principal".equals(staffType) || "administrator".equals(staffType);
            if ("student".equals(kind) && !toAdmin && !"active".equals(active(settings, "daily".equals(type) ? "daily_chat" : "medical_chat"))) {
                return Reply.refuse(422, "Chatting has been turned off by the school.");
            }
            m.addProperty("receiver_kind", otherKind);
            m.addProperty("receiver_id", Integer.parseInt(toId));
            receivers.add(new String[]{otherKind, toId});
        } else {
            return Reply.refuse(404, "Unknown chat type " + type + ".");
        }
        st.add(MESSAGES, m);

        JsonObject live = State.object("message_id", m.get("id"), "school_id", 1, "sender_id", m.get("sender_id"),
                "receiver_id", "group".equals(type) ? m.get("group_id") : m.get("receiver_id"), "type", type,
                "message", text, "file", file, "sender_name", State.fullName(me), "sent_at", State.str(m, "sent_at"),
                "avatar", State.str(me, "avatar"));
        st.pushRealtime("messages", live);
        for (String[] to : receivers) {
            if (to[0].equals(kind) && to[1].equals(myId)) continue;
            JsonObject data = State.object("sender_id", myId, "receiver_id", "group".equals(type) ? toId : to[1],
                    "type", type, "message", text);
            st.add(PUSHES, State.object("to_kind", to[0], "to_id", Integer.parseInt(to[1]), "data", data, "sent_at", st.now()));
        }
        return Reply.ok("Message sent.", messageJson(st, m));
    }

    private static JsonObject messageJson(State st, JsonObject m) {
        JsonObject sender = st.findById(State.listOfKind(State.str(m, "sender_kind")), State.str(m, "sender_id"));
        return State.object("id", m.get("id"), "sender_id", m.get("sender_id"),
                "receiver_id", m.has("group_id") ? m.get("group_id") : m.get("receiver_id"),
                "sender_name", sender == null ? null : State.fullName(sender),
                "sender_avatar", sender == null ? null : State.str(sender, "avatar"),
                "message", State.str(m, "message"), "file", State.str(m, "file"),
                "sent_at", State.str(m, "sent_at"), "two_way_communication", true);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean between(JsonObject m, String type, String aKind, String aId, String bKind, String bId) {
        if (!type.equals(State.str(m, "type"))) return false;
        return (isFrom(m, aKind, aId) && isTo(m, bKind, bId)) || (isFrom(m, bKind, bId) && isTo(m, aKind, aId));
    }

    private static boolean isFrom(JsonObject m, String kind, String id) {
        return kind.equals(State.str(m, "sender_kind")) && State.same(m, "sender_id", id);
    }

    private static boolean isTo(JsonObject m, String kind, String id) {
        return kind.equals(State.str(m, "receiver_kind")) && State.same(m, "receiver_id", id);
    }

    private static boolean readBy(JsonObject m, String kind, String id) {
        return State.contains(m, "read_by", kind + ":" + id);
    }

    /**
     * The ids of the people of otherKind that have messages of this type with the given person.
     */
    private static Set<String> partners(State st, String type, String kind, String id, String otherKind) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        for (JsonObject m : st.records(MESSAGES)) {
            if (!type.equals(State.str(m, "type"))) continue;
            if (isFrom(m, kind, id) && otherKind.equals(State.str(m, "receiver_kind"))) out.put(State.str(m, "receiver_id"), true);
            if (isTo(m, kind, id) && otherKind.equals(State.str(m, "sender_kind"))) out.put(State.str(m, "sender_id"), true);
        }
        return out.keySet();
    }

    /**
     * True when the staff member teaches the student's class and arm, or is its class teacher.
     */
    private static boolean teaches(JsonObject staff, JsonObject student) {
        List<JsonObject> classes = new ArrayList<>();
        JsonElement teaches = staff.get("teaches");
        if (teaches != null && teaches.isJsonArray()) {
            for (JsonElement e : teaches.getAsJsonArray()) classes.add(e.getAsJsonObject());
        }
        JsonElement classTeacher = staff.get("class_teacher");
        if (classTeacher != null && classTeacher.isJsonObject()) classes.add(classTeacher.getAsJsonObject());
        for (JsonObject c : classes) {
            if (State.same(c, "class_id", State.str(student, "class_id")) && State.same(c, "section_id", State.str(student, "section_id"))
                    && sameDepartment(State.str(student, "department_id"), State.str(c, "department_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Departments match when equal, or when neither is set (null, empty or 0).
     */
    private static boolean sameDepartment(String a, String b) {
        boolean noA = a == null || a.isEmpty() || "0".equals(a);
        boolean noB = b == null || b.isEmpty() || "0".equals(b);
        return noA || noB ? noA && noB : a.equals(b);
    }

    private static boolean isMedicalStaff(State st, JsonObject staff) {
        return State.contains(st.obj("chat_settings"), "medical_staff_ids", State.str(staff, "id"));
    }

    private static boolean inGroup(JsonObject g, String kind, String id) {
        return "staff".equals(kind) ? State.same(g, "created_by", id) : State.contains(g, "members", id);
    }
}
