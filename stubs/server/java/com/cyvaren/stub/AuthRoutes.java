package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Logging in and out, and the device push token. Login checks the user name, password and the
 * side of the login screen (user_type "student" for the parent/student side, "teacher" for
 * staff) against the "students" and "staff" records and hands out a fresh api token, which every
 * later request carries as "authorization: Bearer {token}".
 */
final class AuthRoutes implements Area {

    @Override
    public void register(Router r) {
        r.open("POST /api/login", this::login);
        r.add("DELETE /api/logout", this::logout);
        r.add("POST /api/device", this::registerDevice);
    }

    private Reply login(Req q) {
        State st = q.state();
        String userName = trim(q.param("user_name"));
        String password = q.param("password");
        String type = trim(q.param("user_type"));
        if (userName.isEmpty() || password == null || password.isEmpty()) {
            return Reply.error(422, "The user name and password are required.");
        }
        String kind;
        if ("student".equalsIgnoreCase(type)) {
            kind = "student";
        } else if ("teacher".equalsIgnoreCase(type) || "staff".equalsIgnoreCase(type)) {
            kind = "staff";
        } else {
            return Reply.error(422, "Unknown user type \"" + type + "\".");
        }
        JsonObject account = byUserName(st, State.listOfKind(kind), userName);
        if (account == null) {
            JsonObject other = byUserName(st, State.listOfKind("student".equals(kind) ? "staff" : "student"), userName);
            if (other != null && password.equals(State.str(other, "password"))) {
                return Reply.error(400, "student".equals(kind)
                        ? "This is a staff account. Please sign in on the staff side."
                        : "This is a student account. Please sign in on the parent side.");
            }
            return Reply.error(400, "Invalid user name or password.");
        }
        if (!password.equals(State.str(account, "password"))) {
            return Reply.error(400, "Invalid user name or password.");
        }
        String token = st.newToken(kind, account);
        return Reply.ok("Login successful", loginData(st, kind, account, token));
    }

    private Reply logout(Req q) {
        State st = q.state();
        JsonObject entry = st.tokenEntry(q.token());
        String device = State.str(entry, "registration_id");
        if (device != null) removeDeviceToken(q.account(), device);
        st.endSession(q.token());
        return Reply.ok("Logged out successfully", null);
    }

    /**
     * POST /api/device?registration_id=...: keeps the device's push token on the account (and
     * takes it off any other account that had it), and remembers it on the session so logout
     * drops it again.
     */
    private Reply registerDevice(Req q) {
        State st = q.state();
        String device = trim(q.param("registration_id"));
        if (device.isEmpty()) return Reply.error(422, "The registration id is required.");
        JsonObject me = q.account();
        for (String list : new String[]{"students", "staff"}) {
            for (JsonObject acc : st.records(list)) {
                if (acc != me) removeDeviceToken(acc, device);
            }
        }
        if (!State.contains(me, "device_tokens", device)) {
            if (!me.has("device_tokens") || !me.get("device_tokens").isJsonArray()) me.add("device_tokens", new JsonArray());
            me.getAsJsonArray("device_tokens").add(device);
        }
        st.tokenEntry(q.token()).addProperty("registration_id", device);
        return Reply.ok("Device registered", null);
    }

    /**
     * The data of a successful login, shaped like the app's LoginResponse: the account's names,
     * avatar and contact, the api token, the current session id, and for a student the class and
     * arm names (user_type "student"), for staff the staff_type (role), is_class_teacher and the
     * academic type as user_type.
     */
    static JsonObject loginData(State st, String kind, JsonObject account, String token) {
        JsonObject d = new JsonObject();
        d.add("id", account.get("id"));
        d.addProperty("user_name", State.str(account, "user_name"));
        d.addProperty("api_token", token);
        for (String f : new String[]{"first_name", "middle_name", "last_name", "email", "avatar", "address", "country"}) {
            d.addProperty(f, State.str(account, f));
        }
        JsonObject session = st.currentSession();
        d.addProperty("session_id", session == null ? null : State.str(session, "id"));
        if ("student".equals(kind)) {
            d.addProperty("class", st.nameOf("classes", State.str(account, "class_id")));
            d.addProperty("division_arm", st.nameOf("sections", State.str(account, "section_id")));
            d.addProperty("staff_type", (String) null);
            d.addProperty("user_type", "student");
            d.addProperty("is_class_teacher", false);
        } else {
            d.addProperty("class", "");
            d.addProperty("division_arm", "");
            d.addProperty("staff_type", State.str(account, "staff_type"));
            d.addProperty("user_type", State.str(account, "academic_type"));
            JsonElement ct = account.get("class_teacher");
            d.addProperty("is_class_teacher", ct != null && ct.isJsonObject());
        }
        return d;
    }

    private static JsonObject byUserName(State st, String list, String userName) {
        for (JsonObject acc : st.records(list)) {
            if (userName.equalsIgnoreCase(trim(State.str(acc, "user_name")))) return acc;
        }
        return null;
    }

    private static void removeDeviceToken(JsonObject account, String device) {
        if (account == null || !account.has("device_tokens") || !account.get("device_tokens").isJsonArray()) return;
        JsonArray tokens = account.getAsJsonArray("device_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (device.equals(tokens.get(i).getAsString())) tokens.remove(i);
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
